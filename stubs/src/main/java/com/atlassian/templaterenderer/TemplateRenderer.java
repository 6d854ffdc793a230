// Stand-in for Atlassian's TemplateRenderer: only named by the app, so an empty type (stubs/, no part of the app).
package com.atlassian.templaterenderer;

public interface TemplateRenderer {
}
