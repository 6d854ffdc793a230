// Stand-in for Confluence's ConfluenceBandanaContext (stubs/, no part of the app).
package com.atlassian.confluence.setup.bandana;

public class ConfluenceBandanaContext {

    public static final ConfluenceBandanaContext GLOBAL_CONTEXT = new ConfluenceBandanaContext(null);

    private final String contextKey;

    /**
     * @param spaceKey the space, or null for the global context
     */
    public ConfluenceBandanaContext(String spaceKey) {
        this.contextKey = spaceKey != null ? spaceKey : "_GLOBAL_";
    }

    public String getContextKey() {
        return contextKey;
    }
}
