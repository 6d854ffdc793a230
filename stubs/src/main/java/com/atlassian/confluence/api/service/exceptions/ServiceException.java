// Stand-in for Confluence's ServiceException: a service error with its HTTP status (stubs/, no part of the app).
package com.atlassian.confluence.api.service.exceptions;

public class ServiceException extends RuntimeException {

    private final int status;

    public ServiceException(String message, int status) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
