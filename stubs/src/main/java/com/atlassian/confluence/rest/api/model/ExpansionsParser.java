// Stand-in for Confluence's ExpansionsParser (stubs/, no part of the app).
package com.atlassian.confluence.rest.api.model;

import com.atlassian.confluence.api.model.Expansion;

import java.util.Arrays;

public class ExpansionsParser {

    /**
     * @param expand comma separated expansions, such as "space,body.storage"
     */
    public static Expansion[] parse(String expand) {
        return Arrays.stream(expand == null ? new String[0] : expand.split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).map(Expansion::new).toArray(Expansion[]::new);
    }
}
