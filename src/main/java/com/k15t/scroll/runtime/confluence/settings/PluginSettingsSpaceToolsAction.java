/*
 * Space tools action that opens the settings app for one space and turns away users who cannot
 * administer that space. The index step checks the permission before rendering, and
 * getSpaQueryString builds the parameters the app is loaded with.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.k15t.spark.confluence.ConfluenceIframeSpaceAppAction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;

public class PluginSettingsSpaceToolsAction extends ConfluenceIframeSpaceAppAction {

    @Override
    public String index() {
        // The permission check is wrapped in a read-only access exemption; users lacking
        // SETSPACEPERMISSIONS on the current space get the notpermitted result.
        if (accessModeService.withReadOnlyAccessExemption(this::cannotAdministerSpace)) {
            return "notpermitted";
        }
        return super.index();
    }

    private boolean cannotAdministerSpace() {
        return !hasPermissionForSpace(Collections.singletonList("SETSPACEPERMISSIONS"), getSpace());
    }

    public String getTitleAsHtml() {
        return "Advanced Scroll App Settings";
    }

    public String getSpaQueryString() {
        // For locale en-US and space key DOC this gives
        // root_cmp=settings-space-tools&loc=en-US&spaceKey=DOC; only the space key is URL-encoded.
        return "root_cmp=settings-space-tools&loc=" + getLocale().toLanguageTag() + "&spaceKey=" + urlEncode(getSpace().getKey());
    }

    private String urlEncode(String space) {
        try {
            return URLEncoder.encode(space, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
