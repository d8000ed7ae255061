package fr.zenberel.modules.inform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.inform.core.InformManager;
import fr.zenberel.modules.inform.core.model.UserProfile;
import fr.zenberel.stubserver.StubServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The app as the inform screens meet it: the bundled config (source 8 is the inform module), the
 * stand-in server as the API, and an activity of the app hosting the module's fragments.
 */
public abstract class InformTestSupport {

    public static class Host extends AbstractActivity {
    }

    protected final Context context = RuntimeEnvironment.getApplication();
    protected StubServer server;
    protected Host host;

    public void start() throws Exception {
        onMainThreadCallbacks();
        server = new StubServer(new File("stubs/server/data"));
        server.start(0);
        ClientConfig.set(new ClientConfig(0, 6736, server.getUrl(), ClientConfig.CUSTOMER_CITY, 0, null, false, 1, 1, ClientConfig.MODE_APP, false, "RELEASE"));
        Hawk.init(context).setEncryption(new NoEncryption()).build();
        // the inform source is authenticated: the user has logged in
        Hawk.put("login_profile", new fr.zenberel.modules.login.core.model.Profile());
        CacheManager.init(context);
        Config.newInstance().registerFactories();
        final Config[] loaded = new Config[1];
        final CountDownLatch latch = new CountDownLatch(1);
        new ConfigLoaderManager(context).loadLocalOrTryToDownloadConfig(6736, new ConfigLoaderManager.OnConfigurationLoaded() {
            @Override
            public void onConfigurationError() {
                latch.countDown();
            }

            @Override
            public void onConfigurationLoaded(Config config) {
                loaded[0] = config;
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        Config.setInstance(loaded[0]);
        new InformManager(context).setCurrentSheet(null);
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * On a device Retrofit answers on the main thread; it decides so from the VM name when first
     * used, which on the JVM would leave callbacks on OkHttp's threads.
     */
    private static void onMainThreadCallbacks() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null ? null : String.valueOf(((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    public void stop() {
        server.stop();
    }

    protected void setEmail(String email) {
        UserProfile profile = new UserProfile();
        profile.setEmail(email);
        new InformManager(context).setProfile(profile);
    }

    /** Opens the module as a tap on its source does. */
    protected void openModule() {
        Source source = Config.getInstance().getSource(8);
        host.openFragment((AbstractModuleFragment) source.getFactory().getFragmentBuilder(host, source).build());
        idle();
    }

    protected Fragment current() {
        return host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    protected static View row(RecyclerView recyclerView, int position) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 5000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }
}
