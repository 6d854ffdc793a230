// Stand-in for Confluence's MacroExecutionException (stubs/, no part of the app).
package com.atlassian.confluence.macro;

public class MacroExecutionException extends Exception {

    public MacroExecutionException(String message) {
        super(message);
    }
}
