package fr.zenberel.modules.appswitch;

/**
 * BuildConfig generated from configuration for library Customisation
 */
public final class BuildConfig {
	/**
	 * Configuration for debug mode
	 */
	public static final boolean DEBUG = false;
	/**
	 * Configuration for kiosk mode
	 */
	public static final boolean KIOSK = false;
	/**
	 * Configuration for full debug mode
	 */
	public static final boolean FULL_DEBUG = false;
	/**
	 * Configuration for SELECT_LANGUAGE widget the library is displayed
	 */
	public static final boolean SELECT_LANGUAGE_ENABLED = false;
	/**
	 * Configuration for appId the library is displayed
	 */
	public static final Integer APP_ID = 6736;
	/**
	 * Configuration for parent app id
	 */
	public static final Integer PARENT_APP_ID = 0;
	/**
	 * Configuration for unitMeasurement the library is displayed
	 */
	public static final Integer UNIT_MEASUREMENT = 1;
	/**
	 * Configuration for unitTemperature the library is displayed
	 */
	public static final Integer UNIT_TEMPERATURE = UNIT_MEASUREMENT;
	/**
	 * Configuration for customer type of the cms
	 */
	public static final String CUSTOMER_TYPE = "CITY";
	/**
	 * Configuration for cmsRootUrl for the cms to aligned on
	 */
	public static final String CMS_ROOT_URL = "https://appli.portal.example/";
	/**
	 * Configuration for zenberel root url
	 */
	public static final String ZENBEREL_ROOT_URL = "https://appli.portal.example/portal/api";
	/**
	 * Configuration for CMS_BUILD
	 */
	public static final String CMS_BUILD = "LIVE";
	/**
	 * Configuration for API using context path
	 */
	public static final String API = "/api";
	/**
	 * Configuration for skiPlusRootUrlFr for FR server
	 */
	public static final String SKI_PLUS_ROOT_URL_FR = "http://apps.snow-fr.example:8080/snow-ws/ws";
	/**
	 * Configuration for skiPlusRootUrlUs for US server
	 */
	public static final String SKI_PLUS_ROOT_URL_US = "http://apps.snow-us.example:8080/snow-ws/ws";
	/**
	 * Configuration for promotionPage the library is displayed
	 */
	public static final String PROMOTION_PAGE = "/passerelles/urlscheme/index.html?appId=6736";
	/**
	 * Configuration for skiplusResortArea the library is displayed to
	 */
	public static final String SKIPLUS_RESORT_AREA = "EU";
	/**
	 * Configuration for package name of the library
	 */
	public static final String LIBRARY_PACKAGE_NAME = "fr.zenberel.modules.appswitch";
	/**
	 * Configuration for buildType of the library
	 */
	public static final String BUILD_TYPE = "release";
	/**
	 * Configuration for skiplusResortId the library is displayed
	 */
	public static final Integer SKIPLUS_RESORT_ID = PARENT_APP_ID;
	/**
	 * Configuration for summerStart ("MM-dd") the library is displayed
	 */
	public static final String SEASON_SUMMER_START = "04-02";
	/**
	 * Configuration for summerEnd ("MM-dd") the library is displayed
	 */
	public static final String SEASON_SUMMER_END = "04-02";

}
