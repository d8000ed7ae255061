/*
 * Shows one day's weather in a dashboard widget: a condition icon and text, air quality icon and
 * text, and rounded temperatures. initContent turns loading on, points the weather manager at the
 * widget's source and requests weather with CACHE_THEN_ASYNC, passing this view as callback. Both
 * callbacks turn loading off; only onDataRetrieved calls setWeather, which reads the first
 * forecast day and its DAY period and fills whichever views are non-null, with fallbacks when data
 * is absent.
 */
package fr.zenberel.modules.weather.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.widget.CustomWidgetView;
import fr.zenberel.modules.weather.R;
import fr.zenberel.modules.weather.core.WeatherManager;
import fr.zenberel.modules.weather.core.WeatherManager_;
import fr.zenberel.modules.weather.core.model.AirQuality;
import fr.zenberel.modules.weather.core.model.Day;
import fr.zenberel.modules.weather.core.model.DisplayType;
import fr.zenberel.modules.weather.core.model.Period;
import fr.zenberel.modules.weather.core.model.PeriodType;
import fr.zenberel.modules.weather.core.model.Weather;

import java.util.List;

import org.joda.time.DateTime;

public class WeatherWidgetView extends CustomWidgetView implements ApiCache.Callback<Weather> {
    /**
     * Obtained in the constructor via WeatherManager_.getInstance_ with the item view's context.
     */
    private final WeatherManager weatherManager;

    /**
     * setWeather null-checks each view and skips unset ones, so a layout may hold only some of
     * them.
     */
    private ImageView weatherIcon;
    private TextView weatherText;
    private ImageView airQualityIcon;
    private TextView airQualityText;
    private TextView minTemperature;
    private TextView maxTemperature;
    private TextView maxMinTemperature;

    public WeatherWidgetView(final ViewGroup parent, final DisplayType displayType) {
        super(parent);

        // The enum constant's name is passed as a string, so renaming a DisplayType constant
        // changes the layout requested.
        configureLayout(displayType.name());
        weatherManager = WeatherManager_.getInstance_(itemView.getContext());
    }

    @Override
    protected void initContent() {
        super.initContent();
        // Switched on before the request and off again in both onDataRetrieved and
        // onDataNotRetrieved.
        setLoadingState(true);

        // The source id is set on the manager before retrieveWeather is called.
        weatherManager.setSourceId(widgetHolder.getSource().getId());
        weatherManager.retrieveWeather(CacheStrategy.CACHE_THEN_ASYNC, this);
    }

    public void setWeather(final Weather weather) {
        // All view changes run inside a Runnable handed to runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Day> forecasts = weather.getForecasts();

                AirQuality forecastAirQuality = null;
                Day forecastDay = null;
                Period forecastPeriod = null;

                // Only the first forecast is used; an empty list, a null first day or no DAY
                // period leaves the matching locals null, which selects the fallbacks below.
                if (CollectionUtils.hasItems(forecasts)) {
                    forecastDay = forecasts.get(0);

                    if (forecastDay != null) {
                        forecastAirQuality = forecastDay.getAirQualityIndicator();
                        forecastPeriod = forecastDay.getPeriod(PeriodType.DAY);
                    }
                }

                // Without a DAY period the icon falls back to lp_weather_icon_02 rather than being
                // hidden, while the text view is hidden.
                if (weatherIcon != null) {
                    weatherIcon
                            .setImageResource(forecastPeriod == null ? R.drawable.lp_weather_icon_02 : forecastPeriod
                                    .getIcon(weatherIcon.getContext()));
                }

                if (weatherText != null) {
                    if (forecastPeriod == null) {
                        weatherText.setVisibility(View.GONE);
                    } else {
                        weatherText.setText(forecastPeriod.getWeatherDesc(weatherText.getContext()));
                        weatherText.setVisibility(View.VISIBLE);
                    }
                }

                // Missing air quality shows lp_weather_earth and hides the text.
                if (airQualityIcon != null) {
                    if (forecastAirQuality == null) {
                        airQualityIcon.setImageResource(R.drawable.lp_weather_earth);
                    } else {
                        airQualityIcon.setImageResource(forecastAirQuality.image);
                    }
                }

                if (airQualityText != null) {
                    if (forecastAirQuality == null) {
                        airQualityText.setVisibility(View.GONE);
                    } else {
                        airQualityText.setText(forecastAirQuality.text);
                        airQualityText.setVisibility(View.VISIBLE);
                    }
                }

                // Temperatures go through Math.round plus a degree sign, so a minimum of 3.6 shows
                // as 4°.
                if (minTemperature != null) {
                    if (forecastDay == null) {
                        minTemperature.setVisibility(View.GONE);
                    } else {
                        minTemperature.setText(Math.round(forecastDay.getMinTemperature()) + "°");
                        minTemperature.setVisibility(View.VISIBLE);
                    }
                }

                if (maxTemperature != null) {
                    if (forecastDay == null) {
                        maxTemperature.setVisibility(View.GONE);
                    } else {
                        maxTemperature.setText(Math.round(forecastDay.getMaxTemperature()) + "°");
                        maxTemperature.setVisibility(View.VISIBLE);
                    }
                }

                if (maxMinTemperature != null) {
                    if (forecastDay == null) {
                        maxMinTemperature.setVisibility(View.GONE);
                    } else {
                        // Maximum comes first: a max of 12.4 and min of 3.6 give "12° / 4°".
                        maxMinTemperature.setText(Math.round(forecastDay.getMaxTemperature()) + "° / "
                                + Math.round(forecastDay.getMinTemperature()) + "°");
                        maxMinTemperature.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onDataRetrieved(final Weather data, final DateTime lastUpdate, final boolean isDirty, final Exception error) {
        setLoadingState(false);
        setWeather(data);
    }

    @Override
    public void onDataNotRetrieved(final Exception error) {
        setLoadingState(false);
    }
}
