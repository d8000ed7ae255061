// Routes of the stand-in for the app's server: one line per route of the platform API, answered from the data
// files in stubs/server/data.
package fr.zenberel.stubserver;

final class Routes {

    private Routes() {
    }

    static void addAll(StubServer server) {
        // The app's config (ConfigLoaderManager): data_{appId}.xml; the parent app id is not needed to find it.
        server.get("/dataxml/{appId}/ANDROID/", request -> server.file("dataxml/data_" + request.param("appId") + ".xml"));

        // Employment module (EmploymentService, see EmploymentRoutes).
        server.get("/moduleemployment/{sourceId}", request -> EmploymentRoutes.configuration(server, request));
        server.get("/moduleemployment/{sourceId}/search", request -> EmploymentRoutes.search(server, request));
        server.get("/moduleemployment/{sourceId}/jobtext", request -> EmploymentRoutes.jobTitles(server, request));
    }
}
