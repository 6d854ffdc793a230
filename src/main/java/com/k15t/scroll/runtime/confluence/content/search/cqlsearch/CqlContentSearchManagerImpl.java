/*
 * Runs a CQL search through Confluence's search service and turns each hit into a runtime result
 * item. search builds the options and page request, gathers the expansions every enabled converter
 * module needs, and runs the query. It then maps each hit through the converters, tried in sorted
 * order until one yields content. A query rejected as a bad request becomes an error result, while
 * other exceptions pass to the caller.
 */
package com.k15t.scroll.runtime.confluence.content.search.cqlsearch;

import com.atlassian.confluence.api.model.pagination.PageRequest;
import com.atlassian.confluence.api.model.pagination.SimplePageRequest;
import com.atlassian.confluence.api.model.search.SearchContext;
import com.atlassian.confluence.api.model.search.SearchOptions;
import com.atlassian.confluence.api.model.search.SearchPageResponse;
import com.atlassian.confluence.api.model.search.SearchResult;
import com.atlassian.confluence.api.service.exceptions.BadRequestException;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.rest.api.model.ExpansionsParser;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchManager;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchRequest;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResultConverter;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResultItem;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResults;
import com.k15t.scroll.runtime.confluence.content.provider.CqlContentSearchResultConverterModuleDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@ExportAsService
@Component
public class CqlContentSearchManagerImpl implements CqlContentSearchManager {


    @Autowired
    private CQLSearchService cqlSearchService;
    @Autowired
    private PluginAccessor pluginAccessor;


    @Override
    public CqlContentSearchResults search(CqlContentSearchRequest request) {

        // Archived spaces are excluded from every search.
        SearchOptions.Builder searchOptionsBuilder = SearchOptions.builder()
                .fireSearchPerformed(true)
                .searchContext(SearchContext.EMPTY)
                .includeArchivedSpaces(false);

        // Requesting highlight markers switches to highlighted excerpts, whose markers the result
        // item later swaps for the requested ones; without markers the indexed excerpt is used.
        if (request.getHighlightMarkers() != null) {
            searchOptionsBuilder.excerptStrategy(SearchOptions.Excerpt.HIGHLIGHT);
        } else {
            searchOptionsBuilder.excerptStrategy(SearchOptions.Excerpt.INDEXED);
        }

        SearchOptions searchOptions = searchOptionsBuilder.build();
        // Start index and page size are passed unchanged; the success result later reads them back
        // from the response.
        PageRequest pageRequest = new SimplePageRequest(request.getStartIndex(), request.getPageSize());

        // Merging across converters lets one search fetch every field any converter needs;
        // converters wanting {space} and {space, history} give {space, history}, joined as
        // "space,history" or "history,space".
        Set<String> expansions = collectExpansionsFromAllConverterModules();

        try {
            SearchPageResponse response = cqlSearchService.search(
                    request.getCqlQuery(),
                    searchOptions,
                    pageRequest,
                    ExpansionsParser.parse(StringUtils.join(expansions, ",")));

            return transformToRuntimeResults(response, request);

        } catch (BadRequestException cqlExp) {

            // Only a bad request, such as invalid CQL, becomes an error result carrying the query
            // text and the exception message.
            return createCqlErrorResult(request, cqlExp);
        }
    }

    /**
     * @return All expansions needed by all converters merged into one unique set of expansions.
     */
    public Set<String> collectExpansionsFromAllConverterModules() {
        // The HashSet drops duplicates across converters; its iteration order, and so the order in
        // the joined expansion string, is not fixed.
        Set<String> res = new HashSet<>();
        for (CqlContentSearchResultConverter contentConverter : listRegisteredConverters()) {
            res.addAll(contentConverter.requireExpansions());
        }
        return res;
    }

    private CqlContentSearchResults createCqlErrorResult(CqlContentSearchRequest request, BadRequestException error) {
        return new CqlContentSearchErrorResultsImpl(request.getCqlQuery(), error.getMessage());
    }

    private CqlContentSearchResults transformToRuntimeResults(
            SearchPageResponse<SearchResult<?>> cqlResponse,
            CqlContentSearchRequest request) {

        // Hits are converted in response order, so items match the service's results one to one; a
        // hit no converter supports still yields an item, with null content.
        List<CqlContentSearchResultItem> resultItems = cqlResponse.getResults()
                .stream()
                .map(searchRes -> transformToRuntimeSearchResultItem(searchRes, request))
                .collect(Collectors.toList());

        return new CqlContentSearchSuccessResultsImpl(cqlResponse, resultItems);
    }

    private CqlContentSearchResultItem transformToRuntimeSearchResultItem(SearchResult<?> cqlResultItem,
                                                                          CqlContentSearchRequest request) {

        Content content = extractContentFromCqlResult(cqlResultItem, request);

        return new CqlContentSearchResultItemImpl(
                content,
                cqlResultItem,
                request.getHighlightMarkers());
    }

    /**
     * @param request          request with highlight buffers.
     * @param cqlResultItem    result item to extract a presumably supported content from.
     * @return runtime content value within a supported (by {@link CqlContentSearchResultConverter} result item or
     * null if no suitable {@link CqlContentSearchResultConverter} is found
     */
    public Content extractContentFromCqlResult(SearchResult<?> cqlResultItem, CqlContentSearchRequest request) {
        Content res = null;
        List<CqlContentSearchResultConverter> converters = listRegisteredConverters();
        // The loop stops at the first converter returning non-null content, so converters earlier
        // in the sorted order win; if every one returns null, null is returned.
        for (int i = 0; res == null && i < converters.size(); i++) {
            res = converters.get(i).convert(cqlResultItem, request);
        }
        return res;
    }


    /**
     * Rebuilt from the currently enabled modules on each call, which happens once per search for
     * expansions and once per hit for conversion.
     */
    private List<CqlContentSearchResultConverter> listRegisteredConverters() {
        return listConverterModuleDescriptors()
                .stream()
                .map(CqlContentSearchResultConverterModuleDescriptor::getModule)
                .collect(Collectors.toList());
    }


    private List<CqlContentSearchResultConverterModuleDescriptor> listConverterModuleDescriptors() {
        // The enabled descriptors are copied into a list of its own before sorting; their natural
        // ordering sets which converter is tried first.
        List<CqlContentSearchResultConverterModuleDescriptor> moduleDescriptors = new ArrayList<>(
                pluginAccessor.getEnabledModuleDescriptorsByClass(CqlContentSearchResultConverterModuleDescriptor.class));
        Collections.sort(moduleDescriptors);
        return moduleDescriptors;
    }

}
