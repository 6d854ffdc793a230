// Stand-in for Confluence's XhtmlContent: the stand-in host's renderer of storage format (stubs/, no part of the app).
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.Streamables;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.definition.MacroBody;
import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;
import com.atlassian.confluence.content.render.xhtml.transformers.Transformer;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.io.StringReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.dom4j.Attribute;
import org.dom4j.CDATA;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.Text;

public class XhtmlContent {

    private static final String AC_NAMESPACE = "http://atlassian.com/content";
    private static final List<String> VOID_ELEMENTS = Arrays.asList("br", "hr", "img", "input", "col", "meta", "link");

    private final Map<String, Macro> macros = new ConcurrentHashMap<>();
    private final List<Transformer> transformers = new CopyOnWriteArrayList<>();

    public void registerMacro(String name, Macro macro) {
        macros.put(name, macro);
    }

    public void registerTransformer(Transformer transformer) {
        transformers.add(transformer);
    }

    /**
     * Runs the storage transformers of the loaded plugins, then executes the macros; a macro's rich text body is converted the same way first.
     */
    public String convertStorageToView(String storage, ConversionContext context) throws XhtmlException {
        for (Transformer transformer : transformers) {
            storage = transformer.transform(new StringReader(storage), context);
        }
        StringBuilder view = new StringBuilder();
        renderChildren(parse(storage), context, view);
        return view.toString();
    }

    /**
     * Hands each macro that is not inside another macro to the updater and writes back what it returns.
     */
    public String updateMacroDefinitions(String storage, ConversionContext context, MacroDefinitionUpdater updater) throws XhtmlException {
        Element root = parse(storage);
        updateMacros(root, updater);
        StringBuilder result = new StringBuilder();
        for (Node node : root.content()) {
            write(node, result);
        }
        return result.toString();
    }

    private void updateMacros(Element element, MacroDefinitionUpdater updater) {
        for (Element child : element.elements()) {
            if (!isMacro(child)) {
                updateMacros(child, updater);
                continue;
            }
            MacroDefinition definition = updater.update(toDefinition(child));
            if (definition != null) {
                Element updated = parse(toStorage(child.getQualifiedName(), definition)).elements().get(0);
                element.content().set(element.content().indexOf(child), updated.detach());
            }
        }
    }

    private MacroDefinition toDefinition(Element macro) {
        Element richBody = child(macro, "rich-text-body");
        Element plainBody = child(macro, "plain-text-body");
        MacroBody body = null;
        if (richBody != null) {
            body = RichTextMacroBody.withStorage(Streamables.from(storageOf(richBody)));
        } else if (plainBody != null) {
            String text = plainBody.getText();
            body = () -> Streamables.from(text);
        }
        return new MacroDefinition(acAttribute(macro, "name"), parameters(macro), body);
    }

    private static String toStorage(String elementName, MacroDefinition definition) {
        StringBuilder storage = new StringBuilder("<" + elementName + " ac:name=\"" + escape(definition.getName()) + "\">");
        definition.getParameters().forEach((key, value) ->
                storage.append("<ac:parameter ac:name=\"").append(escape(key)).append("\">").append(escape(value)).append("</ac:parameter>"));
        if (definition.getBody() instanceof RichTextMacroBody) {
            storage.append("<ac:rich-text-body>").append(Streamables.writeToString(definition.getBody().getBodyStream())).append("</ac:rich-text-body>");
        } else if (definition.getBody() != null) {
            storage.append("<ac:plain-text-body><![CDATA[").append(Streamables.writeToString(definition.getBody().getBodyStream()))
                    .append("]]></ac:plain-text-body>");
        }
        return storage.append("</").append(elementName).append(">").toString();
    }

    private void renderChildren(Element element, ConversionContext context, StringBuilder view) {
        for (Node node : element.content()) {
            // A macro without a registered implementation is copied as its storage markup;
            // Confluence renders a placeholder for an unknown macro instead.
            if (node instanceof Element && isMacro((Element) node) && macros.containsKey(acAttribute((Element) node, "name"))) {
                view.append(execute((Element) node, context));
            } else if (node instanceof Element && !VOID_ELEMENTS.contains(node.getName())) {
                Element child = (Element) node;
                startTag(child, view);
                renderChildren(child, context, view);
                view.append("</").append(child.getQualifiedName()).append('>');
            } else {
                write(node, view);
            }
        }
    }

    private String execute(Element macroElement, ConversionContext context) {
        Element richBody = child(macroElement, "rich-text-body");
        Element plainBody = child(macroElement, "plain-text-body");
        String body = "";
        String name = acAttribute(macroElement, "name");
        try {
            if (richBody != null) {
                // as in Confluence, a rich text body is converted like a page before the macro gets it
                body = convertStorageToView(storageOf(richBody), context);
            } else if (plainBody != null) {
                body = plainBody.getText();
            }
            return macros.get(name).execute(parameters(macroElement), body, context);
        } catch (XhtmlException | MacroExecutionException | RuntimeException e) {
            return "<div class=\"error\">Error rendering macro '" + escape(name) + "': " + escape(String.valueOf(e.getMessage())) + "</div>";
        }
    }

    private static Map<String, String> parameters(Element macro) {
        Map<String, String> parameters = new LinkedHashMap<>();
        for (Element child : macro.elements()) {
            if ("parameter".equals(child.getName()) && AC_NAMESPACE.equals(child.getNamespaceURI())) {
                parameters.put(acAttribute(child, "name"), child.getText());
            }
        }
        return parameters;
    }

    private static boolean isMacro(Element element) {
        return AC_NAMESPACE.equals(element.getNamespaceURI())
                && ("structured-macro".equals(element.getName()) || "macro".equals(element.getName()));
    }

    private static Element child(Element element, String acName) {
        return element.elements().stream()
                .filter(e -> acName.equals(e.getName()) && AC_NAMESPACE.equals(e.getNamespaceURI())).findFirst().orElse(null);
    }

    private static String acAttribute(Element element, String name) {
        return element.attributeValue(DocumentHelper.createQName(name, DocumentHelper.createNamespace("ac", AC_NAMESPACE)));
    }

    private static Element parse(String storage) {
        try {
            return DocumentHelper.parseText(XmlEventReaderFactory.wrap(storage)).getRootElement();
        } catch (DocumentException e) {
            throw new IllegalArgumentException("Invalid storage format: " + e.getMessage(), e);
        }
    }

    private static String storageOf(Element body) {
        StringBuilder storage = new StringBuilder();
        body.content().forEach(node -> write(node, storage));
        return storage.toString();
    }

    private static void write(Node node, StringBuilder out) {
        if (node instanceof Element) {
            Element element = (Element) node;
            startTag(element, out);
            if (element.content().isEmpty() && VOID_ELEMENTS.contains(element.getName())) {
                out.setLength(out.length() - 1);
                out.append("/>");
                return;
            }
            element.content().forEach(child -> write(child, out));
            out.append("</").append(element.getQualifiedName()).append('>');
        } else if (node instanceof CDATA) {
            out.append("<![CDATA[").append(node.getText()).append("]]>");
        } else if (node instanceof Text) {
            out.append(escape(node.getText()));
        }
    }

    private static void startTag(Element element, StringBuilder out) {
        out.append('<').append(element.getQualifiedName());
        for (Attribute attribute : element.attributes()) {
            out.append(' ').append(attribute.getQualifiedName()).append("=\"").append(escape(attribute.getValue())).append('"');
        }
        out.append('>');
    }

    private static String escape(String text) {
        return StringEscapeUtils.escapeXml10(text);
    }
}
