/*
 * Declares the host application services this plugin imports from Confluence, SAL, the event
 * system, the plugin framework and the template and web-resource libraries. Each private field
 * carries Atlassian spring scanner's @ComponentImport, and the scanner turns each annotated field
 * into an import of that service. Other components of the plugin can then have these services
 * injected. The class holds no logic and no methods. The annotated fields are its whole purpose,
 * so depending on another host service means adding one more annotated field of that type here.
 */
package com.k15t.scroll.runtime.confluence;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.render.xhtml.XMLEventFactoryProvider;
import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.XmlOutputFactoryProvider;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.persistence.AnyTypeDao;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.macro.xhtml.MacroManager;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.persistence.dao.ConfluenceUserDao;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.webresource.api.assembler.PageBuilderService;

/**
 * Imports the Confluence components in one place.
 */
public class ComponentImporter {

    @ComponentImport
    private AccessModeService accessModeService;

    @ComponentImport
    private AnyTypeDao anyTypeDao;

    @ComponentImport
    private AttachmentManager attachmentManager;

    @ComponentImport
    private BandanaManager bandanaManager;

    @ComponentImport
    private BootstrapManager bootstrapManager;

    @ComponentImport
    private ConfluenceUserDao confluenceUserDao;

    @ComponentImport
    private ContentPropertyManager contentPropertyManager;

    @ComponentImport
    private EventPublisher eventPublisher;

    @ComponentImport
    private LabelManager labelManager;

    @ComponentImport
    private MacroManager macroManager;

    /**
     * ModuleFactory and the PluginAccessor below come from the Atlassian plugin framework rather
     * than from Confluence itself.
     */
    @ComponentImport
    private ModuleFactory moduleFactory;

    @ComponentImport
    private PageManager pageManager;

    @ComponentImport
    private PermissionManager permissionManager;

    @ComponentImport
    private PersonalInformationManager personalInformationManager;

    @ComponentImport
    private PluginAccessor pluginAccessor;

    @ComponentImport
    private SearchManager searchManager;

    @ComponentImport
    private SpaceManager spaceManager;

    @ComponentImport
    private UserAccessor userAccessor;

    @ComponentImport
    private XhtmlContent xhtmlContent;

    /**
     * The three imports below are Confluence's own factories for reading and writing
     * storage-format XHTML as StAX events.
     */
    @ComponentImport
    private XmlEventReaderFactory xmlEventReaderFactory;

    @ComponentImport
    private XmlOutputFactoryProvider xmlOutputFactoryProvider;

    @ComponentImport
    private XMLEventFactoryProvider xmlEventFactoryProvider;

    /**
     * ConfluenceWebResourceManager and PageBuilderService both belong to the web-resource layer,
     * one specific to Confluence and one from the generic web-resource API.
     */
    @ComponentImport
    private ConfluenceWebResourceManager confluenceWebResourceManager;

    @ComponentImport
    private PageBuilderService pageBuilderService;

    /**
     * CQLSearchService runs CQL queries through Confluence's public API package, alongside the v2
     * SearchManager imported earlier.
     */
    @ComponentImport
    private CQLSearchService cqlSearchService;

    /**
     * From here on the imports come from SAL, the shared access layer, and from the template
     * renderer, which are cross-product APIs rather than Confluence-specific ones.
     */
    @ComponentImport
    private ApplicationProperties applicationProperties;

    @ComponentImport
    private I18nResolver i18nResolver;

    @ComponentImport
    private LocaleResolver localeResolver;

    @ComponentImport
    private TransactionTemplate transactionTemplate;

    @ComponentImport
    private UserManager userManager;

    @ComponentImport
    private TemplateRenderer templateRenderer;

    @ComponentImport
    private LoginUriProvider loginUriProvider;

}
