/*
 * Renders a link macro as one HTML anchor string pointing to an attachment, a page or blog post, a
 * space, a user profile or the current content. execute picks the target from the non-blank
 * parameters in that priority and resolves it through the injected Confluence managers. It then
 * appends the pieces to one StringBuilder in a fixed order: the opening tag, an optional
 * unresolved class, the href, a closing quote with the body, and the closing tag. A target that
 * cannot be found yields an unresolved link instead of an error. Subclasses supply the body type,
 * which decides whether the body is HTML-escaped.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.links;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.Versioned;
import com.atlassian.confluence.links.linktypes.AbstractPageLink;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;
import com.google.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractLinkMacro implements Macro {

    public static final String PARAM_PAGE_CONTENT_TITLE = "page-content-title";
    public static final String PARAM_POSTING_DAY = "posting-day";
    public static final String PARAM_ATTACHMENT_FILE_NAME = "attachment-filename";
    public static final String PARAM_ANCHOR = "anchor";
    public static final String PARAM_SPACE_KEY = "space-key";
    public static final String PARAM_USER_KEY = "user-key";
    public static final String PARAM_USERNAME = "username";

    /**
     * Injected by Spring into fields. bootstrapManager is used on every call, and the others only
     * in the branches that look up their kind of target.
     */
    @Autowired
    private BootstrapManager bootstrapManager;
    @Autowired
    private PageManager pageManager;
    @Autowired
    private SpaceManager spaceManager;
    @Autowired
    private UserAccessor userAccessor;
    @Autowired
    private AttachmentManager attachmentManager;

    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext) throws
                                                                                                                            MacroExecutionException {

        String contextPath = bootstrapManager.getWebAppContextPath();
        String contextSpaceKey = conversionContext.getSpaceKey();
        ContentEntityObject originalContextEntity = conversionContext.getPageContext()
                .getOriginalContext()
                .getEntity();
        ContentEntityObject contextEntity = conversionContext
                .getPageContext()
                .getEntity();

        // Missing context values fail before any output is built. checkNotNull throws
        // NullPointerException and checkArgument throws IllegalArgumentException.
        Preconditions.checkNotNull(contextPath, "Could not retrieve context path.");
        Preconditions.checkArgument(contextSpaceKey != null, "Conversion context did not contain space key.");
        Preconditions.checkArgument(originalContextEntity != null, "Conversion context did not contain original content entity.");
        Preconditions.checkArgument(contextEntity != null, "Conversion context did not contain content entity.");

        // defaultIfBlank turns empty and whitespace-only values into null, so the checks below
        // treat them as not given.
        String paramContentTitle = StringUtils.defaultIfBlank(parameters.get(PARAM_PAGE_CONTENT_TITLE), null);
        String paramFilename = StringUtils.defaultIfBlank(parameters.get(PARAM_ATTACHMENT_FILE_NAME), null);
        String paramAnchor = StringUtils.defaultIfBlank(parameters.get(PARAM_ANCHOR), null);
        String paramSpaceKey = StringUtils.defaultIfBlank(parameters.get(PARAM_SPACE_KEY), null);
        String paramPostingDay = StringUtils.defaultIfBlank(parameters.get(PARAM_POSTING_DAY), null);
        String paramUserKey = StringUtils.defaultIfBlank(parameters.get(PARAM_USER_KEY), null);
        String paramUsername = StringUtils.defaultIfBlank(parameters.get(PARAM_USERNAME), null);

        StringBuilder builder = new StringBuilder();

        addPrelude(builder);

        // An explicit space key wins over the conversion context's space for attachment and title
        // lookups.
        String spaceKey = paramSpaceKey != null ? paramSpaceKey : contextSpaceKey;
        // Branches are tried in order, so a filename wins over a title, a title over a bare space
        // key, and a space key over a user. Only the first one present shapes the link.
        if (paramFilename != null) {

            // The context entity is passed so that a filename without a title is looked up on the
            // current page. With a title, the content is found as a page, or as a blog post when a
            // posting day is also given.
            ContentEntityObject ceo = determineCeo(spaceKey, contextEntity, paramContentTitle, paramPostingDay);
            Attachment attachment = null;

            if (ceo != null) {
                Versioned latestVersionOfCeo = ceo.getLatestVersion();

                // The attachment is searched on the latest version, and only if that version is
                // itself a content entity. Otherwise it stays null and the link is unresolved.
                if (latestVersionOfCeo instanceof ContentEntityObject) {
                    attachment = attachmentManager.getAttachment((ContentEntityObject) latestVersionOfCeo, paramFilename);
                }
            }

            if (attachment != null) {

                addHrefStart(builder);
                addContextPath(builder, contextPath);
                addAttachmentDownloadPath(builder, attachment);
                // No content entity is passed, so the anchor is only URL-encoded rather than
                // generated for a page.
                addAnchorIfNotNull(builder, paramAnchor, null);

                addBody(builder, StringUtils.isBlank(body) ? paramFilename : body);
            } else {
                addUnresolvedLink(builder, body, paramFilename);
            }

        } else if (paramContentTitle != null) {

            // No fallback entity is passed, so an unknown title gives null and an unresolved link.
            ContentEntityObject ceo = determineCeo(spaceKey, null, paramContentTitle, paramPostingDay);

            if (ceo != null) {

                addHrefStart(builder);
                addContextPath(builder, contextPath);
                addCeoUrlPath(builder, ceo);
                addAnchorIfNotNull(builder, paramAnchor, ceo);

                addBody(builder, StringUtils.isBlank(body) ? paramContentTitle : body);
            } else {
                addUnresolvedLink(builder, body, paramContentTitle);
            }
        } else if (paramSpaceKey != null) {

            // For example, context path "/wiki" and space key "DOC" give an href of
            // "/wiki/display/DOC". With a blank body, the text is the space name, or the key if no
            // such space exists.
            addHrefStart(builder);
            addContextPath(builder, contextPath);
            addSpaceSegment(builder, spaceKey);
            addBody(builder, StringUtils.isBlank(body) ? getSpaceNameOrKey(paramSpaceKey) : body);

        } else if (paramUserKey != null || paramUsername != null) {

            // The user key is preferred when both a key and a username are given.
            User user = paramUserKey != null
                    ? userAccessor.getExistingUserByKey(new UserKey(paramUserKey))
                    : userAccessor.getUserByName(paramUsername);

            if (user != null) {

                addHrefStart(builder);
                addContextPath(builder, contextPath);
                addUserUrlPath(builder, user);

                addBody(builder, StringUtils.isBlank(body) ? user.getFullName() : body);

            } else {
                addUnresolvedLink(builder, body, "Unknown User");
            }
        } else {

            addHrefStart(builder);

            if (paramAnchor != null) {
                // An anchor alone gives a page-relative href, "#" plus an anchor generated for the
                // original context entity, with no context path.
                addAnchor(builder, paramAnchor, originalContextEntity);
                addBody(builder, StringUtils.isBlank(body) ? paramAnchor : body);
            } else {
                addContextPath(builder, contextPath);
                // With no target parameter, the link points to the original context entity rather
                // than the current page-context entity.
                addCeoUrlPath(builder, originalContextEntity);
                addBody(builder, StringUtils.isBlank(body) ? originalContextEntity.getDisplayTitle() : body);
            }

        }

        addEpilogue(builder);

        return builder.toString();
    }

    private void addUnresolvedLink(StringBuilder builder, String body, String defaultBody) {
        // The class must be appended before the href, because addBody closes the opening tag. The
        // href is "#" followed by the encoded empty anchor, and a blank body falls back to
        // defaultBody.
        addUnresolvedClass(builder);
        addHrefStart(builder);
        addAnchor(builder, "", null);
        addBody(builder, StringUtils.defaultIfBlank(body, defaultBody));
    }

    private void addUserUrlPath(StringBuilder builder, User user) {
        // Uses the user's URL-encoded name, not the key.
        builder.append("/display").append("/~").append(urlEncode(user.getName()));
    }

    private void addAttachmentDownloadPath(StringBuilder builder, Attachment attachment) {
        builder.append(attachment.getDownloadPath());
    }

    private void addCeoUrlPath(StringBuilder builder, ContentEntityObject ceo) {
        builder.append(ceo.getUrlPath());
    }

    private void addUnresolvedClass(StringBuilder builder) {
        builder.append(" class=\"unresolved\"");
    }

    @Nullable
    private ContentEntityObject determineCeo(String spaceKey,
                                             @Nullable ContentEntityObject contextEntity,
                                             @Nullable String contentTitle,
                                             @Nullable String postingDateString) {

        // A posting day counts only together with a title. Without a title it is ignored and
        // contextEntity is returned, which may be null.
        if (postingDateString != null && contentTitle != null) {

            // Slashes become dashes so a slash-separated year, month and day parses as an ISO
            // date. Any other form makes LocalDate.parse throw DateTimeParseException out of
            // execute.
            LocalDate postingDate = LocalDate.parse(StringUtils.replace(postingDateString, "/", "-"));
            // The blog post lookup takes a Calendar, so the date is taken at the start of that day
            // in the JVM's default time zone.
            Calendar day = GregorianCalendar.from(postingDate.atStartOfDay(ZoneId.systemDefault()));

            return pageManager.getBlogPost(spaceKey, contentTitle, day);

        } else if (contentTitle != null) {

            return pageManager.getPage(spaceKey, contentTitle);

        } else {
            return contextEntity;
        }
    }

    private void addSpaceSegment(StringBuilder builder, String spaceKey) {
        builder.append("/display").append("/").append(urlEncode(spaceKey));
    }

    private void addEpilogue(StringBuilder builder) {
        builder.append("</a>");
    }

    private void addHrefStart(StringBuilder builder) {
        builder.append(" href=\"");
    }

    private void addPrelude(StringBuilder builder) {
        builder.append("<a");
    }

    private void addContextPath(StringBuilder builder, String contextPath) {
        builder.append(contextPath);
    }

    private void addBody(StringBuilder builder, String linkBody) {
        // Plain-text bodies are HTML-escaped, and other body types are inserted as given. The
        // quote and bracket appended next close the href value and the opening tag.
        if (getBodyType() == BodyType.PLAIN_TEXT) {
            linkBody = StringEscapeUtils.escapeHtml4(linkBody);
        }
        builder.append("\">").append(linkBody);
    }

    private void addAnchorIfNotNull(StringBuilder builder, @Nullable String anchor, @Nullable ContentEntityObject ceo) {

        if (anchor != null) {
            addAnchor(builder, anchor, ceo);
        }
    }

    private void addAnchor(StringBuilder builder, String anchor, @Nullable ContentEntityObject ceo) {
        builder.append("#");
        // With a content entity, the anchor is generated for its page context; without one, it is
        // only URL-encoded.
        builder.append(ceo != null
                ? AbstractPageLink.generateAnchor(ceo.toPageContext(), anchor)
                : urlEncode(anchor));
    }

    private String getSpaceNameOrKey(String spaceKey) {
        Space space = spaceManager.getSpace(spaceKey);
        return space != null ? space.getName() : spaceKey;
    }

    public OutputType getOutputType() {
        return OutputType.INLINE;
    }


    private String urlEncode(String s) {
        try {
            // This is form encoding, so a space becomes "+": "a b" becomes "a+b". Every Java
            // platform must support UTF-8, so the catch is not expected to run.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("WTF! No UTF-8?", e);
        }
    }
}
