// Stand-in for Atlassian's LabelManager: only named by the app, so an empty type (stubs/, no part of the app).
package com.atlassian.confluence.labels;

public interface LabelManager {
}
