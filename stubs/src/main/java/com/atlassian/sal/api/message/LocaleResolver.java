// Stand-in for SAL's LocaleResolver (stubs/, no part of the app).
package com.atlassian.sal.api.message;

import java.util.Locale;

public class LocaleResolver {

    /**
     * Always the JVM default locale, whoever is signed in; SAL's resolver gives the current user's
     * locale.
     */
    public Locale getLocale() {
        return Locale.getDefault();
    }
}
