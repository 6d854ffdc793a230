// Stand-in for Confluence's MacroDefinition (stubs/, no part of the app).
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.definition.MacroBody;

import java.util.Map;

public class MacroDefinition {

    private String name;
    private final Map<String, String> parameters;
    private MacroBody body;

    public MacroDefinition(String name, Map<String, String> parameters, MacroBody body) {
        this.name = name;
        this.parameters = parameters;
        this.body = body;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public MacroBody getBody() {
        return body;
    }

    public void setBody(MacroBody body) {
        this.body = body;
    }
}
