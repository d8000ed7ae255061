/*
 * Fetches the weather forecast of this manager's source by handing the caller's cache strategy and
 * callback, unchanged, to one WeatherRepository that the manager creates for itself.
 */
package fr.zenberel.modules.weather.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.weather.core.model.Weather;
import fr.zenberel.modules.weather.core.rest.WeatherRepository;

import org.androidannotations.annotations.EBean;

/**
 * Weather of the source set last (one instance shared by the app).
 */
@EBean(scope = EBean.Scope.Singleton)
public class WeatherManager extends AbstractManager {

    private final WeatherRepository repository = new WeatherRepository();

    public void retrieveWeather(int cacheStrategy, ApiCache.Callback<Weather> callback) {
        // getSourceId comes from AbstractManager; the method returns nothing, so the forecast or
        // the error reaches the caller only through callback.
        repository.getWeather(getSourceId(), cacheStrategy, callback);
    }
}
