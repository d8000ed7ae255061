/*
 * A read-only Serializable record of one push category: its id, name and picture URL. It has
 * getters and no setters or constructor.
 */
package fr.zenberel.modules.notifications.core.model;

import java.io.Serializable;

/**
 * A push category the user can subscribe to.
 */
public class NotificationCategory implements Serializable {
    private long id;
    private String name;
    private String pictureUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
