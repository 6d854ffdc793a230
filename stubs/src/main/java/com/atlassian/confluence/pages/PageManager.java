// Stand-in for Confluence's PageManager, over the stand-in host's pages and blog posts (stubs/, no part of the app).
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.time.ZoneId;
import java.util.Calendar;
import java.util.Map;

public class PageManager {

    private final Map<Long, ContentEntityObject> contents;

    public PageManager(Map<Long, ContentEntityObject> contents) {
        this.contents = contents;
    }

    public ContentEntityObject getById(long id) {
        return contents.get(id);
    }

    public ContentEntityObject getPage(String spaceKey, String title) {
        return find(spaceKey, title, "page", null);
    }

    public ContentEntityObject getBlogPost(String spaceKey, String title, Calendar day) {
        return find(spaceKey, title, "blogpost", day);
    }

    private ContentEntityObject find(String spaceKey, String title, String type, Calendar day) {
        return contents.values().stream()
                .filter(c -> c.getType().equals(type) && c.getTitle().equals(title) && c.getSpace().getKey().equals(spaceKey))
                .filter(c -> day == null || c.getPostingDay().equals(day.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()))
                .findFirst().orElse(null);
    }
}
