/*
 * Draws a strip of one tile per forecast day inside a given ViewGroup, rebuilding all of it each
 * time setData or setSelectedIndex is called. The tile at selectedIndex uses the current-day
 * layout with left and right markers and has no click handler. Every other tile shows its weekday,
 * daytime icon and rounded max/min temperatures, and reports its position to the OnItemSelected
 * callback when tapped. setDisplayType only stores the value and does not redraw.
 */
package fr.zenberel.modules.weather.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.weather.R;
import fr.zenberel.modules.weather.core.model.Day;
import fr.zenberel.modules.weather.core.model.DisplayType;
import fr.zenberel.modules.weather.core.model.Period;
import fr.zenberel.modules.weather.core.model.PeriodType;
import fr.zenberel.modules.weather.core.model.Weather;

public class WeatherBottomBarDelegate {

    private final ViewGroup forecasts;
    private Weather data;
    private DisplayType displayType;
    private final OnItemSelected callback;
    /**
     * Defaults to 0, so the first day is drawn as current until setSelectedIndex is called.
     */
    private int selectedIndex;

    public WeatherBottomBarDelegate(ViewGroup forecasts, OnItemSelected callback) {
        this.forecasts = forecasts;
        this.callback = callback;
    }

    public void setData(Weather weather, DisplayType displayType) {
        this.data = weather;
        this.displayType = displayType;
        refreshFooter();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        refreshFooter();
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    private void refreshFooter() {
        if (forecasts != null) {
            // All existing tiles are removed first, so calling this again does not add duplicates.
            // A null or empty forecast list leaves the strip empty.
            forecasts.removeAllViews();
            if (data != null && CollectionUtils.hasItems(data.getForecasts())) {
                final LayoutInflater inflater = LayoutInflater.from(forecasts.getContext());
                int i = 0;
                for (final Day day : data.getForecasts()) {
                    final View tile;
                    // If selectedIndex is outside the list, no tile is drawn as current. For
                    // example, with 3 days and selectedIndex 1, tiles 0 and 2 are normal and tile
                    // 1 is current with both markers showing.
                    if (i == selectedIndex) {
                        tile = inflater.inflate(R.layout.lp_weather_tile_current_day, forecasts, false);
                        final View left = tile.findViewById(R.id.left);
                        // Left marker is hidden on the first day and the right marker on the last.
                        left.setVisibility(i == 0 ? View.GONE : View.VISIBLE);

                        final View right = tile.findViewById(R.id.right);
                        // With 3 days the last index is 2, so selecting day 2 hides the right
                        // marker.
                        right.setVisibility(i == data.getForecasts().size() - 1 ? View.GONE : View.VISIBLE);
                    } else {
                        tile = inflater.inflate(R.layout.lp_weather_tile_day, forecasts, false);
                        final TextView dayView = tile.findViewById(R.id.day);
                        final ImageView image = tile.findViewById(R.id.image);
                        final TextView text = tile.findViewById(R.id.data);

                        dayView.setText(StringUtils.toUpperCaseFirstLetter(DateUtils.formatDayOfTheWeek(day.getDateTime())));

                        final Period period = day.getPeriod(PeriodType.DAY);
                        // With no DAY period, resource 0 is passed, which shows no image.
                        image.setImageResource(period == null ? 0 : period.getIcon(tile.getContext()));
                        // Rounds each value to a whole number. For example, max 21.6 and min 12.4
                        // become "22° / 12°".
                        text.setText(Math.round(day.getMaxTemperature()) + "° / " + Math.round(day.getMinTemperature()) + "°");
                        tile.setBackgroundColor(ResourceUtil
                                .getColor(tile.getContext(), R.attr.zenberel_background_navbar));
                        // A copy of i is needed because i keeps changing and the anonymous
                        // listener can only capture an effectively final value.
                        final int finalI = i;
                        tile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                callback.onItemSelected(finalI);
                            }
                        });
                    }
                    forecasts.addView(tile);
                    i++;
                }
            }
        }
    }

    /**
     * Receives the index of the tapped tile within the forecast list; that index is usually passed
     * back through setSelectedIndex.
     */
    public interface OnItemSelected {
        void onItemSelected(int position);
    }
}
