package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.k15t.scroll.runtime.confluence.content.macro.AbstractOverrideAwareMacro;

import java.util.Map;

/**
 * The page layout macro expects a rich text body which contains
 * page layout section and page layout cell macros.
 *
 * The result is a Velocity template where a set of layout sections is
 * available. Individual sections are a collection of cells where the
 * cell content may be inserted in calls to nested macros.
 *
 * <c:velocity>
 *   #foreach ($section in $pageLayout.sections)
 *         #renderInnerHtml( $section.cell(0) )
 *         #renderInnerHtml( $section.cell(1) )
 *         #renderInnerHtml( $section.cell(2) )
 *   #end
 * </c:velocity>
 */
public class PageLayoutMacro extends AbstractOverrideAwareMacro {

  public static final String MACRO_NAME = "sp-pagelayout";

  public static final String CONTEXT_PAGE_LAYOUT_PARAM = "sp-page-layout";

  private static final String DEFAULT_TEMPLATE_PATH =
      "/com/k15t/scroll/runtime/confluence/content/transform/preprocessing/layouts/page-layout.vm";

  @Override
  public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext)
      throws MacroExecutionException {
    // Removed in finally, even when rendering fails, so the next layout macro in the same
    // conversion starts empty instead of appending to these sections.
    try {
      return super.execute(parameters, body, conversionContext);
    } finally {
      conversionContext.removeProperty(CONTEXT_PAGE_LAYOUT_PARAM);
    }
  }

  @Override
  public String getDefaultTemplatePath() {
    return DEFAULT_TEMPLATE_PATH;
  }

  @Override
  protected Map<String, Object> getVelocityContext(Map<String, String> parameters, ConversionContext conversionContext, String body)
      throws MacroExecutionException {

    // Null when the body held no cell macro; an empty layout then renders no sections.
    PageLayout pageLayout = (PageLayout) conversionContext.getProperty(CONTEXT_PAGE_LAYOUT_PARAM);
    // ImmutableMap rejects null values, so a missing layout must be replaced before building the
    // map.
    return ImmutableMap.<String, Object>of("pageLayout", MoreObjects.firstNonNull(pageLayout, new PageLayout()), "grids", new GridHelper());
  }

  @Override
  protected String getMacroName() {
    return MACRO_NAME;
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
