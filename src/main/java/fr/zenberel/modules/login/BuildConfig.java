package fr.zenberel.modules.login;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean FULL_DEBUG = false;
  public static final boolean KIOSK = false;
  public static final String BUILD_TYPE = "release";
  public static final Integer APP_ID = 6736;
  public static final Integer PARENT_APP_ID = 0;
  public static final Integer SKIPLUS_RESORT_ID = 0;
  public static final boolean SELECT_LANGUAGE_ENABLED = false;
  public static final String API = "/api";
  public static final String CMS_BUILD = "LIVE";
  public static final String CMS_ROOT_URL = "https://cms.example/";
  public static final String CUSTOMER_TYPE = "CITY";
  public static final String ZENBEREL_ROOT_URL = "https://cms.example/provider/api";
  public static final String PROMOTION_PAGE = "/passerelles/urlscheme/index.html?appId=6736";
  public static final String SEASON_SUMMER_END = "04-02";
  public static final String SEASON_SUMMER_START = "04-02";
  public static final String SKIPLUS_RESORT_AREA = "EU";
  public static final String SKI_PLUS_ROOT_URL_FR = "http://snow-fr.example:8080/snow-ws/ws";
  public static final String SKI_PLUS_ROOT_URL_US = "http://snow-us.example:8080/snow-ws/ws";
  public static final Integer UNIT_MEASUREMENT = 1;
  public static final Integer UNIT_TEMPERATURE = 1;
  public static final String LIBRARY_PACKAGE_NAME = "fr.zenberel.modules.login";
}
