// Stand-in for Atlassian's ContentPropertyManager: only named by the app, so an empty type (stubs/, no part of the app).
package com.atlassian.confluence.core;

public interface ContentPropertyManager {
}
