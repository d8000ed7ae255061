package fr.zenberel.components.pdf;

/**
 * Class used to configure the application for the current build.
 */
public final class BuildConfig {

    public static final String BUILD_TYPE = "release";

    /**
     * debug mode
     */
    public static final boolean DEBUG = false;

    /**
     * Customer type
     */
    public static final String CUSTOMER_TYPE = "CITY";
    /**
     * application identifier
     */
    public static final Integer APP_ID = 6736;

    /**
     * parent application identifier
     */
    public static final Integer PARENT_APP_ID = 0;

    /**
     *  display kiosk mode
     */
    public static final boolean KIOSK = false;

    /**
     * Season start
     */
    public static final String SEASON_SUMMER_START = "04-02";

    /**
     * Season end
     */
    public static final String SEASON_SUMMER_END = "04-02";

    /**
     * If select language mode is enabled on the application
     */
    public static final boolean SELECT_LANGUAGE_ENABLED = false;

    /**
     * CMS root url
     */
    public final static String CMS_ROOT_URL = "https://cms.example/";

    /**
     * CMS build
     */
    public final static String CMS_BUILD = "LIVE";

    /**
     * full debug mode
     */
    public final static boolean FULL_DEBUG = false;

    /**
     * root url for the provider module
     */
    public final static String ZENBEREL_ROOT_URL = "https://cms.example/provider/api";

    /**
     * API path
     */
    public static final String API = "/api";

    /**
     * promotion page
     */
    public static final String PROMOTION_PAGE = "/passerelles/urlscheme/index.html?appId=6736";


    /**
     * resort area
     */
    public static final String SKIPLUS_RESORT_AREA = "EU";

    /**
     * resort identifier
     */
    public static final Integer SKIPLUS_RESORT_ID = PARENT_APP_ID;

    /**
     * root url for french resorts
     */
    public static final String SKI_PLUS_ROOT_URL_FR = "http://apps.snowinfo-fr.example:8080/snowinfo-ws/ws";

    /**
     * root url for US resorts
     */
    public static final String SKI_PLUS_ROOT_URL_US = "http://apps.snowinfo-us.example:8080/snowinfo-ws/ws";

    /*
     * Preferences
     */
    public static final Integer UNIT_MEASUREMENT = 1;
    public static final Integer UNIT_TEMPERATURE = UNIT_MEASUREMENT;

    /**
     * library package name
     */
    public static final String LIBRARY_PACKAGE_NAME = "fr.zenberel.components.pdf";
}
