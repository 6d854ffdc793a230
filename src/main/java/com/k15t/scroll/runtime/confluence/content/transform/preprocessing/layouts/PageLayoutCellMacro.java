/*
 * Records its rendered rich-text body as a cell of the page layout kept in the conversion context
 * and renders nothing itself. The page layout macro later reads that layout for its template.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class PageLayoutCellMacro implements Macro {

  public static final String MACRO_NAME = "sp-pagelayout-cell";

  @Override
  public String execute(Map<String, String> parameters,
                        String body,
                        ConversionContext conversionContext) throws MacroExecutionException {
    PageLayout pageLayout = (PageLayout) conversionContext.getProperty(PageLayoutMacro.CONTEXT_PAGE_LAYOUT_PARAM);
    // The first cell seen in a context creates the layout and stores it, so later cells and
    // sections share the same instance.
    if (pageLayout == null) {
      pageLayout = new PageLayout();
      conversionContext.setProperty(PageLayoutMacro.CONTEXT_PAGE_LAYOUT_PARAM, pageLayout);
    }
    pageLayout.addCell(body);
    return "";
  }

  @Override
  public BodyType getBodyType() {
    return BodyType.RICH_TEXT;
  }

  @Override
  public OutputType getOutputType() {
    return OutputType.BLOCK;
  }
}
