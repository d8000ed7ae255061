/*
 * Plugs the weather module into the shared module framework. It builds a fragment and a widget
 * view whose display type comes from the source's "renderType" value, and it provides a bar icon
 * that shows the first forecast day's highest temperature. Three methods must use the same key:
 * getGenericViewType maps a Config.BarIcon to the lp_weather_icon layout id,
 * createGenericViewHolder turns that id into a WeatherIcon, and bindGenericViewHolder fills it in.
 * Binding sets the weather manager's source id before it requests the weather, then writes the
 * temperature on the UI thread.
 */
package fr.zenberel.modules.weather;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.BaseViewConfig;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.EnumUtils;
import fr.zenberel.modules.common.utils.TemperatureUtils;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.weather.core.WeatherManager_;
import fr.zenberel.modules.weather.core.model.Day;
import fr.zenberel.modules.weather.core.model.DisplayType;
import fr.zenberel.modules.weather.core.model.Weather;
import fr.zenberel.modules.weather.ui.FullWeatherFragment_;
import fr.zenberel.modules.weather.ui.SingleWeatherFragment_;
import fr.zenberel.modules.weather.ui.icon.WeatherIcon;
import fr.zenberel.modules.weather.ui.widget.WeatherWidgetView;

import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;
import org.joda.time.DateTime;

public class ModuleWeatherFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.WEATHER;
    }

    @Override
    protected FragmentBuilder<?,? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        DisplayType displayType = getDisplayType(source);
        // Only WEATHER_AIR_QUALITY opens the full fragment; WEATHER and AIR_QUALITY both open the
        // single fragment, which receives the type.
        return displayType == DisplayType.WEATHER_AIR_QUALITY ?
                FullWeatherFragment_.builder().displayType(displayType) :
                SingleWeatherFragment_.builder().displayType(displayType);
    }

    @Override
    protected BaseWidgetView buildDynamicWidgetView(WidgetHolder widgetHolder, ViewGroup viewGroup) {
        DisplayType displayType = getDisplayType(widgetHolder.getSource());
        return new WeatherWidgetView(viewGroup, displayType);
    }

    @Override
    public int getGenericViewType(BaseViewConfig viewConfig, Object object) {
        // The layout resource id doubles as the view type, so createGenericViewHolder can
        // recognise it and inflate the matching holder.
        if (object instanceof Config.BarIcon)
            return R.layout.lp_weather_icon;
        else
            return super.getGenericViewType(viewConfig, object);
    }

    @Override
    public BaseClickableViewHolder createGenericViewHolder(ViewGroup parent, int genericViewType) {
        if (genericViewType == R.layout.lp_weather_icon)
            return new WeatherIcon(parent);
        else
            return super.createGenericViewHolder(parent, genericViewType);
    }

    @Override
    public void bindGenericViewHolder(final BaseClickableViewHolder viewHolder, final BaseViewConfig viewConfig, final Object object) {
        // The base binding runs first; the weather-specific text is added after it.
        super.bindGenericViewHolder(viewHolder, viewConfig, object);
        if (object instanceof Config.BarIcon) {
            final WeatherIcon weatherIcon = (WeatherIcon) viewHolder;
            Config.BarIcon barIcon = (Config.BarIcon) object;
            WeatherManager_ manager = WeatherManager_.getInstance_(viewHolder.getContext());
            // The source id must be set before retrieveWeather so that the request is made for
            // this icon's source.
            manager.setSourceId(barIcon.getSource().getId());
            manager.retrieveWeather(CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<Weather>() {
                @Override
                public void onDataRetrieved(final Weather weather, DateTime dateTime, boolean fromCache, Exception e) {
                    // post() runs the update through the item view's message queue on the UI
                    // thread, because views may only be changed on that thread.
                    weatherIcon.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            List<Day> forecasts = weather.getForecasts();
                            // When there are no forecast items, the icon keeps whatever text it
                            // already had.
                            if (CollectionUtils.hasItems(forecasts)) {
                                Day day = forecasts.get(0);
                                // The value is converted only when the settings are not metric,
                                // then rounded for display: 21.6 becomes "22°", and -0.5 becomes
                                // "0°" because Math.round rounds halves up.
                                float temperature = day.getMaxTemperature();
                                if (!SettingsManager_.getInstance_(weatherIcon.getContext()).isTemperatureUnitMetric())
                                    temperature = TemperatureUtils.fromCelsiusToFahrenheit(temperature);

                                weatherIcon.temperature.setText(Math.round(temperature) + "°");
                            }
                        }
                    });
                }

                @Override
                public void onDataNotRetrieved(Exception e) {
                }
            });
        }
    }

    private DisplayType getDisplayType(Source source) {
        return EnumUtils.fromKey(DisplayType.values(), source.getString("renderType"), DisplayType.WEATHER_AIR_QUALITY);
    }
}
