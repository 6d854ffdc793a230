/*
 * Selects whether transform delegates to replaceLayout or wraps content that lacks a layout.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts;

public enum PageLayoutTransformationMode {
  REPLACE,
  WRAP
}
