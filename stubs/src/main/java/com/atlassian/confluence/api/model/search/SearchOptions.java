// Stand-in for Confluence's SearchOptions (stubs/, no part of the app).
package com.atlassian.confluence.api.model.search;

public class SearchOptions {

    public enum Excerpt {
        HIGHLIGHT,
        INDEXED,
        NONE
    }

    private final Excerpt excerptStrategy;

    private SearchOptions(Builder builder) {
        this.excerptStrategy = builder.excerptStrategy;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Excerpt getExcerptStrategy() {
        return excerptStrategy;
    }

    public static class Builder {

        private Excerpt excerptStrategy = Excerpt.INDEXED;

        /**
         * This stub drops the values of fireSearchPerformed, searchContext and
         * includeArchivedSpaces, which Confluence's SearchOptions keeps for the search.
         */
        public Builder fireSearchPerformed(boolean fireSearchPerformed) {
            return this;
        }

        public Builder searchContext(SearchContext searchContext) {
            return this;
        }

        public Builder includeArchivedSpaces(boolean includeArchivedSpaces) {
            return this;
        }

        public Builder excerptStrategy(Excerpt excerptStrategy) {
            this.excerptStrategy = excerptStrategy;
            return this;
        }

        public SearchOptions build() {
            return new SearchOptions(this);
        }
    }
}
