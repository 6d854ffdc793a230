package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts;

import com.atlassian.velocity.htmlsafe.HtmlSafe;

import java.util.List;
import java.util.Map;

/**
 * A helper class that looks up the mapping for a predefined grid by name and cell index. To be used within page layout macros through Velocity.
 */
public class GridHelper {

  /**
   * Lookup is 1-based: for a three-entry list, get(type, 3) returns the third entry and get(type,
   * 4) throws.
   */
  private Map<String, List<Object>> gridDefinitions;

  public void setup(Map<String, List<Object>> gridDefinitions) {
    this.gridDefinitions = gridDefinitions;
  }

  @HtmlSafe
  public Object get(final String type, final int index) {

    List<Object> gridDefinition = gridDefinitions.get(type);
    if (gridDefinition == null) {
      throw new PageLayoutException("Grid mapping for page layout type '" + type + "' not found.");
    }
    if (gridDefinition.size() < index) {
      throw new PageLayoutException("Grid mapping for page layout type '" + type + "' has too few cells.");
    }

    return gridDefinition.get(index-1);
  }
}
