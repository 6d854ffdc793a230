/*
 * Applies a configured content transformation handler to the macros in storage-format content and
 * loads the web resources that some macros need. transform passes the content to
 * XhtmlContent.updateMacroDefinitions with this object as the updater, and the library calls
 * update for the macro definitions it finds. update first requires resources and then hands the
 * definition to the handler. For cache macros, update re-runs transform on the rich text body, so
 * transform and update recurse into each other. The outermost transform call owns a set kept in
 * the conversion context under MACRO_ID_LIST, and nested calls reuse that set.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.Streamables;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.definition.MacroBody;
import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;
import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionUpdater;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.RuntimeTransformer;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This runtime transformation handler updates all macros through the
 * configured content transformation handler.
 */
public class MacroTransformer implements RuntimeTransformer, MacroDefinitionUpdater {

    /**
     * Keyed by lowercase macro name. A name with no entry yields an empty list, so that macro
     * requires nothing. The jira macro pulls in two resources, required in this order.
     */
    private static final ListMultimap<String, String> REQUIRED_MACRO_RESOURCES = ImmutableListMultimap.of(
            "jira", "confluence.extra.jira:common-resources",
            "jira", "confluence.extra.jira:jira-issues-view-mode-resources");
    private static final String MACRO_ID_LIST = "macroIdList";

    @Autowired
    private XhtmlContent xhtmlContent;

    @Autowired
    private ConfluenceWebResourceManager webResourceManager;

    @Nullable
    private ConfluenceContentTransformationHandler handler;
    private ConversionContext conversionContext;


    /**
     * A handler that is not a ConfluenceContentTransformationHandler is stored as null. transform
     * then returns content unchanged, while update still requires web resources.
     */
    public MacroTransformer(@Nullable ContentTransformationHandler handler, ConversionContext conversionContext) {
        this.handler = handler instanceof ConfluenceContentTransformationHandler ? (ConfluenceContentTransformationHandler) handler : null;
        this.conversionContext = conversionContext;
    }

    @Override
    public String transform(String content) {
        if (handler != null) {
            // a nested transformation of a macro body shares the set of the outer one
            boolean outermost = conversionContext.getProperty(MACRO_ID_LIST) == null;
            try {
                // define set of macro ids used while updating the macros
                if (outermost) {
                    // Only the outermost call creates the set. The finally block removes it even
                    // when the update throws, so a later top-level transform on the same context
                    // starts with a fresh set.
                    conversionContext.setProperty(MACRO_ID_LIST, new ListImplementingHashSet());
                }
                content = xhtmlContent.updateMacroDefinitions(content, conversionContext, this);
            } catch (XhtmlException e) {
                // The checked XhtmlException is wrapped so that it leaves transform as an
                // unchecked exception.
                throw new RuntimeException(e);
            } finally {
                if (outermost) {
                    conversionContext.removeProperty(MACRO_ID_LIST);
                }
            }
        }

        return content;
    }

    @Override
    public MacroDefinition update(MacroDefinition macroDefinition) {
        if (macroDefinition == null) {
            return null;
        }

        // some macros require additional web resources
        final String name = macroDefinition.getName().toLowerCase();
        // Lowercasing lets, for example, both JIRA and jira find the jira entry.
        for (String moduleCompleteKey : REQUIRED_MACRO_RESOURCES.get(name)) {
            webResourceManager.requireResource(moduleCompleteKey);
        }

        if (handler != null) {
            // The cache body is rewritten before the handler runs, so the handler receives the
            // definition with its nested macros already updated.
            if ("cache".equals(macroDefinition.getName())) {
                updateMacrosInBody(macroDefinition);
            }

            macroDefinition = handler.updateMacroDefinition(macroDefinition);
        }

        return macroDefinition;
    }

    /**
     * Transforms the rich text body of the given macro again, so that the macros nested in it
     * are updated as well, and stores the result as the new body.
     */
    private void updateMacrosInBody(MacroDefinition macroDefinition) {
        MacroBody body = macroDefinition.getBody();

        if (body instanceof RichTextMacroBody) {
            String bodyText = Streamables.writeToString(body.getBodyStream());
            // This runs while the outer transform is active, so MACRO_ID_LIST is already set and
            // this nested call neither creates nor removes it.
            bodyText = transform(bodyText);

            // The transformed text becomes the transform part of the new body, and the storage
            // part is left empty.
            body = RichTextMacroBody.withStorageAndTransform(Streamables.empty(), Streamables.from(bodyText));
            macroDefinition.setBody(body);
        }
    }
}
