// Stand-in for Confluence's Attachment: a file attached to content of the stand-in host's data (stubs/, no part of the app).
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class Attachment {

    private final ContentEntityObject container;
    private final String fileName;

    public Attachment(ContentEntityObject container, String fileName) {
        this.container = container;
        this.fileName = fileName;
        container.getAttachments().add(this);
    }

    public String getFileName() {
        return fileName;
    }

    public String getDownloadPath() {
        return "/download/attachments/" + container.getId() + "/" + fileName.replace(" ", "%20");
    }
}
