package fr.zenberel.modules.notifications;

import static fr.zenberel.app.RunningApp.idle;
import static fr.zenberel.app.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.firebase.messaging.RemoteMessage;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.R;
import fr.zenberel.app.RunningApp;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.notifications.core.NotificationManager_;
import fr.zenberel.modules.notifications.core.push.PushManager_;
import fr.zenberel.modules.notifications.core.push.PushMessagingService;
import fr.zenberel.modules.notifications.ui.adapter.NotificationMessageAdapter;
import fr.zenberel.modules.notifications.ui.fragment.NotificationCategoriesPagerFragment;
import fr.zenberel.stubserver.StubServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The notifications module from the main screen (source 5, a bottom bar icon; the flash banner above the home), on
 * the app's bundled config and the stand-in server's push data (stubs/server/data/notifications).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static StubServer server;
    private MainActivity_ main;
    private NotificationManager_ manager;

    @BeforeClass
    public static void startServer() throws Exception {
        server = RunningApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        RunningApp.stopServer();
    }

    @Before
    public void start() throws Exception {
        main = RunningApp.start();
        // Same manager the main screen uses, so reads and marks here act on the data the screen
        // shows.
        manager = NotificationManager_.getInstance_(main);
        // the banner's first load of the messages is done
        waitFor(() -> !banner(R.id.content).getText().toString().isEmpty());
    }

    /** A text of the flash banner above the home screen. */
    private TextView banner(int id) {
        // Searching inside the flash banner keeps ids that other layouts also use from resolving
        // elsewhere.
        return main.findViewById(R.id.flash_notification).findViewById(id);
    }

    /** The unread count on the notifications icon of the bottom bar. */
    private static TextView badge(MainActivity_ main) {
        // The icon is found by its content description. If none matches, get(0) throws.
        ArrayList<View> found = new ArrayList<>();
        main.findViewById(R.id.bottomBar).findViewsWithText(found, "Notifications", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0).findViewById(R.id.count);
    }

    private long[] updated() throws InterruptedException {
        // -1 means no answer yet. A count is never negative, so waiting for >= 0 detects the
        // callback. The array lets the lambda write to it.
        long[] count = {-1};
        manager.updateDataAsync(c -> count[0] = c);
        waitFor(() -> count[0] >= 0);
        return count;
    }

    @Test
    public void screenShowsMessagesByCategoryAndOpeningOneMarksItReadAndOpensItsItem() throws Exception {
        // a bottom bar source: shown inside the home screen
        Fragment screen = RunningApp.open(main, 5).getChildFragmentManager().findFragmentById(R.id.pager);
        ViewPager pager = screen.requireView().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);

        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Toutes les notifications", pager.getAdapter().getPageTitle(0));
        assertEquals("Alertes météo", pager.getAdapter().getPageTitle(3));
        pager.setCurrentItem(3);
        idle();
        // The pager's children are not in page order, so the weather page is the one with a single
        // category-3 item. If none matches, weather stays null and the layout call throws.
        RecyclerView weather = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(i);
            if (page.getAdapter().getItemCount() == 1 && ((NotificationMessageAdapter) page.getAdapter()).getItem(0).getCategory() == 3) {
                weather = page;
            }
        }
        // The list is laid out by hand so the RecyclerView creates its rows. Without this,
        // getChildAt(0) is null.
        weather.measure(0, 0);
        weather.layout(0, 0, 1000, 2000);
        TextView message = weather.getChildAt(0).findViewById(R.id.message);
        assertEquals("Vigilance neige : routes glissantes ce soir.", message.getText().toString());

        weather.getChildAt(0).performClick();
        idle();

        assertTrue(manager.isRead(503));
        assertTrue(RunningApp.current(main) instanceof WebViewFragment);
    }

    @Test
    public void barIconBadgeCountsUnreadMessages() throws Exception {
        updated();
        TextView count = badge(main);
        // All messages are unread at start, so the badge should equal the total message count.
        String all = String.valueOf(manager.getMessages().size());
        waitFor(() -> all.equals(count.getText().toString()));

        manager.markAllMessagesAsRead();
        waitFor(() -> count.getVisibility() == View.GONE);
    }

    @Test
    public void newPushShowsInTheFlashBannerSwipeMarksItReadTapOpensTheScreen() throws Exception {
        TextView content = banner(R.id.content);
        assertEquals("Vigilance neige : routes glissantes ce soir.", content.getText().toString());
        assertEquals("Alertes météo", banner(R.id.title).getText().toString());

        // The push below carries only the id the server returned, so the banner text can only come
        // from the server.
        String id = post("/push/6736/messages", "{\"category\":1,\"flash\":true,\"message\":\"Coupure d'eau demain matin\",\"date\":\"2027-01-02T07:00:00.000Z\"}");
        ServiceController<PushMessagingService> service = Robolectric.buildService(PushMessagingService.class).create();
        service.get().onMessageReceived(new RemoteMessage(Collections.singletonMap("id", id)));
        waitFor(() -> "Coupure d'eau demain matin".equals(content.getText().toString()));

        View banner = main.findViewById(R.id.pushFlashView);
        SwipeDismissBehavior<?> behavior = (SwipeDismissBehavior<?>) ((androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) banner.getLayoutParams()).getBehavior();
        // The swipe is simulated by calling the behavior's private dismiss listener through
        // reflection. This depends on the field being named listener.
        Field listener = SwipeDismissBehavior.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((SwipeDismissBehavior.OnDismissListener) listener.get(behavior)).onDismiss(banner);
        // The newly pushed message is the first in the list.
        assertTrue(manager.isRead(manager.getMessages().get(0).getId()));
        assertEquals(View.GONE, main.findViewById(R.id.pushFlashViewContainer).getVisibility());

        banner.performClick();
        idle();
        assertTrue(RunningApp.current(main) instanceof NotificationCategoriesPagerFragment);
    }

    @Test
    public void pushIsNotifiedAndItsTapOpensItsItemAndLowersTheBadge() throws Exception {
        String id = post("/push/6736/messages", "{\"category\":1,\"message\":\"Fête du village samedi\",\"data\":{\"type\":\"NETWORK\",\"id\":9005,\"name\":\"Fête du village\",\"url\":\"https://ville.example/agenda/fete\"}}");
        Robolectric.buildService(PushMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Map.of("id", id, "title", "Travaux", "message", "Fête du village samedi")));
        // The count after the push. Opening its notification should lower the badge by exactly
        // one.
        long unread = updated()[0];

        List<Notification> posted = shadowOf(main.getSystemService(android.app.NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Fête du village samedi", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        posted.get(0).contentIntent.send();
        // send() only records the started activity, which is then launched by hand.
        MainActivity_ opened = RunningApp.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> RunningApp.current(opened) instanceof WebViewFragment);
        assertEquals("https://ville.example/agenda/fete", RunningApp.current(opened).getArguments().getString("url"));
        waitFor(() -> String.valueOf(unread - 1).equals(badge(opened).getText().toString()));
    }

    @Test
    public void pushedMessageIsFoundWithItsItem() {
        assertEquals("Travaux rue des Lilas", manager.retrieveMessage(501).getData().getName());
        assertNull(manager.retrieveMessage(999));
    }

    @Test
    public void jsBridgeListsCategoriesSavesTheChosenOnesAndTellsWhetherOsNotificationsAreOn() throws Exception {
        WebView webView = new WebView(main);
        NotificationJavascriptInterface bridge = new NotificationJavascriptInterface(webView, ModuleType.NOTIFICATIONS);
        PushManager_.getInstance_(main).setRegistrationId("token-js");

        // Set before getCategories, so the selected flags reflect categories 1 and 3.
        bridge.setSelectedCategories("[1,3]");
        bridge.getCategories();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("{\"id\":1,\"title\":\"Travaux\",\"picture\":\"https://appli.example/zenberel/push/works.png\",\"selected\":true}"));
        assertTrue(js, js.contains("\"id\":2,\"title\":\"Événements\",\"picture\":\"https://appli.example/zenberel/push/events.png\",\"selected\":false"));
        // The stored ids come back as 3 then 1, not in the order they were passed.
        assertEquals(Arrays.asList(3L, 1L), manager.getSelectedCategoriesIds());

        bridge.areOsNotificationsEnabled();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("{\"enabled\":true}"));
    }

    @Test
    public void chosenCategoriesFilterTheMessages() throws Exception {
        PushManager_.getInstance_(main).setRegistrationId("token-cat");
        manager.setSelectedCategoriesIds(Arrays.asList(3L, 2L));
        // started again: each load of this start asks for the chosen categories (one of the first start may still land)
        main = RunningApp.start();
        manager = NotificationManager_.getInstance_(main);

        assertEquals(3, updated()[0]);
        // This asks the server directly: category 2 must hold message 504 and not 501.
        waitFor(() -> get("/push/6736/messages?uid=u&categories=2").contains("\"id\":504"));
        assertFalse(get("/push/6736/messages?uid=u&categories=2").contains("\"id\":501"));
    }

    private static String get(String path) {
        // Any failure yields an empty string, so this can be polled inside waitFor without
        // throwing.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Sends a push as the back office does; returns the id the server gave it. */
    private static String post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request, so the body must be fully written before it.
        assertEquals(200, connection.getResponseCode());
        // asText gives an empty string when data.id is missing. A response without an id yields ""
        // rather than an exception.
        return new ObjectMapper().readTree(connection.getInputStream()).path("data").path("id").asText();
    }

    @Test
    public void geoPushWatchesTheServersZonesAtStartOnceLocationIsGranted() throws Exception {
        // Both permissions are granted before the restart below, because the zones are only
        // watched at start once location is allowed.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        RunningApp.start();
        GeofencingClient client = LocationServices.getGeofencingClient(main);
        // The server supplies two zones, and the first one's request id is 71.
        waitFor(() -> client.getGeofences().size() == 2);
        assertEquals("71", client.getGeofences().get(0).getRequestId());
    }
}
