/*
 * Sends the whole content to one of two transformers. The v1 transformer is used when the
 * configured layout version is v1 or the content contains legacy layout markup; the v2 transformer
 * is used otherwise.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts;

import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.AbstractStAXTransformer;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.StorageFormatUtil;

/**
 * Delegates to the legacy or the current page layout transformer, depending on the layout version.
 **/
public class PageLayoutTransformer extends AbstractStAXTransformer {

  private final StorageFormatUtil.LayoutVersion layout;

  private final AbstractStAXTransformer v1Transformer;

  private final AbstractStAXTransformer v2Transformer;

  public PageLayoutTransformer(StorageFormatUtil.LayoutVersion layout,
                               AbstractStAXTransformer v1Transformer,
                               AbstractStAXTransformer v2Transformer) {
    this.layout = layout;
    this.v1Transformer = v1Transformer;
    this.v2Transformer = v2Transformer;
  }

  @Override
  public String transform(String content) {
    return isLegacyLayout(content, this.layout)
        ? v1Transformer.transform(content)
        : v2Transformer.transform(content);
  }

  private boolean isLegacyLayout(String content, StorageFormatUtil.LayoutVersion confluenceLayoutVersion) {
    // The configured version is checked first, so the content is scanned for legacy markup only
    // when the version is not v1.
    return StorageFormatUtil.LayoutVersion.v1.equals(confluenceLayoutVersion)
        || StorageFormatUtil.containsLegacyLayout(content);
  }
}
