package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts;

/**
 * An exception to indicate issues with page layout mappings.
 */
public class PageLayoutException extends RuntimeException {

  /**
   * Unchecked, so template calls can throw it without declaring it.
   */
  public PageLayoutException(String message) {
    super(message);
  }
}
