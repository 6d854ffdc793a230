// Stand-in host for Confluence (stubs/, no part of the app): loads the plugins named by a setting, puts the host's
// services and the plugins' Spring components in one Spring context, creates their modules through the registered
// module types, and serves REST, servlets and actions with Jetty and Jersey on 127.0.0.1.
package standin.confluence;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.render.xhtml.XMLEventFactoryProvider;
import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.XmlOutputFactoryProvider;
import com.atlassian.confluence.content.render.xhtml.transformers.Transformer;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.confluence.security.PermissionHelper;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.osgi.external.SingleModuleDescriptorFactory;
import com.atlassian.plugin.spring.scanner.annotation.export.ModuleType;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.ws.rs.ext.Provider;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.stereotype.Component;

public class StandInHost {

    private static final Logger logger = LoggerFactory.getLogger(StandInHost.class);

    private final Properties settings;
    /**
     * One Spring context holds the host's services and every plugin's components, so beans of
     * different plugins can see each other; Confluence keeps each plugin in its own OSGi bundle
     * and Spring context.
     */
    private final GenericApplicationContext context = new GenericApplicationContext();
    private final PluginAccessor pluginAccessor = new PluginAccessor();
    private final XhtmlContent xhtmlContent = new XhtmlContent();
    private final Properties texts = new Properties();
    private final Map<Plugin, Element> descriptors = new LinkedHashMap<>();
    private final Map<Plugin, File> pluginRoots = new LinkedHashMap<>();
    final List<Element> webItems = new ArrayList<>();
    final Map<String, Element> actions = new LinkedHashMap<>();
    final HostData data;
    private Server server;
    private String baseUrl;

    /**
     * Settings (system properties of the same names for the main class): standin.port (1990), standin.context
     * (/confluence), standin.buildNumber (8703), standin.readOnly (false), standin.data (standin/data.xml) and
     * standin.plugins, the plugin descriptors to load (atlassian-plugin.xml,sample-app/atlassian-plugin.xml).
     */
    public StandInHost(Properties settings) throws Exception {
        this.settings = settings;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(setting("standin.data", "standin/data.xml"))) {
            this.data = HostData.load(in);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInHost host = new StandInHost(System.getProperties());
        host.start();
        System.out.println("Stand-in Confluence serves " + host.getBaseUrl());
        host.server.join();
    }

    String setting(String key, String defaultValue) {
        return settings.getProperty(key, defaultValue);
    }

    public String getContextPath() {
        return setting("standin.context", "/confluence");
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    public PluginAccessor getPluginAccessor() {
        return pluginAccessor;
    }

    public void start() throws Exception {
        registerHostServices();
        for (String path : setting("standin.plugins", "atlassian-plugin.xml,sample-app/atlassian-plugin.xml").split(",")) {
            for (URL url : Collections.list(getClass().getClassLoader().getResources(path.trim()))) {
                readPlugin(url, path.trim());
            }
        }
        // All plugins share one Properties object, so a key defined by two plugins takes the text
        // of the plugin read last.
        context.getBeanFactory().registerSingleton("i18nResolver", new I18nResolver(texts));
        context.refresh();
        context.getBeansOfType(Transformer.class).values().forEach(xhtmlContent::registerTransformer);
        descriptors.forEach(this::loadModules);
        startServer();
    }

    public void stop() throws Exception {
        server.stop();
        context.close();
    }

    private void registerHostServices() {
        String contextPath = getContextPath();
        AccessModeService accessModeService = new AccessModeService(Boolean.parseBoolean(setting("standin.readOnly", "false")));
        PermissionManager permissionManager = new PermissionManager();
        AnnotationConfigUtils.registerAnnotationConfigProcessors(context);
        // ApplicationProperties also gets the context path as its base URL, so even
        // UrlMode.ABSOLUTE yields a relative path such as /confluence, whereas SAL returns the
        // full URL with scheme and host.
        Object[] services = {accessModeService, permissionManager, new PermissionHelper(permissionManager), pluginAccessor, xhtmlContent,
                new BandanaManager(accessModeService), new SpaceManager(data.spaces), new PageManager(data.contents),
                new AttachmentManager(), new UserAccessor(data.users), new BootstrapManager(contextPath),
                new ApplicationProperties(setting("standin.buildNumber", "8703"), contextPath, contextPath), new LoginUriProvider(contextPath),
                new LocaleResolver(), new TransactionTemplate(), new UserManager(), new EventPublisher(),
                new CQLSearchService(data.contents.values(), permissionManager), new XmlEventReaderFactory(), new XmlOutputFactoryProvider(),
                new XMLEventFactoryProvider(), new ConfluenceWebResourceManager()};
        for (Object service : services) {
            context.getBeanFactory().registerSingleton(service.getClass().getName(), service);
        }
        context.getBeanFactory().registerSingleton("hostContainer", (HostContainer) this::create);
        context.getBeanFactory().registerSingleton("moduleFactory", new ModuleFactory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T createModule(String className, AbstractModuleDescriptor<T> descriptor) {
                return (T) create(loadClass(className));
            }
        });
    }

    <T> T create(Class<T> type) {
        return context.getAutowireCapableBeanFactory().createBean(type);
    }

    /**
     * Fills the @Autowired fields of an object the caller created, as the app does with its transformers.
     */
    public void autowire(Object bean) {
        context.getAutowireCapableBeanFactory().autowireBean(bean);
    }

    private void readPlugin(URL url, String path) throws Exception {
        Element root = new SAXReader().read(url).getRootElement();
        Plugin plugin = new Plugin(root.attributeValue("key"), root.attributeValue("name"));
        pluginAccessor.addPlugin(plugin);
        descriptors.put(plugin, root);
        for (Element resource : root.elements("resource")) {
            if ("i18n".equals(resource.attributeValue("type"))) {
                try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource.attributeValue("location").replace('.', '/') + ".properties")) {
                    texts.load(in);
                }
            }
        }
        // Classes are scanned only for plugins read from a directory on disk; a descriptor found
        // inside a jar registers no components here.
        if ("file".equals(url.getProtocol())) {
            File rootDir = new File(url.toURI()).getParentFile();
            for (int i = path.split("/").length - 1; i > 0; i--) {
                rootDir = rootDir.getParentFile();
            }
            pluginRoots.put(plugin, rootDir);
            for (Class<?> type : pluginClasses(rootDir)) {
                if (type.isAnnotationPresent(Component.class)) {
                    context.registerBean(type);
                }
            }
        }
        logger.info("Read plugin {} from {}", plugin.getKey(), url);
    }

    private List<Class<?>> pluginClasses(File rootDir) throws Exception {
        Path rootPath = rootDir.toPath();
        try (Stream<Path> files = Files.walk(rootPath)) {
            return files.map(p -> rootPath.relativize(p).toString()).filter(p -> p.endsWith(".class") && !p.contains("$"))
                    .map(p -> loadClass(p.substring(0, p.length() - 6).replace(File.separatorChar, '.')))
                    .collect(Collectors.toList());
        }
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name, false, StandInHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new PluginParseException("Class not found: " + name);
        }
    }

    private void loadModules(Plugin plugin, Element root) {
        Map<String, SingleModuleDescriptorFactory<?>> moduleTypes = new LinkedHashMap<>();
        context.getBeansWithAnnotation(ModuleType.class).values().forEach(f -> moduleTypes.put(
                ((SingleModuleDescriptorFactory<?>) f).getType(), (SingleModuleDescriptorFactory<?>) f));
        for (Element module : root.elements()) {
            switch (module.getName()) {
                case "xhtml-macro":
                    // Macros are created directly from their class and registered by name, not
                    // through a module descriptor.
                    xhtmlContent.registerMacro(module.attributeValue("name"), (Macro) create(loadClass(module.attributeValue("class"))));
                    break;
                case "web-item":
                    webItems.add(module);
                    break;
                case "xwork":
                    module.elements("package").forEach(p -> p.elements("action").forEach(action ->
                            actions.put(p.attributeValue("namespace") + "/" + action.attributeValue("name") + ".action", action)));
                    break;
                // A module whose element name matches no module type declared by a @ModuleType
                // component in the context is skipped without a log entry.
                default:
                    if (moduleTypes.containsKey(module.getName())) {
                        addModuleDescriptor(plugin, module, moduleTypes.get(module.getName()));
                    }
            }
        }
    }

    /**
     * Creates the descriptor of a module through its module type; a module that fails to parse is not loaded.
     *
     * @return the loaded descriptor, or null
     */
    public AbstractModuleDescriptor<?> addModuleDescriptor(Plugin plugin, Element module, SingleModuleDescriptorFactory<?> moduleType) {
        AbstractModuleDescriptor<?> descriptor = moduleType.getModuleDescriptor(module.getName());
        try {
            descriptor.init(plugin, module);
        } catch (PluginParseException e) {
            logger.error("Module {} of plugin {} not loaded: {}", module.attributeValue("key"), plugin.getKey(), e.getMessage());
            return null;
        }
        pluginAccessor.addModuleDescriptor(descriptor);
        return descriptor;
    }

    private void startServer() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // The server listens only on the loopback address, so the host is reachable from the same
        // machine alone.
        connector.setHost("127.0.0.1");
        connector.setPort(Integer.parseInt(setting("standin.port", "1990")));
        server.addConnector(connector);

        ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath(getContextPath());
        handler.addFilter(new FilterHolder(new HostFilter(new UserAccessor(data.users))), "/*", EnumSet.of(DispatcherType.REQUEST));
        handler.addServlet(new ServletHolder(new ActionServlet(this)), "*.action");
        descriptors.forEach((plugin, root) -> {
            for (Element rest : root.elements("rest")) {
                handler.addServlet(new ServletHolder(new ServletContainer(restConfig(plugin))),
                        "/rest" + rest.attributeValue("path") + "/" + rest.attributeValue("version") + "/*");
            }
            for (Element servlet : root.elements("servlet")) {
                ServletHolder holder = new ServletHolder((HttpServlet) create(loadClass(servlet.attributeValue("class"))));
                servlet.elements("init-param").forEach(p -> holder.setInitParameter(p.elementText("param-name"), p.elementText("param-value")));
                handler.addServlet(holder, "/plugins/servlet" + servlet.elementText("url-pattern"));
            }
        });
        server.setHandler(handler);
        server.start();
        baseUrl = "http://127.0.0.1:" + connector.getLocalPort() + getContextPath();
    }

    private DefaultResourceConfig restConfig(Plugin plugin) {
        DefaultResourceConfig config = new DefaultResourceConfig();
        config.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
        try {
            for (Class<?> type : pluginClasses(pluginRoots.get(plugin))) {
                if (type.isAnnotationPresent(javax.ws.rs.Path.class) || type.isAnnotationPresent(Provider.class)) {
                    // Each @Path and @Provider class of the plugin is created once for each rest
                    // element and shared by all requests, whereas Jersey makes a new instance per
                    // request for resources registered as classes.
                    config.getSingletons().add(create(type));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return config;
    }
}
