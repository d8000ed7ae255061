package fr.zenberel.modules.employment;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.stubserver.StubServer;

/** The stand-in server in-process (data of stubs/server/data, employment source 7), the app's client config on it. */
final class EmploymentTestServer {

    static final long SOURCE_ID = 7;

    private EmploymentTestServer() {
    }

    static StubServer start() throws Exception {
        StubServer server = new StubServer(new File("stubs/server/data"));
        server.start(0);
        ClientConfig.set(new ClientConfig(6736, 6736, server.getUrl(), ClientConfig.CUSTOMER_CITY, 0, "EU",
                false, 1, 1, ClientConfig.MODE_APP, false, "RELEASE"));
        CacheManager.init(RuntimeEnvironment.getApplication());
        CacheManager.getInstance().clear();
        Hawk.init(RuntimeEnvironment.getApplication()).setEncryption(new NoEncryption()).build();
        Hawk.deleteAll();
        return server;
    }

    static void stop(StubServer server) {
        server.stop();
        CacheManager.getInstance().closeDb();
    }
}
