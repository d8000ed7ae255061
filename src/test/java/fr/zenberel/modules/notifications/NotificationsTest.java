package fr.zenberel.modules.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.firebase.messaging.RemoteMessage;

import fr.zenberel.app.RunningApp;
import fr.zenberel.app.R;
import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.notifications.core.NotificationManager_;
import fr.zenberel.modules.notifications.core.push.PushManager_;
import fr.zenberel.modules.notifications.core.push.PushMessagingService;
import fr.zenberel.modules.notifications.ui.fragment.NotificationCategoriesPagerFragment;
import fr.zenberel.modules.notifications.ui.fragment.NotificationCategoriesPagerFragment_;
import fr.zenberel.modules.notifications.ui.fragment.NotificationHomeFragment_;
import fr.zenberel.modules.notifications.ui.adapter.NotificationMessageAdapter;
import fr.zenberel.modules.notifications.ui.icon.NotificationIcon;
import fr.zenberel.stubserver.StubServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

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
 * The notifications module on the app's bundled config (data_6736.xml, loaded by the splash screen)
 * against the stand-in server's push data (stubs/server/data/notifications).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** A plain AbstractActivity: a container for module fragments, as MainActivity is. */
    public static class Host extends AbstractActivity {
    }

    private static StubServer server;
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
    public void loadConfig() throws Exception {
        RunningApp.resetBeans();
        manager = NotificationManager_.getInstance_(RuntimeEnvironment.getApplication());
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launcher.setClassName(context, "fr.zenberel.app.SplashscreenActivity_");
        Activity splash = Robolectric.buildActivity(Class.forName("fr.zenberel.app.SplashscreenActivity_").asSubclass(Activity.class), launcher).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private long[] updated() throws InterruptedException {
        long[] count = {-1};
        manager.updateDataAsync(c -> count[0] = c);
        waitFor(() -> count[0] >= 0);
        return count;
    }

    private Host host(AbstractModuleFragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.openFragment(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private Fragment shown(Host host) {
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void screenShowsMessagesByCategoryAndOpeningOneMarksItReadAndOpensItsItem() throws Exception {
        Host host = host(NotificationCategoriesPagerFragment_.builder().build());
        ViewPager pager = host.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);

        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Toutes les notifications", pager.getAdapter().getPageTitle(0));
        assertEquals("Alertes météo", pager.getAdapter().getPageTitle(3));
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView weather = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(i);
            if (page.getAdapter().getItemCount() == 1 && ((NotificationMessageAdapter) page.getAdapter()).getItem(0).getCategory() == 3) {
                weather = page;
            }
        }
        weather.measure(0, 0);
        weather.layout(0, 0, 1000, 2000);
        TextView message = weather.getChildAt(0).findViewById(R.id.message);
        assertEquals("Vigilance neige : routes glissantes ce soir.", message.getText().toString());

        weather.getChildAt(0).performClick();

        assertTrue(manager.isRead(503));
        assertTrue(shown(host) instanceof WebViewFragment);
    }

    @Test
    public void barIconBadgeCountsUnreadMessages() throws Exception {
        updated();
        ModuleNotificationFactory factory = (ModuleNotificationFactory) Config.getInstance().getModuleFactory(ModuleType.NOTIFICATIONS);
        Config.BarIcon barIcon = Config.getInstance().getBottomBar().getIcon(3);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        NotificationIcon icon = (NotificationIcon) factory.createGenericViewHolder(parent, factory.getGenericViewType(null, barIcon));

        factory.bindGenericViewHolder(icon, null, barIcon);
        assertEquals(String.valueOf(manager.getMessages().size()), icon.count.getText().toString());

        manager.markAllMessagesAsRead();
        factory.bindGenericViewHolder(icon, null, barIcon);
        assertEquals(View.GONE, icon.count.getVisibility());
    }

    @Test
    public void newPushShowsInTheFlashBannerSwipeMarksItReadTapOpensTheScreen() throws Exception {
        // beside the container, as in MainActivity's flash_notification
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, NotificationHomeFragment_.builder().build()).commitNow();
        TextView content = host.findViewById(R.id.content);
        waitFor(() -> "Vigilance neige : routes glissantes ce soir.".equals(content.getText().toString()));
        assertEquals("Alertes météo", ((TextView) host.findViewById(R.id.title)).getText().toString());

        post("/push/6736/messages", "{\"category\":1,\"flash\":true,\"message\":\"Coupure d'eau demain matin\",\"date\":\"2027-01-02T07:00:00.000Z\"}");
        ServiceController<PushMessagingService> service = Robolectric.buildService(PushMessagingService.class).create();
        service.get().onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "new")));
        waitFor(() -> "Coupure d'eau demain matin".equals(content.getText().toString()));

        View banner = host.findViewById(R.id.pushFlashView);
        SwipeDismissBehavior<?> behavior = (SwipeDismissBehavior<?>) ((androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) banner.getLayoutParams()).getBehavior();
        Field listener = SwipeDismissBehavior.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((SwipeDismissBehavior.OnDismissListener) listener.get(behavior)).onDismiss(banner);
        assertTrue(manager.isRead(manager.getMessages().get(0).getId()));
        assertEquals(View.GONE, host.findViewById(R.id.pushFlashViewContainer).getVisibility());

        banner.performClick();
        assertTrue(shown(host) instanceof NotificationCategoriesPagerFragment);
    }

    @Test
    public void pushedMessageIsFoundWithItsItem() {
        assertEquals("Travaux rue des Lilas", manager.retrieveMessage(501).getData().getName());
        assertNull(manager.retrieveMessage(999));
    }

    @Test
    public void jsBridgeListsCategoriesSavesTheChosenOnesAndTellsWhetherOsNotificationsAreOn() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        NotificationJavascriptInterface bridge = new NotificationJavascriptInterface(webView, ModuleType.NOTIFICATIONS);
        PushManager_.getInstance_(RuntimeEnvironment.getApplication()).setRegistrationId("token-js");

        bridge.setSelectedCategories("[1,3]");
        bridge.getCategories();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("{\"id\":1,\"title\":\"Travaux\",\"picture\":\"https://appli.example/zenberel/push/works.png\",\"selected\":true}"));
        assertTrue(js, js.contains("\"id\":2,\"title\":\"Événements\",\"picture\":\"https://appli.example/zenberel/push/events.png\",\"selected\":false"));
        assertEquals(Arrays.asList(3L, 1L), manager.getSelectedCategoriesIds());

        bridge.areOsNotificationsEnabled();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("{\"enabled\":true}"));
    }

    @Test
    public void chosenCategoriesFilterTheMessages() throws Exception {
        PushManager_.getInstance_(RuntimeEnvironment.getApplication()).setRegistrationId("token-cat");
        manager.setSelectedCategoriesIds(Arrays.asList(3L, 2L));

        assertEquals(3, updated()[0]);
        waitFor(() -> get("/push/6736/messages?uid=u&categories=2").contains("\"id\":504"));
        assertFalse(get("/push/6736/messages?uid=u&categories=2").contains("\"id\":501"));
    }

    private static String get(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static void post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
    }
}
