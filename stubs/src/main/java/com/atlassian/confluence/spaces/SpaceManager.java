// Stand-in for Confluence's SpaceManager, over the stand-in host's spaces (stubs/, no part of the app).
package com.atlassian.confluence.spaces;

import java.util.Map;

public class SpaceManager {

    private final Map<String, Space> spaces;

    public SpaceManager(Map<String, Space> spaces) {
        this.spaces = spaces;
    }

    public Space getSpace(String spaceKey) {
        return spaceKey != null ? spaces.get(spaceKey) : null;
    }
}
