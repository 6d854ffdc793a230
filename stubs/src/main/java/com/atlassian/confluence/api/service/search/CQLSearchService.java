// Stand-in for Confluence's CQLSearchService: a small CQL subset over the stand-in host's content (stubs/, no part of the app).
package com.atlassian.confluence.api.service.search;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.pagination.PageRequest;
import com.atlassian.confluence.api.model.search.SearchOptions;
import com.atlassian.confluence.api.model.search.SearchPageResponse;
import com.atlassian.confluence.api.model.search.SearchResult;
import com.atlassian.confluence.api.service.exceptions.BadRequestException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Understands text ~ "…", title ~ "…", space = KEY and type = page|blogpost, joined with AND.
 */
public class CQLSearchService {

    private static final Pattern CLAUSE = Pattern.compile("(\\w+)\\s*(~|=)\\s*(?:\"([^\"]*)\"|(\\S+))");
    private static final String HL_START = "@@@hl@@@";
    private static final String HL_END = "@@@endhl@@@";

    private final Collection<ContentEntityObject> contents;
    private final PermissionManager permissionManager;

    public CQLSearchService(Collection<ContentEntityObject> contents, PermissionManager permissionManager) {
        this.contents = contents;
        this.permissionManager = permissionManager;
    }

    public SearchPageResponse<SearchResult<?>> search(String cql, SearchOptions options, PageRequest pageRequest, Expansion... expansions) {
        List<String> terms = new ArrayList<>();
        Predicate<ContentEntityObject> filter = c -> permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, c);
        // Clauses are split on AND only, so CQL with OR, NOT, parentheses or ORDER BY, which
        // Confluence accepts, ends in BadRequestException here.
        for (String clause : StringUtils.defaultString(cql).split("(?i)\\s+AND\\s+")) {
            filter = filter.and(parse(clause.trim(), terms));
        }

        // Matches are ordered by id in this stub, whereas Confluence orders CQL results by
        // relevance when no ORDER BY is given.
        List<ContentEntityObject> matches = contents.stream().filter(filter)
                .sorted(Comparator.comparingLong(ContentEntityObject::getId)).collect(Collectors.toList());
        boolean highlight = options.getExcerptStrategy() == SearchOptions.Excerpt.HIGHLIGHT;
        Set<String> expanded = Arrays.stream(expansions).map(Expansion::getPropertyName).collect(Collectors.toSet());

        List<SearchResult<?>> results = matches.stream().skip(pageRequest.getStart()).limit(pageRequest.getLimit())
                .map(c -> new SearchResult<>(c, mark(c.getTitle(), terms, highlight), mark(excerpt(c, terms), terms, highlight), expanded))
                .collect(Collectors.toList());
        return new SearchPageResponse<>(results, matches.size(), pageRequest, cql);
    }

    private Predicate<ContentEntityObject> parse(String clause, List<String> terms) {
        Matcher m = CLAUSE.matcher(clause);
        if (!m.matches()) {
            throw new BadRequestException("Could not parse cql: '" + clause + "'");
        }
        String field = m.group(1).toLowerCase();
        String value = m.group(3) != null ? m.group(3) : m.group(4);
        if (m.group(2).equals("~") && (field.equals("text") || field.equals("title"))) {
            terms.add(value);
            return field.equals("title")
                    ? c -> StringUtils.containsIgnoreCase(c.getTitle(), value)
                    : c -> StringUtils.containsIgnoreCase(c.getTitle(), value) || StringUtils.containsIgnoreCase(text(c), value);
        } else if (m.group(2).equals("=") && field.equals("space")) {
            return c -> c.getSpace().getKey().equals(value);
        } else if (m.group(2).equals("=") && field.equals("type") && (value.equals("page") || value.equals("blogpost"))) {
            return c -> c.getType().equals(value);
        }
        // Confluence supports many more fields, such as label and ancestor, and operators such as
        // in and !=; all of them fail here.
        throw new BadRequestException("Unsupported cql clause: '" + clause + "'");
    }

    private static String text(ContentEntityObject content) {
        return content.getBodyAsString().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    private static String excerpt(ContentEntityObject content, List<String> terms) {
        String text = text(content);
        int at = terms.stream().mapToInt(t -> StringUtils.indexOfIgnoreCase(text, t)).filter(i -> i >= 0).min().orElse(0);
        return StringUtils.abbreviate(text.substring(Math.max(0, at - 40)), 200);
    }

    private static String mark(String text, List<String> terms, boolean highlight) {
        if (!highlight || terms.isEmpty()) {
            return text;
        }
        String alternatives = terms.stream().sorted(Comparator.comparing(String::length).reversed()).map(Pattern::quote)
                .collect(Collectors.joining("|"));
        return text.replaceAll("(?i)(" + alternatives + ")", Matcher.quoteReplacement(HL_START) + "$1" + Matcher.quoteReplacement(HL_END));
    }
}
