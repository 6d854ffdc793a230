package com.k15t.scroll.repository.confluence.search;

import com.google.common.collect.ImmutableSet;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shortens an HTML excerpt to a number of visible characters. Tags are never cut, an entity counts as one character,
 * and the tags that are open where the text is cut are closed.
 */
public class HtmlAbbreviator {

    private static final String ELLIPSIS = "\u2026";
    private static final Pattern TOKEN = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9:-]*)[^>]*?(/?)>|&#?\\w+;|[\\s\\S]");
    private static final Set<String> VOID_ELEMENTS = ImmutableSet.of("area", "base", "br", "col", "embed", "hr", "img", "input",
            "link", "meta", "param", "source", "track", "wbr");

    /**
     * @return the given HTML if it has at most maxLength visible characters, else its first maxLength - 1 visible
     * characters followed by an ellipsis, with the open tags closed.
     */
    public static String abbreviate(String html, int maxLength) {
        if (html == null || countVisibleCharacters(html) <= maxLength) {
            return html;
        }

        StringBuilder result = new StringBuilder();
        Deque<String> openTags = new LinkedList<>();
        int visible = 0;

        Matcher matcher = TOKEN.matcher(html);
        while (matcher.find()) {
            String tag = matcher.group(2);
            if (tag == null && ++visible >= maxLength) {
                break;
            }
            if (tag != null && !matcher.group(1).isEmpty()) {
                openTags.remove(tag.toLowerCase());
            } else if (tag != null && matcher.group(3).isEmpty() && !VOID_ELEMENTS.contains(tag.toLowerCase())) {
                openTags.push(tag.toLowerCase());
            }
            result.append(matcher.group());
        }

        result.append(maxLength > 0 ? ELLIPSIS : "");
        for (String tag : openTags) {
            result.append("</").append(tag).append('>');
        }
        return result.toString();
    }

    private static int countVisibleCharacters(String html) {
        int count = 0;
        Matcher matcher = TOKEN.matcher(html);
        while (matcher.find()) {
            count += matcher.group(2) == null ? 1 : 0;
        }
        return count;
    }
}
