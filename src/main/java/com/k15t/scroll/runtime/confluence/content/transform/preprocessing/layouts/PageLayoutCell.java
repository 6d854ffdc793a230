/*
 * Immutable holder for one cell's rendered body, marked HTML-safe so that templates output it
 * without escaping.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts;

import com.atlassian.velocity.htmlsafe.HtmlSafe;

public class PageLayoutCell {

  private final String content;

  public PageLayoutCell(String content) {
    this.content = content;
  }

  @HtmlSafe
  public String getContent() {
    return content;
  }

}
