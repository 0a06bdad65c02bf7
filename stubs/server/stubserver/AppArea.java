// Stands in for the web server of the app's four tab pages.
package stubserver;

/**
 * Serves app/tab1.html to app/tab4.html, one minimal page each.
 */
public class AppArea implements StubServer.Area {

    @Override
    public void install(StubServer server) {
        for (int tab = 1; tab <= 4; tab++) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Tab " + tab
                    + "</title></head><body><h1>Tab " + tab + "</h1></body></html>";
            server.route("app/tab" + tab + ".html", request -> page);
        }
    }
}
