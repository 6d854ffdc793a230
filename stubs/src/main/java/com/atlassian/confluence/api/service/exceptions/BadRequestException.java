// Stand-in for Confluence's BadRequestException (stubs/, no part of the app).
package com.atlassian.confluence.api.service.exceptions;

public class BadRequestException extends ServiceException {

    public BadRequestException(String message) {
        super(message, 400);
    }
}
