// Stand-in for Confluence's ReadOnlyException: a write in read-only mode (stubs/, no part of the app).
package com.atlassian.confluence.api.service.exceptions;

public class ReadOnlyException extends ServiceException {

    public ReadOnlyException(String message) {
        super(message, 405);
    }
}
