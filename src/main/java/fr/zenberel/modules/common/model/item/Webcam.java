/*
 * A webcam item carrying a page url, three resolution-specific stream links and a thumbnail link,
 * each read through its own getter.
 */
package fr.zenberel.modules.common.model.item;

public class Webcam extends BaseItem {
    private String url;
    private String normalDefLink;
    private String highDefLink;
    private String lowDefLink;
    private String thumbnailLink;

    public String getUrl() {
        return url;
    }

    public String getNormalDefLink() {
        return normalDefLink;
    }

    public String getHighDefLink() {
        return highDefLink;
    }

    public String getLowDefLink() {
        return lowDefLink;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    /**
     * The deprecated setters, under the older urlHigh and urlNormal names, write the same fields
     * that getHighDefLink and getNormalDefLink return.
     */
    @Deprecated
    public void setUrlHigh(String highDefLink) {
        this.highDefLink = highDefLink;
    }

    @Deprecated
    public void setUrlNormal(String normalDefLink) {
        this.normalDefLink = normalDefLink;
    }
}
