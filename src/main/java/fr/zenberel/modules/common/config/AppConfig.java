/*
 * Holds the feature flags and geo-push message for an application. Beacon and geo-push support are
 * suppressed whenever the global ClientConfig is in kiosk mode, so ClientConfig.set must run
 * before those getters are called.
 */
package fr.zenberel.modules.common.config;

import fr.zenberel.modules.common.LocalizedString;

public class AppConfig {

	private final boolean beaconSupport;
	private final boolean geoPush;
	private final boolean dynamicIcon;
	private final LocalizedString geoPushMessage;

	/**
	 * Package-private, so only code in the config package builds instances; every field is final
	 * after this.
	 */
	AppConfig(boolean beaconSupport, boolean geoPush, boolean dynamicIcon, LocalizedString geoPushMessage) {
		this.beaconSupport = beaconSupport;
		this.geoPush = geoPush;
		this.dynamicIcon = dynamicIcon;
		this.geoPushMessage = geoPushMessage;
	}

	public boolean isBeaconSupport() {
		// The kiosk check runs on each call, reading the current ClientConfig instance rather than
		// a value captured at construction.
		return beaconSupport && !ClientConfig.getInstance().kiosk;
	}

	public boolean isGeoPushSupport() {
		return geoPush && !ClientConfig.getInstance().kiosk;
	}

	public boolean isDynamicIcon() {
		return dynamicIcon;
	}

	public LocalizedString getGeoPushMessage() {
		return geoPushMessage;
	}

}
