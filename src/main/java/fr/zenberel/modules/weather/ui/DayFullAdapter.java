/*
 * Binds each forecast day of a Weather to a full-page card. setWeather stores the city name and
 * replaces the list of days, and onBindViewHolder hands that name and the day at the position to
 * the card's holder. The holder fills the date, temperatures, sun times, UV and air quality, then
 * fills the day and night halves through one shared routine that hides a half when its period is
 * absent. The city name is kept on the adapter, so every card shows the name of the last Weather
 * passed in.
 */
package fr.zenberel.modules.weather.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.weather.R;
import fr.zenberel.modules.weather.core.model.Day;
import fr.zenberel.modules.weather.core.model.Period;
import fr.zenberel.modules.weather.core.model.PeriodType;
import fr.zenberel.modules.weather.core.model.Weather;

@SuppressWarnings("unchecked")
public class DayFullAdapter extends ArrayListRecyclerAdapter<Day, DayFullAdapter.ViewHolder> {

    /**
     * City name shown on every card; only setWeather sets it, so it is null until that call.
     */
    private String cityName;

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.lp_weather_day_full, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Day day = getItem(position);
        viewHolder.refreshViewHolder(cityName, day);
    }

    /**
     * Takes a non-null Weather; the name and the days both come from it, so later binds pair the
     * new days with the new city.
     */
    public void setWeather(Weather weather) {
        cityName = weather.getName();
        replaceAll(weather.getForecasts());
    }

    /**
     * Holds the views of one card, looked up once when the card is created so binding does not
     * search the tree again; the day and night groups each contain the same child ids that
     * refreshHalfDay looks up.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView cityName;
        final TextView date;

        final TextView maxTemperature;
        final TextView minTemperature;
        final TextView sunrise;
        final TextView sunset;
        final TextView uvIndex;
        final TextView airQuality;

        final ViewGroup day;
        final ViewGroup night;

        ViewHolder(View itemView) {
            super(itemView);
            cityName = itemView.findViewById(R.id.cityName);
            date = itemView.findViewById(R.id.date);

            maxTemperature = itemView.findViewById(R.id.maxTemperature);
            minTemperature = itemView.findViewById(R.id.minTemperature);
            sunrise = itemView.findViewById(R.id.sunrise);
            sunset = itemView.findViewById(R.id.sunset);
            uvIndex = itemView.findViewById(R.id.uvIndex);
            airQuality = itemView.findViewById(R.id.airQuality);

            day = itemView.findViewById(R.id.day);
            night = itemView.findViewById(R.id.night);
        }

        @SuppressLint("SetTextI18n")
        void refreshViewHolder(String city, Day forecastDay) {
            cityName.setText(city);
            date.setText(StringUtils.toUpperCaseFirstLetter(DateUtils.formatFullDate(forecastDay.getDateTime())));

            // Temperatures are rounded to whole degrees, e.g. a max of 21.6 and a min of 12.4 give
            // "22°" and "/12°".
            maxTemperature.setText(Math.round(forecastDay.getMaxTemperature()) + "°");
            minTemperature.setText("/" + Math.round(forecastDay.getMinTemperature()) + "°");
            sunrise.setText(sunrise.getContext().getString(R.string.lp_weather_sunrise, DateUtils.formatShortTime(forecastDay.getSunrise())));
            sunset.setText(sunset.getContext().getString(R.string.lp_weather_sunset, DateUtils.formatShortTime(forecastDay.getSunset())));
            uvIndex.setText(uvIndex.getContext().getString(R.string.lp_weather_max_uv_index, forecastDay.getUvIndex()));
            // A day with no air-quality indicator sets null text, which also clears a value left
            // by a reused card; otherwise the indicator's string resource is shown.
            airQuality.setText(forecastDay.getAirQualityIndicator() == null ? null : airQuality.getContext().getString(forecastDay.getAirQualityIndicator().text));

            refreshHalfDay(day, forecastDay.getPeriod(PeriodType.DAY), PeriodType.DAY);
            refreshHalfDay(night, forecastDay.getPeriod(PeriodType.NIGHT), PeriodType.NIGHT);
        }

        /**
         * Fills one half of the card from its period; periodType only picks the label, so day and
         * night run the same code.
         */
        private void refreshHalfDay(ViewGroup halfViewGroup, Period period, PeriodType periodType) {
            if (period != null) {
                Context context = halfViewGroup.getContext();

                ((TextView) halfViewGroup.findViewById(R.id.dayPart)).setText(context.getString(periodType == PeriodType.DAY ? R.string.lp_weather_day : R.string.lp_weather_night));
                // The arrow is turned half a turn past the wind direction, e.g. 90 becomes a
                // rotation of 270 degrees.
                halfViewGroup.findViewById(R.id.compassArrow).setRotation(period.getWindDirection() + 180);
                ((TextView) halfViewGroup.findViewById(R.id.wind)).setText(context.getString(R.string.lp_weather_wind, Math.round(period.getWindSpeed()) + "km/h"));
                ((TextView) halfViewGroup.findViewById(R.id.gust)).setText(context.getString(R.string.lp_weather_gust, Math.round(period.getWindGust()) + "km/h"));
                ((TextView) halfViewGroup.findViewById(R.id.rainFall)).setText(context.getString(R.string.lp_weather_rain_fall, period.getPrecipitation(), period.getRainfallLevel() + "mm"));
                ((TextView) halfViewGroup.findViewById(R.id.rainFallHours)).setText(context.getString(R.string.lp_weather_rain_fall_hours, period.getHoursOfRain()));
                ((ImageView) halfViewGroup.findViewById(R.id.weatherImage)).setImageResource(period.getIcon(halfViewGroup.getContext()));
                // Visibility is set on both paths because holders are reused: a half hidden for a
                // missing period must be shown again when the card is bound to a day that has it.
                halfViewGroup.setVisibility(View.VISIBLE);
            } else {
                halfViewGroup.setVisibility(View.GONE);
            }
        }

    }
}
