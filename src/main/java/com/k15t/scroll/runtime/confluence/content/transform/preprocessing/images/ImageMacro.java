/*
 * Renders an image as an inline HTML img tag wrapped in a span, built from the flat parameter map
 * that ImageTransformer writes into the macro element. execute first captures the parameters and
 * the conversion context in ExecutionParameters. It then appends the class list, the src and the
 * allowed extra attributes to one StringBuilder, in that order, before closing the tag. The src is
 * chosen by priority: an attachment file name resolved on a blog post, a page or the current
 * content, then an external URL, then a placeholder path. EmbeddedImageWrapperHelper reads the
 * same parameter map to derive the span's alignment and sizing classes.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.images;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.Versioned;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class ImageMacro implements Macro {

    public static final String MACRO_NAME = "sp-image";
    public static final String PARAM_ATTACHMENT_FILE_NAME = "attachment-filename";
    public static final String PARAM_URL_VALUE = "url";
    public static final String PARAM_PAGE_CONTENT_TITLE = "page-content-title";
    public static final String PARAM_SPACE_KEY = "space-key";
    public static final String PARAM_POSTING_DAY = "posting-day";

    // Macro parameters that are copied as attributes onto the img tag
    private static final Set<String> HTML_ATTR_KEYS = Sets.newHashSet("width", "height", "vspace", "hspace", "class", "alt", "title");

    /**
     * Injected by Spring. It supplies the web app context path that is prefixed to attachment and
     * placeholder paths.
     */
    @Autowired
    private BootstrapManager bootstrapManager;

    /**
     * Used only by determineCeo to look up a page or blog post by space key and title.
     */
    @Autowired
    private PageManager pageManager;

    /**
     * Resolves the attachment by file name on the content found by determineCeo.
     */
    @Autowired
    private AttachmentManager attachmentManager;

    /**
     * The step order matters: addClasses removes "class" from additionalParameters, so it must run
     * before addAdditionalAttributes or the class attribute would be written twice. Precondition
     * failures and date parse errors from the parameters propagate as unchecked exceptions rather
     * than as MacroExecutionException.
     */
    public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException {
        ExecutionParameters params = new ExecutionParameters(parameters, context);
        StringBuilder builder = new StringBuilder();
        addPrelude(builder);
        addClasses(builder, params);
        addSrc(builder, params);
        addAdditionalAttributes(builder, params);

        // End tag
        addEpilogue(builder);

        return EmbeddedImageWrapperHelper.wrap(builder.toString(), params);
    }

    private void addPrelude(StringBuilder builder) {
        builder.append("<img");
    }

    /**
     * Example: border=true, align=left, class=foo gives class="confluence-embedded-image
     * confluence-content-image-border image-left foo".
     */
    private void addClasses(StringBuilder builder, ExecutionParameters param) {
        builder.append(" class=\"confluence-embedded-image");
        // Only the exact lowercase string "true" switches the flag on, because equals is case
        // sensitive.
        if ("true".equals(param.additionalParameters.get("border"))) {
            builder.append(" confluence-content-image-border");
        }
        if ("true".equals(param.additionalParameters.get("thumbnail"))) {
            builder.append(" confluence-thumbnail");
        }
        String alignment = param.additionalParameters.get("align");
        // A blank alignment or "none" adds no alignment class, matching the check in
        // EmbeddedImageWrapperHelper.wrap.
        if (StringUtils.isNotBlank(alignment) && !"none".equals(alignment)) {
            builder.append(" image-").append(StringEscapeUtils.escapeXml10(alignment));
        }
        // The class is removed rather than read, so the whitelist loop in addAdditionalAttributes
        // does not emit it a second time.
        String additionalClasses = param.additionalParameters.remove("class");
        if (additionalClasses != null) {
            builder.append(' ');
            builder.append(StringEscapeUtils.escapeXml10(additionalClasses));
        }
        builder.append('"');
    }

    /**
     * The file name wins over the URL when both are present; when neither is present, a
     * placeholder is used so the img always gets a src.
     */
    private void addSrc(StringBuilder builder, ExecutionParameters param) {
        addSrcStart(builder);

        // File attachment
        if (param.filename != null) {
            addContextPath(builder, param.contextPath);
            ContentEntityObject ceo = determineCeo(param);

            Attachment attachment = null;
            if (ceo != null) {
                // The lookup uses the latest version, so an image on a historical version resolves
                // to the current version's attachment. If the latest version is not a
                // ContentEntityObject, the attachment stays null and the placeholder is used.
                Versioned latestVersionOfCeo = ceo.getLatestVersion();
                if (latestVersionOfCeo instanceof ContentEntityObject) {
                    attachment = attachmentManager.getAttachment((ContentEntityObject) latestVersionOfCeo, param.filename);
                }
            }

            // A null here covers both missing content (determineCeo returned null) and a missing
            // attachment.
            if (attachment != null) {
                addAttachmentDownloadPath(builder, attachment);
            } else {
                addUnknownAttachmentPath(builder);
            }
        // URL
        } else if (param.url != null) {
            // The URL is written escaped and without the context path prefix.
            addUrl(builder, param.url);
        // Unknown
        } else {
            // Without a file name or URL, the placeholder path is still prefixed with the context
            // path, like the failed attachment case.
            addContextPath(builder, param.contextPath);
            addUnknownAttachmentPath(builder);
        }

        addSrcEnd(builder);
    }

    private void addAttachmentDownloadPath(StringBuilder builder, Attachment attachment) {
        // Escaped because the download path goes inside a double-quoted attribute.
        builder.append(StringEscapeUtils.escapeXml10(attachment.getDownloadPath()));
    }

    private void addSrcStart(StringBuilder builder) {
        builder.append(" src=\"");
    }

    private void addContextPath(StringBuilder builder, String contextPath) {
        builder.append(contextPath);
    }

    /**
     * Chooses the content that owns the attachment. A blog post needs both a posting day and a
     * title; a title alone means a page; otherwise it is the current entity. A posting day without
     * a title falls through to the current entity. The page manager may return null when nothing
     * matches.
     */
    @Nullable
    private ContentEntityObject determineCeo(ExecutionParameters param) {
        // Blog post
        if (StringUtils.isNotBlank(param.postingDay) && StringUtils.isNotBlank(param.contentTitle)) {
            // Slashes are accepted as date separators as well as dashes
            LocalDate postingDate = LocalDate.parse(StringUtils.replace(param.postingDay, "/", "-"));
            // The parsed date is turned into a Calendar at midnight in the server's default time
            // zone, because getBlogPost takes a Calendar. An unparseable day throws
            // DateTimeParseException.
            Calendar day = GregorianCalendar.from(postingDate.atStartOfDay(ZoneId.systemDefault()));

            // If no space key is given, the space of the content being converted is used.
            String spaceKey = StringUtils.isNotBlank(param.spaceKey) ? param.spaceKey : param.contextSpaceKey;
            return pageManager.getBlogPost(spaceKey, param.contentTitle, day);

        // Page
        } else if (StringUtils.isNotBlank(param.contentTitle)) {

            String spaceKey = StringUtils.isNotBlank(param.spaceKey) ? param.spaceKey : param.contextSpaceKey;
            return pageManager.getPage(spaceKey, param.contentTitle);

        // Current page
        } else {
            // Never null here, because the ExecutionParameters constructor rejects a context
            // without an entity.
            return param.entity;
        }

    }

    private void addUrl(StringBuilder builder, String url) {
        builder.append(StringEscapeUtils.escapeXml10(url));
    }

    private void addUnknownAttachmentPath(StringBuilder builder) {
        // A path relative to the web app, so callers prepend the context path before this.
        builder.append("/plugins/servlet/confluence/placeholder/unknown-attachment");
    }

    private void addSrcEnd(StringBuilder builder) {
        builder.append("\"");
    }

    private void addAdditionalAttributes(StringBuilder builder, ExecutionParameters param) {
        // The map still holds every incoming parameter, including the reference keys such as the
        // attachment file name, but only whitelisted names are written. HashMap iteration makes
        // the attribute order unspecified.
        for (Map.Entry<String, String> attribute : param.additionalParameters.entrySet()) {
            handleAdditionalAttribute(builder, attribute.getKey(), attribute.getValue());
        }
    }

    private void handleAdditionalAttribute(StringBuilder builder, String name, String value) {
        // Parameters such as align, border or thumbnail are not in the set; they only affect
        // classes.
        if (HTML_ATTR_KEYS.contains(name)) {
            builder.append(' ').append(name).append("=\"").append(StringEscapeUtils.escapeXml10(value)).append("\"");
        }
    }

    private void addEpilogue(StringBuilder builder) {
        builder.append("/>");
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.RICH_TEXT;
    }

    /**
     * Inline output lets the span and img sit inside surrounding paragraph text.
     */
    public OutputType getOutputType() {
        return OutputType.INLINE;
    }

    /**
     * A non-static inner class so the constructor can reach the injected bootstrapManager.
     */
    private class ExecutionParameters {
        final Map<String, String> additionalParameters;
        final String filename;
        final String url;
        final String contentTitle;
        final String contextPath;
        final String postingDay;
        final String contextSpaceKey;
        final String spaceKey;
        final ContentEntityObject entity;

        /**
         * The context is validated first, so a missing context path, space key or entity aborts
         * execute before any HTML is built.
         */
        ExecutionParameters(Map<String, String> parameters, ConversionContext context) {
            this.contextPath = bootstrapManager.getWebAppContextPath();
            this.contextSpaceKey = context.getSpaceKey();
            this.entity = context.getEntity();
            Preconditions.checkNotNull(this.contextPath, "Could not retrieve context path.");
            Preconditions.checkArgument(contextSpaceKey != null, "Conversion context did not contain space key.");
            Preconditions.checkArgument(entity != null, "Conversion context did not contain content entity.");

            // The copy is taken before the removals below, so additionalParameters keeps the
            // reference keys. The removals themselves change the map passed into execute.
            this.additionalParameters = new HashMap<>(parameters);

            // Each field is null when its parameter is absent, and addSrc and determineCeo branch
            // on that.
            this.filename = parameters.remove(PARAM_ATTACHMENT_FILE_NAME);
            this.url = parameters.remove(PARAM_URL_VALUE);
            this.contentTitle = parameters.remove(PARAM_PAGE_CONTENT_TITLE);
            this.spaceKey = parameters.remove(PARAM_SPACE_KEY);
            this.postingDay = parameters.remove(PARAM_POSTING_DAY);
        }
    }

    private static class EmbeddedImageWrapperHelper {
        private static final String EMBEDDED_WRAPPER_CLASS_SUFFIX = "-wrapper";
        private static final String EMBEDDED_WRAPPER_CLASS = "confluence-embedded-file-wrapper";
        private static final String EMBEDDED_IMAGE_ALIGN_CLASS_PREFIX = "image-";
        private static final String EMBEDDED_MANUAL_SIZE_CLASS = "confluence-embedded-manual-size";

        /**
         * Example: align=center and width=200 give the span class
         * "confluence-embedded-file-wrapper image-center-wrapper confluence-embedded-manual-size".
         */
        static String wrap(String imageHtml, ExecutionParameters parameters) {
            String alignment = parameters.additionalParameters.get("align");
            String width = parameters.additionalParameters.get("width");
            String height = parameters.additionalParameters.get("height");

            StringBuilder cssClass = new StringBuilder(EMBEDDED_WRAPPER_CLASS);
            if (StringUtils.isNotBlank(alignment) && !"none".equals(alignment)) {
                cssClass.append(" ").append(EMBEDDED_IMAGE_ALIGN_CLASS_PREFIX).append(StringEscapeUtils.escapeXml10(alignment))
                        .append(EMBEDDED_WRAPPER_CLASS_SUFFIX);
            }
            // A blank value for a dimension does not count, but either dimension alone is enough
            // to mark manual sizing.
            if (StringUtils.isNotBlank(height) || StringUtils.isNotBlank(width)) {
                cssClass.append(" ").append(EMBEDDED_MANUAL_SIZE_CLASS);
            }
            // imageHtml is inserted as-is, because its attribute values were already escaped while
            // building it.
            return "<span class=\"" + cssClass + "\">" + imageHtml +"</span>";
        }
    }
}
