// Stand-in for Confluence's REST API Expansion (stubs/, no part of the app).
package com.atlassian.confluence.api.model;

public class Expansion {

    private final String propertyName;

    public Expansion(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
