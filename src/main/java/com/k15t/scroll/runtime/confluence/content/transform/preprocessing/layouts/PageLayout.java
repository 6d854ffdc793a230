/*
 * Collects sections as macros report in. Cells gather in the open section until endSection sets
 * its type, stores it and starts a new empty section.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts;

import java.util.ArrayList;
import java.util.List;

public class PageLayout {

  private List<PageLayoutSection> sections = new ArrayList<>();

  private PageLayoutSection currentSection = new PageLayoutSection();

  public void endSection(String type) {
    currentSection.setType(type);
    sections.add(currentSection);
    currentSection = new PageLayoutSection();
  }

  public void addCell(String body) {
    currentSection.addCell(body);
  }

  public List<PageLayoutSection> getSections() {
    return sections;
  }
}
