/*
 * Checked exception with a message and, through the second constructor, the underlying cause.
 */
package com.k15t.scroll.runtime.api.content.repository;

public class RepositoryException extends Exception {

    public RepositoryException(String message) {
        super(message);
    }

    public RepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
