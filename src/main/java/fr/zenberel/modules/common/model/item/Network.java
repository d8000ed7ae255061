/*
 * A named link item with a URL and a flag recording whether it opens outside the app. The
 * no-argument constructor leaves url null and the flag false.
 */
package fr.zenberel.modules.common.model.item;

public class Network extends BaseItem {
    private String url;
    private boolean openOutApp;

    public Network() {
    }

    public Network(String name, String url, boolean openOutApp) {
        setName(name);
        this.url = url;
        this.openOutApp = openOutApp;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOpenOutApp() {
        return openOutApp;
    }
}
