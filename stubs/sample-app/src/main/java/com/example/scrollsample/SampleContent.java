// Sample app (stubs/, no part of the app): a page of the host as runtime content.
package com.example.scrollsample;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Content;

import java.util.List;
import java.util.stream.Collectors;

public class SampleContent implements Content {

    private final ContentEntityObject page;
    private final ContentEntityObject homePage;
    private final PermissionManager permissionManager;

    public SampleContent(ContentEntityObject page, ContentEntityObject homePage, PermissionManager permissionManager) {
        this.page = page;
        this.homePage = homePage;
        this.permissionManager = permissionManager;
    }

    @Override
    public String getId() {
        return page.getIdAsString();
    }

    @Override
    public String getTitle() {
        return page.getTitle();
    }

    @Override
    public String getContent() {
        return page.getBodyAsString();
    }

    @Override
    public boolean isHomePage() {
        return page == homePage;
    }

    @Override
    public boolean hasPermission(ConfluenceUser user, ContentPermission permission) {
        return permissionManager.hasPermission(user, Permission.VIEW, page);
    }

    @Override
    public List<SampleContent> getChildren() {
        return wrap(page.getChildren());
    }

    @Override
    public List<SampleContent> getAncestors() {
        return wrap(page.getAncestors());
    }

    private List<SampleContent> wrap(List<ContentEntityObject> pages) {
        return pages.stream().map(p -> new SampleContent(p, homePage, permissionManager)).collect(Collectors.toList());
    }
}
