package fr.zenberel.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StubServerTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = new StubServer(new File("stubs/server/data"));
        server.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void servesTheConfigOfTheApp() throws Exception {
        HttpURLConnection connection = open("/dataxml/1/ANDROID/?parent=0");
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("application/xml"));
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<config id=\"1\""));
        }
    }

    @Test
    public void answers404ForAnAppWithoutConfig() throws Exception {
        assertEquals(404, open("/dataxml/999/ANDROID/?parent=0").getResponseCode());
    }

    private HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
    }
}
