package fr.zenberel.modules.common.modules.moduleNotification.model;

/**
 * One favourite item (id and kind), sent to the push backend.
 */
public class FavoriteCustomizationInformation {
    private long id;
    private String type;

    /**
     * The no-argument constructor lets a mapper create the object before filling its fields.
     */
    public FavoriteCustomizationInformation() {
    }

    public FavoriteCustomizationInformation(long id, String type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
