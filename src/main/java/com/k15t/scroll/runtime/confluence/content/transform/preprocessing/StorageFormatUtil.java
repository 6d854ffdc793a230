/*
 * Collects the qualified names of storage-format elements and attributes. It also maps the running
 * Confluence build number to the storage and layout versions the transformers must handle. Static
 * helpers match events against names, pick the macro element for a storage version, and detect the
 * older div-based layout at the start of content. Every member is static and every field constant,
 * so the class holds no state.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing;

import com.atlassian.sal.api.ApplicationProperties;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.stream.events.XMLEvent;

/**
 * Holds all Confluence namespaces for the storage format.
 */
public class StorageFormatUtil {

    /**
     * QName equality compares namespace URI and local part but ignores the prefix, so these
     * prefixes matter only for created output, not for matching.
     */
    private static final String AC_NAMESPACE = "http://atlassian.com/content";
    private static final String AC_PREFIX = "ac";
    private static final String RI_NAMESPACE = "http://atlassian.com/resource/identifier";
    private static final String RI_PREFIX = "ri";
    private static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";

    /**
     * Storage v1 names macros ac:macro and v2 names them ac:structured-macro; callers reach these
     * through resolveQNameAcMacroForStorageVersion.
     */
    private static final QName QNAME_AC_MACRO_v1 = new QName(AC_NAMESPACE, "macro", AC_PREFIX);
    private static final QName QNAME_AC_MACRO_v2 = new QName(AC_NAMESPACE, "structured-macro", AC_PREFIX);

    public static final QName QNAME_AC_LAYOUT = new QName(AC_NAMESPACE, "layout", AC_PREFIX);
    public static final QName QNAME_AC_LAYOUT_SECTION = new QName(AC_NAMESPACE, "layout-section", AC_PREFIX);
    public static final QName QNAME_AC_LAYOUT_CELL = new QName(AC_NAMESPACE, "layout-cell", AC_PREFIX);

    public static final QName QNAME_AC_MACRO_ATTRIBUTE_NAME = new QName(AC_NAMESPACE, "name", AC_PREFIX);
    public static final QName QNAME_AC_MACRO_ATTRIBUTE_TYPE = new QName(AC_NAMESPACE, "type", AC_PREFIX);
    public static final QName QNAME_AC_PARAMETER = new QName(AC_NAMESPACE, "parameter", AC_PREFIX);
    public static final QName QNAME_AC_DEFAULT_PARAMETER = new QName(AC_NAMESPACE, "default-parameter", AC_PREFIX);

    public static final QName QNAME_AC_ANCHOR = new QName(AC_NAMESPACE, "anchor", AC_PREFIX);

    public static final QName QNAME_XHTML_DIV = new QName(XHTML_NAMESPACE, "div");
    public static final QName QNAME_XHTML_P = new QName(XHTML_NAMESPACE, "p");
    /**
     * Empty namespace URI: this matches only an unprefixed attribute.
     */
    public static final QName QNAME_DATA_ATLASSIAN_LAYOUT_ATTRIBUTE_NAME = new QName("", "data-atlassian-layout");

    public static final QName QNAME_AC_LINK = new QName(AC_NAMESPACE, "link", AC_PREFIX);
    public static final QName QNAME_AC_IMAGE = new QName(AC_NAMESPACE, "image", AC_PREFIX);
    public static final QName QNAME_RI_PAGE = new QName(RI_NAMESPACE, "page", RI_PREFIX);
    public static final QName QNAME_RI_BLOG_POST = new QName(RI_NAMESPACE, "blog-post", RI_PREFIX);
    public static final QName QNAME_RI_SPACE = new QName(RI_NAMESPACE, "space", RI_PREFIX);
    public static final QName QNAME_RI_USER = new QName(RI_NAMESPACE, "user", RI_PREFIX);
    public static final QName QNAME_RI_ATTACHMENT = new QName(RI_NAMESPACE, "attachment", RI_PREFIX);
    public static final QName QNAME_RI_URL = new QName(RI_NAMESPACE, "url", RI_PREFIX);
    public static final QName QNAME_RI_URL_VALUE = new QName(RI_NAMESPACE, "value", RI_PREFIX);
    public static final QName QNAME_RI_CONTENT_TITLE = new QName(RI_NAMESPACE, "content-title", RI_PREFIX);
    public static final QName QNAME_RI_POSTING_DAY = new QName(RI_NAMESPACE, "posting-day", RI_PREFIX);
    public static final QName QNAME_RI_SPACE_KEY = new QName(RI_NAMESPACE, "space-key", RI_PREFIX);
    public static final QName QNAME_RI_USER_KEY = new QName(RI_NAMESPACE, "userkey", RI_PREFIX);
    public static final QName QNAME_RI_USERNAME = new QName(RI_NAMESPACE, "username", RI_PREFIX);
    public static final QName QNAME_RI_ATTACHMENT_FILE_NAME = new QName(RI_NAMESPACE, "filename", RI_PREFIX);

    public static final QName QNAME_AC_PLAIN_TEXT_LINK_BODY = new QName(AC_NAMESPACE, "plain-text-link-body", AC_PREFIX);
    public static final QName QNAME_AC_LINK_BODY = new QName(AC_NAMESPACE, "link-body", AC_PREFIX);
    public static final QName QNAME_AC_PLAIN_TEXT_BODY = new QName(AC_NAMESPACE, "plain-text-body", AC_PREFIX);
    public static final QName QNAME_AC_RICH_TEXT_BODY = new QName(AC_NAMESPACE, "rich-text-body", AC_PREFIX);

    /**
     * Build-number thresholds compared with >=, so a build equal to a threshold already gets the
     * newer version.
     */
    public static final int CONFLUENCE_BUILDNUMBER_51 = 4215;
    public static final int CONFLUENCE_BUILDNUMBER_52 = 4394;
    public static final int CONFLUENCE_BUILDNUMBER_53 = 4523;

    public enum LayoutVersion {
        v1, v2
    }

    public enum StorageVersion {
        v1, v2
    }

    /**
     * A null argument throws NullPointerException at the first equals call before any branch is
     * chosen; the final branch is reached only by a value that is neither v1 nor v2.
     */
    public static QName resolveQNameAcMacroForStorageVersion(StorageVersion storageVersion) {
        if (storageVersion.equals(StorageVersion.v1)) {
            return QNAME_AC_MACRO_v1;
        } else if (storageVersion.equals(StorageVersion.v2)) {
            return QNAME_AC_MACRO_v2;
        } else {
            throw new IllegalStateException("Unknown StorageVersion.");
        }
    }

    /**
     * Matches both the start and end tags of the named element; characters, comments and every
     * other event type return false.
     */
    public static boolean matchesQName(XMLEvent event, QName qName) {
        if (event.isStartElement()) {
            return event.asStartElement().getName().equals(qName);
        } else if (event.isEndElement()) {
            return event.asEndElement().getName().equals(qName);
        }
        return false;
    }

    /**
     * \A anchors at the start of the input, and MULTILINE does not change that. Leading whitespace
     * and spaces around = are allowed, letters match in any case, and only a double-quoted class
     * given as the first attribute matches.
     */
    private static final Pattern LEGACY_LAYOUT_PREFIX_PATTERN = Pattern.compile("\\A\\s*<div\\s*class\\s*=\\s*\"contentLayout\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    public static boolean containsLegacyLayout(String content) {
        // Only the first 250 characters are searched, or fewer for shorter content. For example, "
        // <DIV class = \"contentLayout\">..." matches, but content beginning with a comment, or
        // with another attribute before class, does not.
        final int checkedNumberOfCharacters = 250;
        Matcher matcher = LEGACY_LAYOUT_PREFIX_PATTERN.matcher(content);
        matcher.region(0, Math.min(checkedNumberOfCharacters, content.length()));
        return matcher.find();
    }

    // helper

    public static LayoutVersion getLayout(ApplicationProperties applicationProperties) {
        // Example: build 4394 gives layout v2, and build 4393 gives v1.
        if (getBuildNumber(applicationProperties) >= StorageFormatUtil.CONFLUENCE_BUILDNUMBER_52) {
            return LayoutVersion.v2;
        }
        return LayoutVersion.v1;
    }

    public static StorageVersion getStorageVersion(ApplicationProperties applicationProperties) {
        // Example: build 4523 gives storage v2, while build 4394 gives layout v2 but storage v1.
        if (getBuildNumber(applicationProperties) >= StorageFormatUtil.CONFLUENCE_BUILDNUMBER_53) {
            return StorageVersion.v2;
        }
        return StorageVersion.v1;
    }

    /**
     * Read fresh on every call with no caching. A non-numeric value throws NumberFormatException
     * from parseInt, and a missing value throws the RuntimeException below.
     */
    public static int getBuildNumber(ApplicationProperties applicationProperties) {
        String buildNumber = applicationProperties.getBuildNumber();

        if (buildNumber != null) {
            return Integer.parseInt(buildNumber);
        }

        throw new RuntimeException("Build number is not set in application properties.");
    }
}
