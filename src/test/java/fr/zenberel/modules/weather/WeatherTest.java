package fr.zenberel.modules.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.R;
import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.SourceUpdateEvent;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.weather.ui.FullWeatherFragment;
import fr.zenberel.modules.weather.ui.SingleWeatherFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The weather module from the main screen, on the bundled config's weather sources (4: full screen, bar icon and
 * dashboard widget; 17: today's card; 18: air quality card) and the stand-in server's weather/weather.json.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private MainActivity_ main;

    @BeforeClass
    public static void startServer() throws Exception {
        RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    @Before
    public void start() throws Exception {
        main = RunningApp.start();
    }

    @Test
    public void fullScreenKeepsTheDayCardsAndTheDayStripInStep() throws Exception {
        // a bottom bar source: shown inside the home screen
        View screen = ((FullWeatherFragment) RunningApp.open(main, 4).getChildFragmentManager().findFragmentById(R.id.pager)).requireView();
        RecyclerView cards = screen.findViewById(R.id.recyclerView);
        ViewGroup strip = screen.findViewById(R.id.forecasts);
        RunningApp.waitFor(() -> cards.getAdapter() != null && cards.getChildCount() > 0);
        assertEquals(5, cards.getAdapter().getItemCount());
        assertEquals(5, strip.getChildCount());
        assertEquals("Montluel", text(cards.getChildAt(0), R.id.cityName));
        assertEquals("9°", text(cards.getChildAt(0), R.id.maxTemperature));
        assertSelected(strip, 0);

        // a tap on a day tile brings its card; a swipe of the cards moves the strip's mark
        strip.getChildAt(3).performClick();
        RunningApp.waitFor(() -> first(cards) == 3 && strip.getChildAt(3).findViewById(R.id.right) != null);
        assertSelected(strip, 3);
        String tileDay = text(strip.getChildAt(4), R.id.day);
        cards.smoothScrollToPosition(4);
        RunningApp.waitFor(() -> first(cards) == 4 && strip.getChildAt(4).findViewById(R.id.left) != null);
        assertSelected(strip, 4);
        View card = ((LinearLayoutManager) cards.getLayoutManager()).findViewByPosition(4);
        assertTrue(text(card, R.id.date).startsWith(tileDay));
        // the last day has no night forecast
        assertEquals(View.GONE, card.findViewById(R.id.night).getVisibility());
    }

    @Test
    public void singleCardShowsTodayOrAirQualityByRenderTypeThenTheNextThreeDays() throws Exception {
        View today = ((SingleWeatherFragment) RunningApp.open(main, 17)).requireView();
        RunningApp.waitFor(() -> ((ViewGroup) today.findViewById(R.id.forecasts)).getChildCount() > 0);
        assertEquals("Montluel", text(today, R.id.cityName));
        assertEquals("Éclaircies", text(today, R.id.description));
        assertEquals("9°/1°", text(today, R.id.bigData));
        assertEquals("Vent : 12km/h", text(today, R.id.data1));
        ViewGroup days = today.findViewById(R.id.forecasts);
        assertEquals(3, days.getChildCount());
        assertEquals("6°/3°", text(days.getChildAt(0), R.id.data));

        View air = ((SingleWeatherFragment) RunningApp.open(main, 18)).requireView();
        RunningApp.waitFor(() -> ((ViewGroup) air.findViewById(R.id.forecasts)).getChildCount() > 0);
        assertEquals("Bonne", text(air, R.id.description));
        assertEquals("5/6", text(air, R.id.bigData));
        assertEquals(ContextCompat.getColor(main, R.color.lp_weather_air_quality_status_good), ((ColorDrawable) air.getBackground()).getColor());
        ViewGroup airDays = air.findViewById(R.id.forecasts);
        assertEquals("3/6", text(airDays.getChildAt(0), R.id.data));
        assertEquals("1/6", text(airDays.getChildAt(2), R.id.data));
    }

    @Test
    public void dashboardWidgetShowsTodaysTemperaturesAndAirQuality() throws Exception {
        View root = main.getWindow().getDecorView();
        RunningApp.waitFor(() -> texts(root).contains("Bonne"));
        List<String> texts = texts(root);
        assertTrue(texts.toString(), texts.contains("9°") && texts.contains("1°"));
    }

    @Test
    public void barIconShowsTodaysMaximumInTheChosenUnit() throws Exception {
        TextView temperature = main.findViewById(R.id.temperature);
        RunningApp.waitFor(() -> "9°".equals(temperature.getText().toString()));

        SettingsManager_.getInstance_(main).setTemperatureUnitMetric(false);
        main.onEvent(new SourceUpdateEvent(4, ModuleType.WEATHER));
        RunningApp.waitFor(() -> "47°".equals(temperature.getText().toString()));
    }

    private static int first(RecyclerView cards) {
        return ((LinearLayoutManager) cards.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    /** Only the selected tile is the marked one (no day text), with no left mark on the first and no right on the last. */
    private static void assertSelected(ViewGroup strip, int index) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            assertEquals(i == index, strip.getChildAt(i).findViewById(R.id.day) == null);
        }
        View tile = strip.getChildAt(index);
        assertEquals(index == 0 ? View.GONE : View.VISIBLE, tile.findViewById(R.id.left).getVisibility());
        assertEquals(index == strip.getChildCount() - 1 ? View.GONE : View.VISIBLE, tile.findViewById(R.id.right).getVisibility());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
