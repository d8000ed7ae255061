package fr.zenberel.modules.common.model.item;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.model.item.article.MapLink;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Common part of every item sent by the server. The JSON "type" (a DynamicType name) picks the
 * class; unknown kinds, or items without type, stay of the declared class (mapper set up by
 * CustomJacksonHttpMessageConverter).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
@JsonSubTypes({
        // Each name must match a DynamicType constant. EXISTING_PROPERTY with visible = true also
        // lets the same "type" value fill the type field. APP has no entry here, so such items
        // stay of the declared class.
        @JsonSubTypes.Type(value = Article.class, name = "ARTICLE"),
        @JsonSubTypes.Type(value = Webcam.class, name = "WEBCAM"),
        @JsonSubTypes.Type(value = Video.class, name = "VIDEO_YOUTUBE"),
        @JsonSubTypes.Type(value = Module.class, name = "MODULE"),
        @JsonSubTypes.Type(value = Network.class, name = "NETWORK"),
        @JsonSubTypes.Type(value = Photo.class, name = "PHOTO"),
        @JsonSubTypes.Type(value = DataHub.class, name = "DATAHUB"),
        @JsonSubTypes.Type(value = ThirdPartyApplication.class, name = "THIRD_PARTY_APPLICATION"),
        @JsonSubTypes.Type(value = Contact.class, name = "CONTACT"),
        @JsonSubTypes.Type(value = PushNotification.class, name = "PUSH_NOTIFICATION"),
        @JsonSubTypes.Type(value = MapLink.class, name = "MAP_LINK")
})
public class BaseItem implements Serializable {
    // Protected so subclasses can read and set the id directly.
    protected long id;
    private String name;
    private String description;
    private DynamicType type;
    private String importId;
    private DateTime publishDate;
    private String imageURL;
    private String geoJson;
    private double latitude;
    private double longitude;
    private String category;
    // Null when the server sends no address.
    private Address address;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DynamicType getType() {
        return type;
    }

    public void setType(DynamicType type) {
        this.type = type;
    }

    public String getImportId() {
        return importId;
    }

    public void setImportId(String importId) {
        this.importId = importId;
    }

    public DateTime getPublishDate() {
        return publishDate;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getGeoJson() {
        return geoJson;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * (0, 0) stands for no position.
     */
    public boolean hasPosition() {
        // An item at exactly latitude 0 and longitude 0 counts as having no position.
        return latitude != 0 || longitude != 0;
    }

    /** Null without position. */
    @JsonIgnore
    public LatLng getPosition() {
        return hasPosition() ? new LatLng(latitude, longitude) : null;
    }

    public String getCategory() {
        return category;
    }

    public Address getAddress() {
        return address;
    }

    public boolean isValid() {
        // Always true here; subclasses may override it.
        return true;
    }

    /**
     * False for a stub that only carries an id (or import id), e.g. built from a deep link: it has no type (the
     * server types its items), and may have a name (MainActivity names an opened item after the app).
     */
    public boolean isComplete() {
        return type != null;
    }

    /**
     * Same class and same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes means a subclass with the same id is not equal: an Article with id 5
        // differs from a Video with id 5. Name, type and other fields are ignored.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id == ((BaseItem) o).id;
    }

    @Override
    public int hashCode() {
        // The hash depends only on id, matching equals.
        return Long.hashCode(id);
    }
}
