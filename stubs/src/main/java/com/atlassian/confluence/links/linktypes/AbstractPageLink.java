// Stand-in for Confluence's AbstractPageLink (stubs/, no part of the app).
package com.atlassian.confluence.links.linktypes;

import com.atlassian.confluence.renderer.PageContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AbstractPageLink {

    /**
     * @return the id of the anchor in the rendered page: its title without blanks, a dash and the anchor name.
     */
    public static String generateAnchor(PageContext pageContext, String anchor) {
        try {
            return URLEncoder.encode(pageContext.getEntity().getTitle().replace(" ", "") + "-" + anchor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
