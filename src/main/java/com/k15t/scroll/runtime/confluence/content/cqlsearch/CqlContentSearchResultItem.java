package com.k15t.scroll.runtime.confluence.content.cqlsearch;

import com.k15t.scroll.runtime.api.content.repository.Content;

public interface CqlContentSearchResultItem {

    /**
     * @return the content of the item, or null if no converter supports it.
     */
    Content getContent();

    String getTitle();

    String getDescription();

    /**
     * @return the description, abbreviated to the given number of visible characters.
     */
    String getDescription(int maxLength);
}
