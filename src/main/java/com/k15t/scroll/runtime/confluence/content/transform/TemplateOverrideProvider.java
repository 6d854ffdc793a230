package com.k15t.scroll.runtime.confluence.content.transform;

import com.k15t.scroll.runtime.confluence.content.transform.render.Template;

import javax.annotation.Nullable;

public interface TemplateOverrideProvider {

    /**
     * @return the template to render the given runtime macro with, or null to use its default template.
     */
    @Nullable
    Template getOverrideTemplate(String macroName);
}
