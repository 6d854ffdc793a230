// Stand-in for Confluence's Space: a space of the stand-in host's data (stubs/, no part of the app).
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.Set;

public class Space {

    private final String key;
    private final String name;
    private final Set<String> administrators;
    private final Set<String> viewers;
    private ContentEntityObject homePage;

    /**
     * @param viewers the names of the users who may view the space, or null if everybody may.
     */
    public Space(String key, String name, Set<String> administrators, Set<String> viewers) {
        this.key = key;
        this.name = name;
        this.administrators = administrators;
        this.viewers = viewers;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public ContentEntityObject getHomePage() {
        return homePage;
    }

    public void setHomePage(ContentEntityObject homePage) {
        this.homePage = homePage;
    }

    public Set<String> getAdministrators() {
        return administrators;
    }

    public Set<String> getViewers() {
        return viewers;
    }
}
