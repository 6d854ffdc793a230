/*
 * Renders a template to text from a map of context entries.
 */
package com.k15t.scroll.runtime.confluence.content.transform.render;

import java.util.Map;

public interface Template {

    String render(Map<String, Object> context);
}
