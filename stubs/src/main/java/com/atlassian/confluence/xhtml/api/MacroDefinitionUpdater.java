// Stand-in for Confluence's MacroDefinitionUpdater (stubs/, no part of the app).
package com.atlassian.confluence.xhtml.api;

public interface MacroDefinitionUpdater {

    MacroDefinition update(MacroDefinition macroDefinition);
}
