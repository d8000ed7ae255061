/*
 * Shows today's forecast for one place on a single screen, with a footer of tiles for the
 * following days. afterViews puts the screen in the loading state and starts retrieval.
 * onDataRetrieved stores the data, rebuilds the footer, switches to the data state and fills the
 * main views from the first day. displayType chooses the content: AIR_QUALITY shows the
 * air-quality image, score, text and color, and any other value shows the day period's weather and
 * the temperatures. A response without forecast days shows the error state.
 */
package fr.zenberel.modules.weather.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.weather.R;
import fr.zenberel.modules.weather.core.WeatherManager;
import fr.zenberel.modules.weather.core.model.AirQuality;
import fr.zenberel.modules.weather.core.model.Day;
import fr.zenberel.modules.weather.core.model.DisplayType;
import fr.zenberel.modules.weather.core.model.Period;
import fr.zenberel.modules.weather.core.model.PeriodType;
import fr.zenberel.modules.weather.core.model.Weather;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EFragment(R.layout.lp_weather_single)
public class SingleWeatherFragment extends AbstractModuleFragment implements ApiCache.Callback<Weather> {

    /**
     * Created in afterViews before retrieval starts, so the callbacks can use it.
     */
    private UIStateDelegate uiStateDelegate;
    @FragmentArg(value = "displayType")
    DisplayType displayType;

    @ViewById(R.id.cityName)
    TextView cityName;
    @ViewById(R.id.date)
    TextView date;
    @ViewById(R.id.image)
    ImageView image;
    @ViewById(R.id.description)
    TextView description;
    @ViewById(R.id.bigData)
    TextView bigData;
    @ViewById(R.id.data1)
    TextView data1;
    @ViewById(R.id.data2)
    TextView data2;
    @ViewById(R.id.data3)
    TextView data3;
    @ViewById(R.id.forecasts)
    ViewGroup forecasts;

    @Bean
    WeatherManager weatherManager;

    private Weather data;

    @AfterViews
    protected void afterViews() {
        // The loading and error states are switched around the view with id data.
        uiStateDelegate = new UIStateDelegate(getView(), R.id.data);
        uiStateDelegate.setState(UIStateDelegate.UIState.LOADING);

        weatherManager.setSourceId(getSourceId());
        weatherManager.retrieveWeather(CacheStrategy.ASYNC_IF_NEEDED, this);
    }

    /**
     * Only stores the data; this call does not redraw the screen.
     */
    public void setData(Weather data) {
        this.data = data;
    }

    @Override
    public void onDataRetrieved(Weather data, DateTime expirationDate, boolean inCache, Exception exception) {
        // An empty forecast list leaves nothing for today, so the error state replaces loading and
        // the earlier data stays.
        if (!CollectionUtils.hasItems(data.getForecasts())) {
            uiStateDelegate.error();
            return;
        }
        this.data = data;
        refreshFooter();
        uiStateDelegate.setState(UIStateDelegate.UIState.DATA);

        if (!CollectionUtils.hasItems(data.getForecasts())) {
            return;
        }
        // The first forecast day is used as today for the main views; the footer starts after it.
        Day day = data.getForecasts().get(0);
        cityName.setText(data.getName());
        date.setText(getString(R.string.lp_weather_today_label, StringUtils.toUpperCaseFirstLetter(DateUtils.formatDayOfTheWeek(day.getDateTime()))));

        switch (displayType) {
            case AIR_QUALITY:
                AirQuality airQuality = day.getAirQualityIndicator();
                if (airQuality != null) {
                    image.setImageResource(airQuality.image);
                    // The score is shown inverted on a scale of six, e.g. an air quality of 2
                    // displays "4/6".
                    bigData.setText((6 - day.getAirQuality()) + "/6");
                    description.setText(airQuality.text);
                    getView().setBackgroundColor(ContextCompat.getColor(getContext(), airQuality.color));
                }
                break;
            default:
                // Every display type other than AIR_QUALITY uses the standard background and the
                // day period; with no day period only the temperature line is filled.
                getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lp_weather_background_color));
                Period dayPeriod = day.getPeriod(PeriodType.DAY);
                if (dayPeriod != null) {
                    image.setImageResource(dayPeriod.getIcon(image.getContext()));
                    description.setText(dayPeriod.getWeatherDesc(description.getContext()));
                    data1.setText(data1.getContext().getString(R.string.lp_weather_wind, Math.round(dayPeriod.getWindSpeed()) + "km/h"));
                    data2.setText(data2.getContext().getString(R.string.lp_weather_rain_fall, dayPeriod.getPrecipitation(), dayPeriod.getRainfallLevel() + "mm"));
                    data3.setText(data3.getContext().getString(R.string.lp_weather_rain_fall_hours, dayPeriod.getHoursOfRain()));
                }
                // Rounded max and min together, e.g. 21.6 and 12.4 give "22°/12°".
                bigData.setText(Math.round(day.getMaxTemperature()) + "°/" + Math.round(day.getMinTemperature()) + "°");
                break;
        }
    }

    private void refreshFooter() {
        // Leaves the footer as it is when there is no data; otherwise existing tiles are removed
        // first so a new response does not add them twice.
        if (data == null || data.getForecasts() == null) {
            return;
        }
        forecasts.removeAllViews();
        if (data == null || !CollectionUtils.hasItems(data.getForecasts())) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(forecasts.getContext());
        // The footer shows at most the three days following today
        for (int index = 1, countTile = Math.min(4, data.getForecasts().size()); index < countTile; index++) {
            Day day = data.getForecasts().get(index);
            View tileDay = layoutInflater.inflate(R.layout.lp_weather_tile_day, forecasts, false);
            TextView dayTextView = tileDay.findViewById(R.id.day);
            // Tiles get white text and a white icon tint in code, overriding whatever the tile
            // layout defines.
            dayTextView.setTextColor(Color.WHITE);
            ImageView dayImage = tileDay.findViewById(R.id.image);
            dayImage.setColorFilter(Color.WHITE);
            TextView dayData = tileDay.findViewById(R.id.data);
            dayData.setTextColor(Color.WHITE);

            dayTextView.setText(DateUtils.formatDayOfTheWeek(day.getDateTime()).toUpperCase());
            Period dayPeriod = day.getPeriod(PeriodType.DAY);
            if (displayType == DisplayType.AIR_QUALITY) {
                AirQuality airQuality = day.getAirQualityIndicator();
                // Without an indicator the tile keeps only its day label, with no image or score.
                if (airQuality != null) {
                    dayImage.setImageResource(airQuality.image);
                    dayData.setText((6 - day.getAirQuality()) + "/6");
                }
            } else {
                // A missing day period gives resource id 0, which leaves the image empty.
                int pictoId = dayPeriod == null ? 0 : dayPeriod.getIcon(tileDay.getContext());
                dayImage.setImageResource(pictoId);
                dayData.setText(Math.round(day.getMaxTemperature()) + "°/" + Math.round(day.getMinTemperature()) + "°");
            }
            forecasts.addView(tileDay);
        }
    }

    @Override
    public void onDataNotRetrieved(Exception exception) {
        uiStateDelegate.error(exception);
    }

}
