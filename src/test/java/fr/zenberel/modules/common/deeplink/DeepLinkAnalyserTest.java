package fr.zenberel.modules.common.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigTest;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Module;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.model.item.Webcam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class DeepLinkAnalyserTest {

    private static BaseItem analyse(String link) throws Exception {
        // Links are given without scheme; the helper adds it.
        return DeepLinkAnalyser.analyse(Uri.parse("zenberel://" + link));
    }

    @Test
    public void eachFormOfDeepLinkGivesItsItem() throws Exception {
        // App id 6736 decides which application links count as this app's own.
        ClientConfig.set(new ClientConfig(0, 6736, "https://appli.example/zenberel/api", ClientConfig.CUSTOMER_CITY, 0, null, false, 1, 1, ClientConfig.MODE_APP, false, "RELEASE"));
        Hawk.init(RuntimeEnvironment.getApplication()).setEncryption(new NoEncryption()).build();
        ConfigTest.registerWeather();
        Config.setInstance(ConfigTest.loadBundled(RuntimeEnvironment.getApplication()));

        assertEquals(12L, ((App) analyse("application/12")).getId());
        // A link into this app's own data gives the article itself, while the same path under app
        // 99 gives that App with a Network start item whose URL ends with the data path.
        assertEquals(5L, ((Article) analyse("application/6736/data/article/5")).getId());
        App other = (App) analyse("application/99/data/article/5");
        assertEquals(99L, other.getId());
        assertTrue(((Network) other.getStartItem()).getUrl().endsWith("data/article/5"));
        assertEquals(4L, ((Module) analyse("data/module/4")).getId());
        // Lookup by type or by analytics name resolves to source 4 of the bundled file; an unknown
        // type gives null.
        assertEquals(4L, ((Module) analyse("data/module?type=weather")).getId());
        assertEquals(4L, ((Module) analyse("data/module?analytics=weather")).getId());
        assertNull(analyse("data/module?type=nosuchmodule"));
        // The importId keeps its space as given in the link.
        assertEquals("a b", ((Article) analyse("data/article?importId=a b")).getImportId());
        assertEquals(7L, ((Webcam) analyse("data/webcam/7")).getId());
        assertTrue(analyse("data/unknown") == null);
    }
}
