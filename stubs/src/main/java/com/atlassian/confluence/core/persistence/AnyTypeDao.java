// Stand-in for Atlassian's AnyTypeDao: only named by the app, so an empty type (stubs/, no part of the app).
package com.atlassian.confluence.core.persistence;

public interface AnyTypeDao {
}
