/*
 * A video item whose title is stored as the base item's name. The three-argument constructor also
 * sets the type to VIDEO_YOUTUBE, while the empty constructor leaves url and thumbnail unset.
 */
package fr.zenberel.modules.common.model.item;

public class Video extends BaseItem {
    private String url;
    private String thumbnail;

    public Video() {
    }

    public Video(String title, String description, String url) {
        setName(title);
        setDescription(description);
        setType(DynamicType.VIDEO_YOUTUBE);
        this.url = url;
    }

    public void setTitle(String title) {
        setName(title); // Video title is mapped to its name
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }
}
