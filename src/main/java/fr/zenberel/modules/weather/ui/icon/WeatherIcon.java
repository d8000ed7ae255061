package fr.zenberel.modules.weather.ui.icon;

import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.navigation.StaticModuleIcon;
import fr.zenberel.modules.weather.R;

/**
 * Bar icon of the weather module, with today's maximum temperature.
 */
public class WeatherIcon extends StaticModuleIcon {

    public TextView temperature;

    public WeatherIcon(ViewGroup parent) {
        super(parent, R.layout.lp_weather_icon);
        // Public and left empty here: the code that binds the icon writes the temperature text
        // into it.
        temperature = itemView.findViewById(R.id.temperature);
    }
}
