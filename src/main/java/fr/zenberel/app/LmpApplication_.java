/*
 * Sets up the application object. onCreate records it as the instance that getInstance returns,
 * and init_ fills the settings and location managers from their factories.
 */
package fr.zenberel.app;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.location.LocationManager_;

public final class LmpApplication_ extends LmpApplication {
  private static LmpApplication INSTANCE_;

  /**
   * Returns null until onCreate has run.
   */
  public static LmpApplication getInstance() {
    return INSTANCE_;
  }

  @Override
  public void onCreate() {
    INSTANCE_ = this;
    // Beans are injected before LmpApplication.onCreate, which uses them.
    init_();
    super.onCreate();
  }

  private void init_() {
    settingsManager = SettingsManager_.getInstance_(this);
    locationManager = LocationManager_.getInstance_(this);
  }
}
