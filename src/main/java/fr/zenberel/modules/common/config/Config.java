/*
 * Builds the app's configuration from an XML document: sources, top and bottom bars, menu,
 * dashboards, app settings, versions and UI layouts. A static map of module factories, keyed by
 * ModuleType, is shared by every Config. It decides which sources survive loading and which screen
 * opens an item. registerFactories must run before loadData, or every source is dropped, and
 * setInstance should follow loadData so the factories are initialised with its context.
 * getDataModelUi turns an item into a fragment, builder or intent, and showUi opens it from any
 * context.
 */
package fr.zenberel.modules.common.config;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.app.dashboard.ModuleDashboardFactory;
import fr.zenberel.modules.appswitch.ModuleAppSwitchFactory;
import fr.zenberel.modules.article.ModuleArticleFactory;
import fr.zenberel.modules.dynamic.ModuleDynamicFactory;
import fr.zenberel.modules.dynamictile.ModuleDynamicTileFactory;
import fr.zenberel.modules.employment.ModuleEmploymentFactory;
import fr.zenberel.modules.favourites.ModuleFavouritesFactory;
import fr.zenberel.modules.inform.ModuleInformFactory;
import fr.zenberel.modules.login.ModuleLoginFactory;
import fr.zenberel.modules.menu.ModuleMenuFactory;
import fr.zenberel.modules.newsletter.ModuleNewsletterFactory;
import fr.zenberel.modules.notifications.ModuleNotificationFactory;
import fr.zenberel.modules.settings.ModuleSettingFactory;
import fr.zenberel.modules.video.ModuleVideoFactory;
import fr.zenberel.modules.weather.ModuleWeatherFactory;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.dashboard.DashboardConfiguration;
import fr.zenberel.modules.common.dashboard.data.DashboardCustomization;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Module;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.model.item.Photo;
import fr.zenberel.modules.common.model.item.PushNotification;
import fr.zenberel.modules.common.model.item.ThirdPartyApplication;
import fr.zenberel.modules.common.model.item.Video;
import fr.zenberel.modules.common.model.item.Webcam;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.utils.EnumUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.common.widget.model.UiLayouts;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.IntentBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The app configuration, read from data_&lt;appId&gt;.xml (see loadData). The module factories are
 * registered once for the process and shared by every loaded configuration.
 */
public class Config {

    /**
     * These class names are resolved at run time by string, through
     * AbstractModuleFragment.buildInstanceOfClass or Intent.setClassName. Renaming those classes
     * therefore needs these strings changed too.
     */
    private static final String WEB_FRAGMENT = "fr.zenberel.modules.common.ui.WebViewFragment_";
    private static final String ARTICLE_FRAGMENT = "fr.zenberel.modules.article.ui.ArticleFragment_";
    private static final String IMAGES_ACTIVITY = "fr.zenberel.modules.common.ui.ImagesPagerActivity_";

    /**
     * One factory per type, kept in registration order. getDataModelUi asks the factories in this
     * order and the first non-null answer wins. Re-registering a type replaces the factory but
     * keeps its original position.
     */
    private static final Map<ModuleType, BaseModuleFactory> factories = new LinkedHashMap<>();
    /**
     * Starts as an empty, uninitialised Config until setInstance replaces it.
     */
    private static Config instance = new Config();

    /**
     * Set only at the very end of loadData, so any exception during parsing leaves it false.
     */
    private boolean initialized;
    /**
     * Holds the application context, set by loadData. setInstance skips factory initialisation
     * while this is null.
     */
    private Context context;
    private int id;
    private int productionId;
    private String appName;
    private MenuDisplayType menuDisplayType = MenuDisplayType.NONE;
    /**
     * Only sources whose module has a registered factory are kept, in file order, keyed by id. The
     * getFirstSource lookups depend on this order, and a repeated id overwrites the value while
     * keeping the first position.
     */
    private final LinkedHashMap<Long, Source> sources = new LinkedHashMap<>();
    private Source launchOnStartup;
    private Bar topBar = new Bar();
    private Bar bottomBar = new Bar();
    private Bar menu = new Bar();
    private final ArrayList<DashboardConfiguration> dashboards = new ArrayList<>();
    private AppConfig appConfig;
    private UiLayouts uiLayouts = new UiLayouts();
    /**
     * Stays null, not empty, when the file has no version element.
     */
    private List<MultiVersion> multiVersions;

    public static Config getInstance() {
        return instance;
    }

    /**
     * Makes config the current one and initialises the module factories for it.
     */
    public static void setInstance(Config config) {
        // The factories are shared, so each call re-initialises all of them for the new config. A
        // config that was never loaded has no context, and its factories are left as they were.
        instance = config;
        if (config.context != null) {
            for (BaseModuleFactory factory : factories.values()) {
                factory.initialize(config.context);
            }
        }
    }

    public static Config newInstance() {
        return new Config();
    }

    // Factories -----------------------------------------------------------------------------------

    public void registerFactories() {
        // Writes to the static map although it is an instance method, so the factories apply to
        // every Config. Calling it again replaces each factory with a fresh one of the same type.
        for (BaseModuleFactory factory : new BaseModuleFactory[]{
                new ModuleAppSwitchFactory(),
                new ModuleArticleFactory(),
                new ModuleDashboardFactory(),
                new ModuleDynamicFactory(),
                new ModuleDynamicTileFactory(),
                new ModuleEmploymentFactory(),
                new ModuleFavouritesFactory(),
                new ModuleInformFactory(),
                new ModuleLoginFactory(),
                new ModuleMenuFactory(),
                new ModuleNewsletterFactory(),
                new ModuleNotificationFactory(),
                new ModuleSettingFactory(),
                new ModuleVideoFactory(),
                new ModuleWeatherFactory()}) {
            registerFactory(factory);
        }
    }

    static void registerFactory(BaseModuleFactory factory) {
        factories.put(factory.getType(), factory);
    }

    public Iterable<BaseModuleFactory> getFactories() {
        return factories.values();
    }

    public BaseModuleFactory getModuleFactory(ModuleType type) {
        return factories.get(type);
    }

    // Loading -------------------------------------------------------------------------------------

    /**
     * Reads the configuration file:
     * <pre>
     * &lt;config id="6736" productionId="6736" name="App" menuDisplayType="SLIDE_LEFT" launchOnStartup="1"&gt;
     *   &lt;appConfig beaconSupport="false" geoPush="true" dynamicIcon="false" geoPushMessage="..."/&gt;
     *   &lt;versions&gt;&lt;version id="6736" name="..."/&gt;&lt;/versions&gt;
     *   &lt;sources&gt;
     *     &lt;source id="1" type="weather" name="..." analytics="..." authenticated="false" customizable="false"
     *             topImage="url" themeId="0" maxTiles="1"&gt;&lt;param name="renderType"&gt;WEATHER&lt;/param&gt;&lt;/source&gt;
     *   &lt;/sources&gt;
     *   &lt;topBar|bottomBar|menu&gt;&lt;icon source="1" image="url" title="..."/&gt;&lt;/...&gt;
     *   &lt;dashboards&gt;&lt;dashboard id="1" name="..." reference="home" customization="EDIT"&gt;
     *     &lt;widget id="1" source="1" tileReference="1" renderView="0" title="..."&gt;&lt;tile layout="TILE" width="6" .../&gt;&lt;/widget&gt;
     *   &lt;/dashboard&gt;&lt;/dashboards&gt;
     *   &lt;uiLayouts&gt;JSON of UiLayouts&lt;/uiLayouts&gt;
     * &lt;/config&gt;
     * </pre>
     * A text in several languages is given as child elements &lt;text lang="fr"&gt; of the element
     * named like the attribute. Sources whose module is not in the app are left out.
     */
    public void loadData(int appId, InputStream xml, Context ctx) throws Exception {
        // Keeping the application context rather than ctx stops this process-wide object from
        // holding on to an activity.
        context = ctx.getApplicationContext();
        // Shared by the tile attributes and the uiLayouts JSON. Unknown properties are ignored
        // rather than failing the load.
        ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
        Element root = document.getDocumentElement();

        // id falls back to appId, and productionId falls back to id. For example, appId 5 with
        // productionId="7" gives id 5 and productionId 7, and with no attributes both become 5.
        id = intAttr(root, "id", appId);
        productionId = intAttr(root, "productionId", id);
        appName = root.getAttribute("name");
        if (root.hasAttribute("menuDisplayType")) {
            // An unknown name makes valueOf throw IllegalArgumentException, which aborts the whole
            // load. Without the attribute the default NONE stays.
            menuDisplayType = MenuDisplayType.valueOf(root.getAttribute("menuDisplayType"));
        }

        for (Element e : children(root, "sources", "source")) {
            // A source is dropped when its type maps to no ModuleType or has no registered
            // factory. Widgets and bar icons that point to it are then treated as missing.
            ModuleType type = EnumUtils.fromKey(ModuleType.values(), e.getAttribute("type"));
            if (type == null || getModuleFactory(type) == null) {
                Logger.info("Source " + e.getAttribute("id") + " left out: no module " + e.getAttribute("type"));
                continue;
            }
            // A missing or non-numeric id throws NumberFormatException. The boolean flags are true
            // only for "true" in any letter case, and themeId and maxTiles default to 0 and 1.
            Source source = new Source(Long.parseLong(e.getAttribute("id")), type, e.getAttribute("name"),
                    e.getAttribute("analytics"), boolAttr(e, "authenticated"), boolAttr(e, "customizable"),
                    e.getAttribute("topImage"), intAttr(e, "themeId", 0), intAttr(e, "maxTiles", 1));
            // Each direct param child becomes a localized value under its name attribute, either
            // plain text or a set of text lang children.
            for (Element param : children(e, null, "param")) {
                source.putParam(param.getAttribute("name"), localized(param));
            }
            sources.put(source.getId(), source);
        }
        if (root.hasAttribute("launchOnStartup")) {
            // Resolved only after all sources are read. An id that names a dropped or unknown
            // source leaves launchOnStartup null.
            launchOnStartup = getSource(Long.parseLong(root.getAttribute("launchOnStartup")));
        }

        // Bars are read after the sources because their icons look sources up by id. A missing
        // container element gives an empty bar.
        topBar = readBar(root, "topBar");
        bottomBar = readBar(root, "bottomBar");
        menu = readBar(root, "menu");

        for (Element e : children(root, "dashboards", "dashboard")) {
            DashboardConfiguration dashboard = new DashboardConfiguration(intAttr(e, "id", 0), e.getAttribute("name"),
                    e.getAttribute("reference"), DashboardCustomization.valueOf(attr(e, "customization", "OFF")));
            for (Element w : children(e, null, "widget")) {
                // Unlike bar icons, a widget whose source is missing is skipped entirely rather
                // than kept as a gap.
                Source source = getSource(Long.parseLong(w.getAttribute("source")));
                if (source == null) {
                    continue;
                }
                Element tile = first(w, "tile");
                // Every tile attribute string is mapped onto the TileView property of the same
                // name, and unknown ones are ignored. Without a tile element, an empty map yields
                // a TileView with its defaults.
                TileView tileView = mapper.convertValue(tile == null ? new HashMap<>() : attributes(tile), TileView.class);
                // name and title default to the source name, itemId and categoryId default to
                // null, tileReference defaults to 0, and visible and showOnDashboard default to
                // true.
                dashboard.getWidgetHolders().add(new WidgetHolder(intAttr(w, "id", 0), attr(w, "name", source.getName()), source,
                        intAttr(w, "renderView", 0), tileView, attr(w, "title", source.getName()), w.getAttribute("subTitle"),
                        attr(w, "itemId", null), attr(w, "categoryId", null), Long.parseLong(attr(w, "tileReference", "0")),
                        Boolean.parseBoolean(attr(w, "visible", "true")), Boolean.parseBoolean(attr(w, "showOnDashboard", "true"))));
            }
            dashboards.add(dashboard);
        }

        Element app = first(root, "appConfig");
        if (app != null) {
            // appConfig stays null when the file has no appConfig element. geoPushMessage may be
            // an attribute or a child element with text lang children.
            appConfig = new AppConfig(boolAttr(app, "beaconSupport"), boolAttr(app, "geoPush"), boolAttr(app, "dynamicIcon"),
                    localized(app, "geoPushMessage"));
        }

        List<Element> versions = children(root, "versions", "version");
        if (!versions.isEmpty()) {
            multiVersions = new ArrayList<>();
            for (Element e : versions) {
                multiVersions.add(new MultiVersion(intAttr(e, "id", 0), e.getAttribute("name")));
            }
        }

        Element layouts = first(root, "uiLayouts");
        if (layouts != null) {
            // The element's text is parsed as UiLayouts JSON. Without the element, the default
            // instance is kept.
            uiLayouts = mapper.readValue(layouts.getTextContent(), UiLayouts.class);
        }
        // init runs on whichever UiLayouts is in place, parsed or default, so getUiLayouts always
        // returns an initialised object after a successful load.
        uiLayouts.init(ctx.getResources());
        initialized = true;
    }

    private Bar readBar(Element root, String name) {
        Bar bar = new Bar();
        // Icons keep their file order. A null entry holds the place of an icon whose source was
        // dropped, so later icons keep their index.
        for (Element e : children(root, name, "icon")) {
            Source source = getSource(Long.parseLong(e.getAttribute("source")));
            // An icon of a module missing from the app stays as a gap
            bar.icons.add(source == null ? null : new BarIcon(source, new ImageConfig(e.getAttribute("image")), localized(e, "title")));
        }
        return bar;
    }

    /**
     * Returns only direct children with this node name, so a nested element of the same name is
     * not matched. With container null, the parent's own children are searched. Only the first
     * container element is used, and a missing container gives an empty list.
     */
    private static List<Element> children(Element parent, String container, String name) {
        List<Element> result = new ArrayList<>();
        Element holder = container == null ? parent : first(parent, container);
        if (holder != null) {
            NodeList nodes = holder.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) instanceof Element && name.equals(nodes.item(i).getNodeName())) {
                    result.add((Element) nodes.item(i));
                }
            }
        }
        return result;
    }

    /**
     * Returns the first direct child element with this name, in document order, or null when there
     * is none.
     */
    private static Element first(Element parent, String name) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && name.equals(nodes.item(i).getNodeName())) {
                return (Element) nodes.item(i);
            }
        }
        return null;
    }

    /**
     * Copies every attribute as a name-to-string map. This is the input for the Jackson conversion
     * to TileView.
     */
    private static Map<String, String> attributes(Element e) {
        Map<String, String> map = new HashMap<>();
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node node = attributes.item(i);
            map.put(node.getNodeName(), node.getNodeValue());
        }
        return map;
    }

    private static String attr(Element e, String name, String defaultValue) {
        return e.hasAttribute(name) ? e.getAttribute(name) : defaultValue;
    }

    private static int intAttr(Element e, String name, int defaultValue) {
        // An absent attribute gives the default, while a present but non-integer value throws
        // NumberFormatException.
        return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name)) : defaultValue;
    }

    private static boolean boolAttr(Element e, String name) {
        return Boolean.parseBoolean(e.getAttribute(name));
    }

    /**
     * The attribute name of e, else its child element name (see localized(Element)); null if none.
     */
    private static LocalizedString localized(Element e, String name) {
        // An attribute wins over a child element. For example, title="Home" gives one plain
        // string, while a title child with text lang="fr" and text lang="en" children gives one
        // value per language.
        if (e.hasAttribute(name)) {
            return new LocalizedString(e.getAttribute(name));
        }
        Element child = first(e, name);
        return child == null ? null : localized(child);
    }

    /**
     * The &lt;text lang="xx"&gt; children of e, else its text.
     */
    private static LocalizedString localized(Element e) {
        List<Element> texts = children(e, null, "text");
        if (texts.isEmpty()) {
            // A plain element without text children becomes one unlabelled string, with
            // surrounding whitespace trimmed.
            return new LocalizedString(e.getTextContent().trim());
        }
        LocalizedString localizedString = new LocalizedString();
        for (Element text : texts) {
            // Each text child adds one language, keyed by its lang attribute, with trimmed
            // content.
            localizedString.put(text.getAttribute("lang"), text.getTextContent().trim());
        }
        return localizedString;
    }

    // Content -------------------------------------------------------------------------------------

    public boolean isInitialized() {
        return initialized;
    }

    public int getId() {
        return id;
    }

    /**
     * The id of the configuration to show instead of this one; the same id when this is it.
     */
    public int getProductionId() {
        return productionId;
    }

    public String getAppName() {
        return appName;
    }

    public MenuDisplayType getMenuDisplayType() {
        return menuDisplayType;
    }

    public Bar getTopBar() {
        return topBar;
    }

    public Bar getBottomBar() {
        return bottomBar;
    }

    /**
     * The entries of the sliding menu.
     */
    public Bar getMenu() {
        return menu;
    }

    public Source getLaunchOnStartup() {
        return launchOnStartup;
    }

    public ArrayList<DashboardConfiguration> getDashboards() {
        return dashboards;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public UiLayouts getUiLayouts() {
        return uiLayouts;
    }

    public List<MultiVersion> getMultiVersions() {
        return multiVersions;
    }

    public Source getSource(long id) {
        return sources.get(id);
    }

    public Source getFirstSourceForKey(ModuleType type) {
        // Returns the first match in file order, which is why sources is kept as a LinkedHashMap.
        for (Source source : sources.values()) {
            if (source.getType() == type) {
                return source;
            }
        }
        return null;
    }

    /**
     * The first source whose factory implements moduleInterface (e.g. LoginInterface).
     */
    public Source getFirstSourceWithInterface(Class<?> moduleInterface) {
        for (Source source : sources.values()) {
            // Matches on the factory instance, so a source counts when its factory implements the
            // interface or extends the class.
            if (moduleInterface.isInstance(source.getFactory())) {
                return source;
            }
        }
        return null;
    }

    public Source getSourceWithAnalytics(String analytics) {
        for (Source source : sources.values()) {
            if (StringUtils.equals(analytics, source.getAnalytics())) {
                return source;
            }
        }
        return null;
    }

    /**
     * Whether the configuration has a module of this type.
     */
    public boolean isModuleAvailable(ModuleType type) {
        // True as soon as any kept source has this type, even if no bar, menu, dashboard or start
        // setting leads to it.
        return getFirstSourceForKey(type) != null;
    }

    /**
     * Whether a module of this type can be opened: from a bar, the menu, a dashboard or at start.
     */
    public boolean isModuleUsed(ModuleType type) {
        // Bar.contains skips the null gap entries, so dropped sources never match.
        if (topBar.contains(type) || bottomBar.contains(type) || menu.contains(type)
                || (launchOnStartup != null && launchOnStartup.getType() == type)) {
            return true;
        }
        for (DashboardConfiguration dashboard : dashboards) {
            for (WidgetHolder holder : dashboard.getWidgetHolders()) {
                if (holder.getSource().getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    // Screens -------------------------------------------------------------------------------------

    /**
     * The screen that shows item (a fragment, a fragment builder or an intent, see showUi); a
     * module factory may claim the item first. Null when nothing shows it.
     */
    public Object getDataModelUi(Context context, BaseItem item, Action action) {
        if (item == null) {
            return null;
        }
        // An App item carrying this config's own id stands for this app, and resolves to whatever
        // its start item resolves to.
        if (item instanceof App && item.getId() == id) {
            return getDataModelUi(context, ((App) item).getStartItem(), action);
        }
        // Factories get the first chance at every item, in registration order. The type checks
        // below run only when none of them returns a screen.
        for (BaseModuleFactory factory : factories.values()) {
            Object ui = factory.startModule(context, item, action);
            if (ui != null) {
                return ui;
            }
        }
        if (item instanceof Module) {
            Source source = getSource(item.getId());
            // For a Module, the item id is a source id. It resolves to null when that source was
            // dropped or never configured.
            return source == null ? null : source.getFactory().getFragmentBuilder(context, source);
        }
        if (item instanceof PushNotification) {
            // A push notification always opens the first notifications source, or nothing when the
            // app has none.
            Source source = getFirstSourceForKey(ModuleType.NOTIFICATIONS);
            return source == null ? null : source.getFactory().getFragmentBuilder(context, source);
        }
        if (item instanceof Network) {
            Network network = (Network) item;
            // An external link opens in another app through ACTION_VIEW. Otherwise it opens in the
            // in-app web page screen, titled with the network name.
            if (network.isOpenOutApp()) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse(network.getUrl()));
            }
            return getWeb(network.getName(), network.getUrl());
        }
        if (item instanceof Article) {
            Bundle args = new Bundle();
            args.putSerializable("article", item);
            args.putString("importId", ((Article) item).getImportId());
            return AbstractModuleFragment.buildInstanceOfClass(ARTICLE_FRAGMENT, args);
        }
        if (item instanceof Webcam) {
            Webcam webcam = (Webcam) item;
            // Webcams and videos open only when they have a URL, and then in the in-app web
            // screen.
            return StringUtils.hasLength(webcam.getUrl()) ? getWeb(webcam.getName(), webcam.getUrl()) : null;
        }
        if (item instanceof Video) {
            Video video = (Video) item;
            return StringUtils.hasLength(video.getUrl()) ? getWeb(video.getName(), video.getUrl()) : null;
        }
        if (item instanceof Photo) {
            // The single photo is passed as a one-element list, the form the images screen
            // receives its urls in.
            ArrayList<String> urls = new ArrayList<>();
            urls.add(item.getImageURL());
            return new Intent().setClassName(context, IMAGES_ACTIVITY).putExtra("urls", urls);
        }
        if (item instanceof ThirdPartyApplication) {
            String packageName = ((ThirdPartyApplication) item).getAndroidPackageName();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // Opens the installed app when the package manager has a launch intent for it.
            // Otherwise it points to the store page for that package.
            return launch != null ? launch : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        return null;
    }

    /**
     * The in-app web page screen for url.
     */
    public static Object getWeb(String title, String url) {
        // The title goes under moduleTitleArg, the same argument key that show overrides when a
        // title is given.
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("moduleTitleArg", title);
        return AbstractModuleFragment.buildInstanceOfClass(WEB_FRAGMENT, args);
    }

    public static void showUi(Context context, Object ui) {
        showUi(context, ui, null);
    }

    /**
     * Opens ui: a fragment or fragment builder in the hosting activity, an intent or intent
     * builder as an activity. Null does nothing.
     *
     * @param title the screen title, null to keep the screen's own
     */
    public static void showUi(Context context, Object ui, String title) {
        Context base = context;
        // Walks down the wrapper chain until it reaches a ModuleFragmentListener. For example, a
        // ContextThemeWrapper around the host activity unwraps to the activity. If none is found,
        // intents still open but fragments are silently ignored.
        while (!(base instanceof ModuleFragmentListener) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        show(context, base instanceof ModuleFragmentListener ? (ModuleFragmentListener) base : null, ui, title);
    }

    public static void showUi(ModuleFragmentListener listener, Object ui) {
        // The listener must also be a Context, or this cast throws ClassCastException.
        show((Context) listener, listener, ui, null);
    }

    private static void show(Context context, ModuleFragmentListener listener, Object ui, String title) {
        if (ui instanceof IntentBuilder) {
            // An intent builder is turned into its intent first, so it takes the same path as a
            // plain Intent.
            ui = ((IntentBuilder<?>) ui).get();
        }
        if (ui instanceof Intent) {
            Intent intent = (Intent) ui;
            if (!(context instanceof Activity)) {
                // Android requires a new task when an activity is started from a context that is
                // not an activity, such as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        if (ui instanceof FragmentBuilder) {
            FragmentBuilder<?, ?> builder = (FragmentBuilder<?, ?>) ui;
            if (title != null) {
                // The title is set before build, so the built fragment receives it. An already
                // built fragment gets it only when it has an arguments bundle.
                builder.arg("moduleTitleArg", title);
            }
            ui = builder.build();
        } else if (ui instanceof AbstractModuleFragment && title != null && ((AbstractModuleFragment) ui).getArguments() != null) {
            ((AbstractModuleFragment) ui).getArguments().putString("moduleTitleArg", title);
        }
        if (ui instanceof AbstractModuleFragment && listener != null) {
            // Only module fragments are opened, and only when a listener was found. Any other
            // object falls through and nothing happens.
            listener.openFragment((AbstractModuleFragment) ui);
        }
    }

    // Nested types --------------------------------------------------------------------------------

    /**
     * A row of module icons (top bar, bottom bar, menu); an icon may be null where its module is
     * missing from the app.
     */
    public static class Bar {
        /**
         * May contain null entries for icons whose source was dropped, so callers of getIcon must
         * handle null.
         */
        private final ArrayList<BarIcon> icons = new ArrayList<>();

        public boolean isEmpty() {
            return icons.isEmpty();
        }

        public int getIconNumber() {
            return icons.size();
        }

        public BarIcon getIcon(int index) {
            return icons.get(index);
        }

        public boolean contains(ModuleType type) {
            for (BarIcon icon : icons) {
                // These checks skip null gaps. They match on the source's type or id, not on the
                // icon itself.
                if (icon != null && icon.getSource().getType() == type) {
                    return true;
                }
            }
            return false;
        }

        public boolean contains(long sourceId) {
            for (BarIcon icon : icons) {
                if (icon != null && icon.getSource().getId() == sourceId) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class BarIcon {
        /**
         * The icon image, built from the image attribute of the icon element.
         */
        public final ImageConfig icon;
        private final Source source;
        private final LocalizedString title;

        BarIcon(Source source, ImageConfig icon, LocalizedString title) {
            this.source = source;
            this.icon = icon;
            this.title = title;
        }

        public Source getSource() {
            return source;
        }

        public LocalizedString getTitle() {
            return title;
        }
    }

    /**
     * An app version the user saw (stored by SettingsManager).
     */
    public static class AppVersion implements Serializable {
        public AppVersion() {
        }
    }

    /**
     * A version of the app the user can switch to in the settings.
     */
    public static class MultiVersion {
        private final int id;
        private final String name;

        /**
         * The id and name come from a version element. A missing id becomes 0.
         */
        MultiVersion(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
