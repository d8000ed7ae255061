// Routes of the stand-in for the app's server: one line per route of the platform API, answered from the data
// files in stubs/server/data.
package fr.zenberel.stubserver;

final class Routes {

    static final java.util.Set<String> NEWSLETTER_SUBSCRIBERS = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private Routes() {
    }

    static void addAll(StubServer server) {
        // The app's config (ConfigLoaderManager): data_{appId}.xml; the parent app id is not needed to find it.
        server.get("/dataxml/{appId}/ANDROID/", request -> server.file("dataxml/data_" + request.param("appId") + ".xml"));

        // newsletter: the sign-up page (the source's "url"), and the sign-up it posts (email=...), kept while
        // the server runs
        server.get("/newsletter/{appId}/", request -> new StubServer.Response(200, "text/html; charset=utf-8",
                java.nio.file.Files.readAllBytes(new java.io.File(server.getDataDir(), "newsletter/index.html").toPath())));
        server.post("/newsletter/{appId}/", request -> {
            String email = java.net.URLDecoder.decode(request.body.replaceFirst("^email=", ""), "UTF-8");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return new StubServer.Response(400, StubServer.JSON, "{\"error\":\"invalid email\"}".getBytes("UTF-8"));
            }
            NEWSLETTER_SUBSCRIBERS.add(request.param("appId") + "/" + email);
            return StubServer.Response.json("{}");
        });

        // Video module (VideoManager): the YouTube Data API v3 under /youtube/v3 and the Dailymotion API under
        // /dailymotion, answered from video/youtube/*.json and video/dailymotion/*.json (see VideoRoutes).
        server.get("/youtube/v3/playlists", request -> VideoRoutes.youtubePlaylists(server, request));
        server.get("/youtube/v3/playlistItems", request -> VideoRoutes.youtubePlaylistItems(server, request));
        server.get("/youtube/v3/videos", request -> VideoRoutes.youtubeVideos(server, request));
        server.get("/dailymotion/user/{userId}/playlists", request -> VideoRoutes.dailymotionPlaylists(server, request));
        server.get("/dailymotion/playlist/{playlistId}/videos", request -> VideoRoutes.dailymotionVideos(server, request));

        // Login module (LoginManager): configuration of a login source, in-app login, token renewal and logout
        // (see LoginRoutes, data in login/).
        server.get("/modulelogin/{sourceId}", request -> LoginRoutes.configuration(server, request));
        server.post("/modulelogin/{sourceId}/token", LoginRoutes::token);
        server.post("/modulelogin/{sourceId}/logout", LoginRoutes::logout);
        server.post("/modulelogin/{sourceId}/inapp", request -> LoginRoutes.inAppLogin(server, request));
    }
}
