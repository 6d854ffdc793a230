// Stand-in for Atlassian's PageBuilderService: only named by the app, so an empty type (stubs/, no part of the app).
package com.atlassian.webresource.api.assembler;

public interface PageBuilderService {
}
