// Stand-in for Confluence's AttachmentManager, over the stand-in host's attachments (stubs/, no part of the app).
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class AttachmentManager {

    public Attachment getAttachment(ContentEntityObject content, String fileName) {
        return content.getAttachments().stream().filter(a -> a.getFileName().equals(fileName)).findFirst().orElse(null);
    }
}
