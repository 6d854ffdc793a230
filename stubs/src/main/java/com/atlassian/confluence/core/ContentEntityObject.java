// Stand-in for Confluence's ContentEntityObject: a page or blog post of the stand-in host's data (stubs/, no part of the app).
package com.atlassian.confluence.core;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.Space;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ContentEntityObject implements Versioned {

    private final long id;
    private final String type;
    private final String title;
    private final Space space;
    private final ContentEntityObject parent;
    private final LocalDate postingDay;
    private final Set<String> viewers;
    private final List<ContentEntityObject> children = new ArrayList<>();
    private final List<Attachment> attachments = new ArrayList<>();
    private final String body;

    /**
     * @param type "page" or "blogpost"
     * @param viewers the names of the users who may view the content (besides the space administrators), or null
     */
    public ContentEntityObject(long id, String type, String title, Space space, ContentEntityObject parent, LocalDate postingDay,
                               Set<String> viewers, String body) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.space = space;
        this.parent = parent;
        this.postingDay = postingDay;
        this.viewers = viewers;
        this.body = body;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public long getId() {
        return id;
    }

    public String getIdAsString() {
        return String.valueOf(id);
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayTitle() {
        return title;
    }

    public Space getSpace() {
        return space;
    }

    public ContentEntityObject getParent() {
        return parent;
    }

    public List<ContentEntityObject> getChildren() {
        return children;
    }

    public List<ContentEntityObject> getAncestors() {
        LinkedList<ContentEntityObject> ancestors = new LinkedList<>();
        for (ContentEntityObject p = parent; p != null; p = p.parent) {
            ancestors.addFirst(p);
        }
        return ancestors;
    }

    public LocalDate getPostingDay() {
        return postingDay;
    }

    public Set<String> getViewers() {
        return viewers;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getBodyAsString() {
        return body;
    }

    @Override
    public Versioned getLatestVersion() {
        // Always this object in the stub; in Confluence a historical version of a page returns its
        // current version.
        return this;
    }

    public String getUrlPath() {
        String day = postingDay != null ? "/" + postingDay.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) : "";
        return "/display/" + encode(space.getKey()) + day + "/" + encode(title);
    }

    public PageContext toPageContext() {
        return new PageContext(this);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return type + " " + id + " '" + title + "'";
    }
}
