/*
 * Holds the build-level client settings as a process-wide singleton that ClientConfig.set installs
 * and getInstance returns. Other config classes read it through getInstance, which throws a
 * RuntimeException until set has been called. The boolean helpers compare the stored codes against
 * the public constants.
 */
package fr.zenberel.modules.common.config;

public class ClientConfig {

	public static final String CUSTOMER_CITY = "CITY";
	public static final String CUSTOMER_MOUNTAIN = "MOUNTAIN";
	// Mode cartographie *UNIQUEMENT*
	public static final int MODE_SDK = 2;
	// Designe une config d'une application generee par la console (standard)
	public static final int MODE_APP = 1;
	public static final int MODE_APP_SKIPLUS = 3;
	//Units
	public static final int UNIT_MEASUREMENT_METERS = 1;
	/**
	 * Measurement and temperature codes share the values 1 and 2, so a code only has meaning
	 * together with the field it is stored in.
	 */
	public static final int UNIT_MEASUREMENT_MILES = 2;
	public static final int UNIT_TEMPERATURE_CELSIUS = 1;
	public static final int UNIT_TEMPERATURE_FAHRENHEIT = 2;
	// Zone for Resort
	public static final String SKI_RESORT_AREA_EU = "EU";
	public static final String SKI_RESORT_AREA_US = "US";
	// Instance
	private static ClientConfig instance;

	// Those settings come to develop android App
	// App Id => Nounou Id
	public final int parentAppId;
	public final int appId;
	public final String rootUrl;
	private final String customerType;
	public final int skiPlusResortId;
	private final String skiPlusResortArea;
	public final boolean languageChoice;
	private final int unitMeasurement;
	private final int unitTemperature;
	/**
	 * runMode is only compared against MODE_SDK here; MODE_APP and MODE_APP_SKIPLUS get no
	 * dedicated helper.
	 */
	private final int runMode;
	public final boolean kiosk;
	public final String buildType;

	public ClientConfig(int parentAppId, int appId, String rootUrl, String customerType, int skiPlusResortId, String skiPlusResortArea, boolean languageChoice, int unitMeasurement, int unitTemperature, int runMode, boolean kiosk, String buildType) {
		this.parentAppId = parentAppId;
		this.appId = appId;
		this.rootUrl = rootUrl;
		this.customerType = customerType;
		this.skiPlusResortId = skiPlusResortId;
		this.skiPlusResortArea = skiPlusResortArea;
		this.languageChoice = languageChoice;
		this.unitMeasurement = unitMeasurement;
		this.unitTemperature = unitTemperature;
		this.runMode = runMode;
		this.kiosk = kiosk;
		this.buildType = buildType;
	}

	/**
	 * Only the exact value 1 counts as Celsius; any other stored code, not just 2, yields false.
	 */
	public boolean isDefaultUnitTemperatureCelsius() {
		return unitTemperature == UNIT_TEMPERATURE_CELSIUS;
	}

	public boolean isDefaultUnitMeasurementMeters() {
		return unitMeasurement == UNIT_MEASUREMENT_METERS;
	}

	/**
	 * Case-insensitive, so "mountain" and "MOUNTAIN" both match.
	 */
	public boolean isCustomerTypeMountain() {
		return customerType.equalsIgnoreCase(CUSTOMER_MOUNTAIN);
	}

	public boolean isSDKMode() {
		return runMode == MODE_SDK;
	}

	/**
	 * A skiPlusResortId of exactly 0 is the only value treated as "not a resort"; negative ids
	 * return false.
	 */
	public boolean isNotResort() {
		return skiPlusResortId == 0;
	}

	public boolean isBeta() {
		// Unlike the customer-type and area checks, this comparison is case-sensitive: "beta"
		// returns false.
		return buildType.equals("BETA");
	}

	/**
	 * Replaces any previously installed instance; later getInstance calls see the new one.
	 */
	public static void set(ClientConfig config) {
		instance = config;
	}

	public static ClientConfig getInstance() {
		if (instance == null) {
			throw new RuntimeException("Client Configuration not initialized");
		}
		return instance;
	}

	public boolean isAppEU() {
		// The constant is the receiver, so a null skiPlusResortArea gives false here and in
		// isAppUS.
		return SKI_RESORT_AREA_EU.equalsIgnoreCase(skiPlusResortArea);
	}

	public boolean isAppUS() {
		return SKI_RESORT_AREA_US.equalsIgnoreCase(skiPlusResortArea);
	}
}
