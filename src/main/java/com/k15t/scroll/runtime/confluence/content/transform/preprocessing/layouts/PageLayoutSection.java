/*
 * Ordered cells of one layout section, plus the section's type, for use in templates.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts;

import com.atlassian.velocity.htmlsafe.HtmlSafe;

import java.util.ArrayList;
import java.util.List;

public class PageLayoutSection {

  private List<PageLayoutCell> cells = new ArrayList<>();

  private String type;

  @HtmlSafe
  public PageLayoutCell getCell(int num) {
    // An index at or past the cell count gives null instead of throwing, so a template can ask for
    // more cells than a section has.
    return num < cells.size() ? cells.get(num) : null;
  }

  public void addCell(String cellContent) {
    cells.add(new PageLayoutCell(cellContent));
  }

  public List<PageLayoutCell> getCells() {
    return cells;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
