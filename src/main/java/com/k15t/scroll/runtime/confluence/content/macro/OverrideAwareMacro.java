package com.k15t.scroll.runtime.confluence.content.macro;

import com.atlassian.confluence.macro.Macro;

/**
 * A macro whose default template may be replaced through the {@link com.k15t.scroll.runtime.confluence.content.transform.TemplateOverrideProvider}.
 */
public interface OverrideAwareMacro extends Macro {

    String getDefaultTemplatePath();
}
