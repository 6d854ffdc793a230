// Stand-in for Atlassian's ConfluenceUserDao: only named by the app, so an empty type (stubs/, no part of the app).
package com.atlassian.confluence.user.persistence.dao;

public interface ConfluenceUserDao {
}
