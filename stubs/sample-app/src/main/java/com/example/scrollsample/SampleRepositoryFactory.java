// Sample app (stubs/, no part of the app): serves a space's page tree, from the page named by the "home" property.
package com.example.scrollsample;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.provider.RepositoryFactory;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;
import com.k15t.scroll.runtime.api.content.repository.RepositoryPropertyValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

public class SampleRepositoryFactory implements RepositoryFactory {

    public static final String HOME_PROPERTY = "home";

    @Autowired
    private SpaceManager spaceManager;

    @Autowired
    private PageManager pageManager;

    @Autowired
    private PermissionManager permissionManager;

    @Override
    public Repository createRepository(String spaceKey, Map<String, Object> parameters) throws RepositoryException {
        Space space = spaceManager.getSpace(spaceKey);
        if (space == null) {
            return null;
        }
        Object home = parameters.get(HOME_PROPERTY);
        ContentEntityObject homePage = home != null ? pageManager.getById(Long.parseLong(home.toString())) : space.getHomePage();
        if (homePage == null || homePage.getSpace() != space) {
            throw new RepositoryException("Page " + home + " is not part of space " + spaceKey + ".");
        }
        return new Repository() {
            @Override
            public boolean hasPermission(ConfluenceUser user, ContentPermission permission) {
                return permissionManager.hasPermission(user, Permission.VIEW, space);
            }

            @Override
            public Content getContent(String id) {
                ContentEntityObject page = pageManager.getById(Long.parseLong(id));
                return page != null && page.getSpace() == space ? new SampleContent(page, homePage, permissionManager) : null;
            }

            @Override
            public Content getHomePage() {
                return new SampleContent(homePage, homePage, permissionManager);
            }
        };
    }

    /**
     * Offers the home property: the space's home page or one of its children.
     */
    @Override
    public List<RepositoryProperty> getAvailableProperties(String spaceKey) {
        Space space = spaceManager.getSpace(spaceKey);
        if (space == null) {
            return null;
        }
        List<ContentEntityObject> pages = new ArrayList<>(Collections.singletonList(space.getHomePage()));
        pages.addAll(space.getHomePage().getChildren());
        List<RepositoryPropertyValue> values = pages.stream()
                .map(page -> (RepositoryPropertyValue) page::getIdAsString).collect(Collectors.toList());
        return Collections.singletonList(new RepositoryProperty() {
            @Override
            public String getKey() {
                return HOME_PROPERTY;
            }

            @Override
            public RepositoryPropertyValue getDefaultValue() {
                return values.get(0);
            }

            @Override
            public List<RepositoryPropertyValue> getAllowedValues() {
                return values;
            }
        });
    }
}
