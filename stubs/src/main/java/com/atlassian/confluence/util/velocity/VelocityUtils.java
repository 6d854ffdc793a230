// Stand-in for Confluence's VelocityUtils: renders classpath templates with Apache Velocity (stubs/, no part of the app).
package com.atlassian.confluence.util.velocity;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class VelocityUtils {

    private static final VelocityEngine engine = new VelocityEngine();

    static {
        engine.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
        engine.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
        engine.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        engine.init();
    }

    public static String getRenderedTemplate(String templatePath, Map<String, Object> context) {
        StringWriter writer = new StringWriter();
        engine.mergeTemplate(templatePath.replaceFirst("^/", ""), "UTF-8", new VelocityContext(new HashMap<>(context)), writer);
        return writer.toString();
    }

    public static String getRenderedContent(String template, Map<String, Object> context) {
        StringWriter writer = new StringWriter();
        engine.evaluate(new VelocityContext(new HashMap<>(context)), writer, "inline", template);
        return writer.toString();
    }
}
