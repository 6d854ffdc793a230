/*
 * Checks abbreviation: with 9, "Hello br" keeps 8 visible characters, then the ellipsis, then b
 * and p are closed; text exactly at the limit comes back unchanged.
 */
package com.k15t.scroll.repository.confluence.search;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HtmlAbbreviatorTest {

    @Test
    public void cutsVisibleTextAndClosesOpenTags() {
        assertEquals("<p>Hello <b>br\u2026</b></p>", HtmlAbbreviator.abbreviate("<p>Hello <b>brave</b> new world</p>", 9));
        assertEquals("<p>a<br>b &amp; \u2026</p>", HtmlAbbreviator.abbreviate("<p>a<br>b &amp; c and more</p>", 6));
        assertEquals("<i>short</i>", HtmlAbbreviator.abbreviate("<i>short</i>", 5));
    }
}
