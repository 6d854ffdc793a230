// Stand-in for Atlassian's MacroManager: only named by the app, so an empty type (stubs/, no part of the app).
package com.atlassian.confluence.macro.xhtml;

public interface MacroManager {
}
