/*
 * Admin action for the global plugin settings page. Callers without permission get the
 * notpermitted result; others get the single page app with the settings-global root component and
 * their locale.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.k15t.spark.confluence.ConfluenceIframeAdminAppAction;

public class PluginSettingsGlobalAction extends ConfluenceIframeAdminAppAction {

    @Override
    public String index() {
        if (!isPermitted()) {
            return "notpermitted";
        }

        return super.index();
    }

    public String getTitleAsHtml() {
        return "Advanced Scroll App Settings";
    }

    public String getSpaQueryString() {
        return "root_cmp=settings-global&loc=" + getLocale().toLanguageTag();
    }
}
