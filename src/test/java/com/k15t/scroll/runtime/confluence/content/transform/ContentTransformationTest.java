/*
 * Renders pages of the shared host from storage to view format inside a runtime transformation and
 * checks page layouts, link and image rewriting, macro updates by the caller's handler, template
 * overrides, nesting of transformation contexts and the output for another storage version. Each
 * render begins a context with a TestHandler and ends it in finally; passing null renders without
 * any context.
 */
package com.k15t.scroll.runtime.confluence.content.transform;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.k15t.scroll.runtime.confluence.TestHost;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.StorageFormatUtil;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts.PageLayout;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.links.LinkTransformer;
import com.k15t.scroll.runtime.confluence.content.transform.render.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ContentTransformationTest {

    /** A caller's handler: marks the info macros and may override the page layout template. */
    static class TestHandler implements ConfluenceContentTransformationHandler {

        private final Template pageLayoutTemplate;
        /**
         * Counts how often an info macro passed through updateMacroDefinition, to show that each
         * is updated once.
         */
        private int infoUpdates;

        TestHandler(Template pageLayoutTemplate) {
            this.pageLayoutTemplate = pageLayoutTemplate;
        }

        @Override
        public TemplateOverrideProvider getTemplateOverrideProvider() {
            // Null for any other macro name means its default template is used.
            return macroName -> "sp-pagelayout".equals(macroName) ? pageLayoutTemplate : null;
        }

        @Override
        public Map<String, Object> getAdditionalVelocityContext() {
            return Collections.singletonMap("brand", "ACME");
        }

        @Override
        public MacroDefinition updateMacroDefinition(MacroDefinition macroDefinition) {
            if ("info".equals(macroDefinition.getName())) {
                // Changes the macro in place and returns the same definition, so the stored title
                // becomes Updated.
                macroDefinition.getParameters().put("title", "Updated");
                infoUpdates++;
            }
            return macroDefinition;
        }
    }

    @Test
    public void pageLayouts() throws Exception {
        // Page 100 has a layout: exactly one outer layout div holding a two_equal and a single
        // section.
        String layout = render(100, new TestHandler(null), true);
        assertEquals(1, StringUtils.countMatches(layout, "<div class=\"sp-pagelayout\">"));
        assertTrue(layout.contains("<div class=\"sp-pagelayout-section two_equal\">\n<div class=\"sp-pagelayout-cell\"><h1 id=\"details\">Welcome</h1>"));
        assertTrue(layout.contains("<div class=\"sp-pagelayout-section single\">"));

        // Page 101's layout also comes out as a two_right_sidebar section with one cell per
        // column.
        String legacy = render(101, new TestHandler(null), true);
        assertTrue(legacy.contains("<div class=\"sp-pagelayout-section two_right_sidebar\">\n"
                + "<div class=\"sp-pagelayout-cell\"><p>Download the installer and run it.</p></div>\n"
                + "<div class=\"sp-pagelayout-cell\"><p>Needs Java 8.</p></div>"));

        // A page without a layout is wrapped in a single section with one cell when layout
        // processing is on.
        String wrapped = render(103, new TestHandler(null), true);
        assertTrue(wrapped.contains("<div class=\"sp-pagelayout-section single\">\n<div class=\"sp-pagelayout-cell\"><p>Unpack the archive"));

        // With layout processing off, the same page renders as its bare paragraph.
        assertEquals("<p>Unpack the archive and start the installer on Linux.</p>", render(103, new TestHandler(null), false));
    }

    @Test
    public void links() throws Exception {
        String page = render(100, new TestHandler(null), false);
        // Page links resolve to display paths, attachment links to download paths with the text
        // kept escaped, space and user links to their display paths.
        assertTrue(page.contains("<a href=\"/confluence/display/DOC/Install+Guide\">Install Guide</a>"));
        assertTrue(page.contains("<a href=\"/confluence/display/DOC/2024/03/15/Release+Notes\">Release Notes</a>"));
        assertTrue(page.contains("<a href=\"/confluence/download/attachments/100/manual.pdf\">manual &amp; more</a>"));
        assertTrue(page.contains("<a href=\"/confluence/display/PRIV\">Private</a>"));
        assertTrue(page.contains("<a href=\"/confluence/display/~sam\">Sam Spaceadmin</a>"));
        assertTrue(page.contains("<a href=\"#DocumentationHome-details\"><em>details</em></a>"));
        // A link to a page that doesn't exist becomes an unresolved link to #.
        assertTrue(page.contains("<a class=\"unresolved\" href=\"#\">Missing Page</a>"));
    }

    @Test
    public void images() throws Exception {
        String page = render(100, new TestHandler(null), false);
        // A centered attachment image with a width gets the wrapper span and keeps width and alt.
        assertTrue(page.contains("<span class=\"confluence-embedded-file-wrapper image-center-wrapper confluence-embedded-manual-size\">"
                + "<img class=\"confluence-embedded-image image-center\" src=\"/confluence/download/attachments/100/diagram.png\" width=\"200\" alt=\"Diagram\"/>"));
        // An image attached to page 101 is served from 101's attachments; an external image keeps
        // its address and class; an unknown attachment points at the placeholder servlet.
        assertTrue(page.contains("<img class=\"confluence-embedded-image confluence-content-image-border\" src=\"/confluence/download/attachments/101/setup.png\"/>"));
        assertTrue(page.contains("<img class=\"confluence-embedded-image logo\" src=\"https://www.example.com/logo.png\"/>"));
        assertTrue(page.contains("<img class=\"confluence-embedded-image\" src=\"/confluence/plugins/servlet/confluence/placeholder/unknown-attachment\"/>"));
    }

    @Test
    public void handlerUpdatesMacrosAlsoInCacheBody() throws Exception {
        String updated = "<ac:structured-macro ac:name=\"info\"><ac:parameter ac:name=\"title\">Updated</ac:parameter>";
        TestHandler handler = new TestHandler(null);
        // The info macro of page 100 appears with its title parameter replaced, and the handler
        // saw it once.
        assertTrue(render(100, handler, false).contains(updated));
        assertEquals(1, handler.infoUpdates);

        TestHandler layoutHandler = new TestHandler(null);
        String layout = render(100, layoutHandler, true);
        // With layouts on, the info macro sits in a cache macro body inside a layout cell and is
        // still updated exactly once.
        assertTrue(layout.contains("<div class=\"sp-pagelayout-cell\"><ac:structured-macro ac:name=\"cache\"><ac:rich-text-body>\n" + updated));
        assertEquals(1, layoutHandler.infoUpdates);

        // the macros after a cache macro are updated with the same macro id set as the macros in its body
        ConversionContext conversionContext = new ConversionContext(new PageContext(TestHost.get().getBean(PageManager.class).getById(100L)));
        // The handler below records the conversion context's macroIdList property on every call.
        List<Object> macroIdSets = new ArrayList<>();
        // The cache macro, the info in its body and the tip after it give three handler calls.
        render("<ac:structured-macro ac:name=\"cache\"><ac:rich-text-body><ac:structured-macro ac:name=\"info\"/></ac:rich-text-body>"
                + "</ac:structured-macro><ac:structured-macro ac:name=\"tip\"/>", conversionContext, new TestHandler(null) {
            @Override
            public MacroDefinition updateMacroDefinition(MacroDefinition macroDefinition) {
                macroIdSets.add(conversionContext.getProperty("macroIdList"));
                return macroDefinition;
            }
        }, false);
        assertEquals(3, macroIdSets.size());
        assertNotNull(macroIdSets.get(0));
        // All three calls see the very same macroIdList object.
        assertSame(macroIdSets.get(0), macroIdSets.get(1));
        assertSame(macroIdSets.get(0), macroIdSets.get(2));
        // The property is removed once conversion ends.
        assertNull(conversionContext.getProperty("macroIdList"));
    }

    @Test
    public void handlerOverridesPageLayoutTemplate() throws Exception {
        // The template's output replaces the whole page: the brand entry from the handler's extra
        // context and the two sections of page 100's layout give the brand followed by :2.
        Template template = context -> context.get("brand") + ":" + ((PageLayout) context.get("pageLayout")).getSections().size();
        assertEquals("ACME:2", render(100, new TestHandler(template), true));
    }

    @Test
    public void withoutBeginStorageStaysUntouched() throws Exception {
        // Ending first leaves no context active, as the next line checks.
        TestHost.get().getBean(ContentTransformationContextService.class).end();
        assertNull(ContentTransformationContext.get());
        // Without a handler no context begins, so links and macro parameters stay in storage form.
        String page = render(100, null, false);
        assertTrue(page.contains("<ac:link><ri:page ri:content-title=\"Install Guide\"></ri:page></ac:link>"));
        assertTrue(page.contains("<ac:parameter ac:name=\"title\">Note</ac:parameter>"));
    }

    @Test
    public void nestedContexts() throws Exception {
        ContentTransformationContextService service = TestHost.get().getBean(ContentTransformationContextService.class);
        TestHandler outer = new TestHandler(null);
        TestHandler inner = new TestHandler(null);
        // Contexts nest: the inner begin hides the outer handler and its layout flag until the
        // matching end.
        service.begin(outer, true);
        service.begin(inner, false);
        assertSame(inner, ContentTransformationContext.get().getHandler());
        assertFalse(ContentTransformationContext.get().isPageLayoutProcessingEnabled());
        service.end();
        assertSame(outer, ContentTransformationContext.get().getHandler());
        service.end();
        assertFalse(ContentTransformationContext.isRuntimeTransformation());
    }

    @Test
    public void storageVersion1UsesMacroElement() throws Exception {
        // Build number 4400 yields a storage version in which the link transformer writes an
        // ac:macro element for the link.
        ApplicationPropertiesOfBuild confluence5 = new ApplicationPropertiesOfBuild("4400");
        LinkTransformer transformer = new LinkTransformer(StorageFormatUtil.getStorageVersion(confluence5));
        // The transformer is created here, so the host must inject its dependencies.
        TestHost.get().autowire(transformer);
        assertEquals("<p><ac:macro ac:name=\"sp-nobody-link\"><ac:parameter ac:name=\"page-content-title\">FAQ</ac:parameter></ac:macro></p>",
                transformer.transform("<p><ac:link><ri:page ri:content-title=\"FAQ\"/></ac:link></p>"));
    }

    /**
     * Application properties fixed to a chosen build number and the /confluence paths.
     */
    static class ApplicationPropertiesOfBuild extends com.atlassian.sal.api.ApplicationProperties {

        ApplicationPropertiesOfBuild(String buildNumber) {
            super(buildNumber, "/confluence", "/confluence");
        }
    }

    private static String render(long pageId, TestHandler handler, boolean pageLayouts) throws Exception {
        ContentEntityObject page = TestHost.get().getBean(PageManager.class).getById(pageId);
        // Converts the stored body of the page with a conversion context for that page.
        return render(page.getBodyAsString(), new ConversionContext(new PageContext(page)), handler, pageLayouts);
    }

    private static String render(String storage, ConversionContext conversionContext, TestHandler handler, boolean pageLayouts) throws Exception {
        ContentTransformationContextService service = TestHost.get().getBean(ContentTransformationContextService.class);
        // begin runs only with a handler, and end in finally, so a failing conversion still closes
        // the context for later tests.
        if (handler != null) {
            service.begin(handler, pageLayouts);
        }
        try {
            // Trimmed so that assertEquals ignores leading and trailing whitespace of the view
            // output.
            return TestHost.get().getBean(XhtmlContent.class).convertStorageToView(storage, conversionContext).trim();
        } finally {
            if (handler != null) {
                service.end();
            }
        }
    }
}
