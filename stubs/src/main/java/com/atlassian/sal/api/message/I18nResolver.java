// Stand-in for SAL's I18nResolver, over the i18n resources of the loaded plugins (stubs/, no part of the app).
package com.atlassian.sal.api.message;

import java.util.Properties;

public class I18nResolver {

    private final Properties texts;

    public I18nResolver(Properties texts) {
        this.texts = texts;
    }

    /**
     * @return the text of the key, or the key itself where no plugin has it.
     */
    public String getText(String key) {
        return key != null ? texts.getProperty(key, key) : null;
    }
}
