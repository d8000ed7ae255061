package fr.zenberel.modules.notifications.core.model;

import fr.zenberel.modules.common.model.item.BaseItem;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * A push message sent by the server: its text, its category, whether it shows in the home flash
 * banner, and the item it opens.
 */
public class NotificationMessage implements Serializable {
    private long id;
    /**
     * A category id, matched against NotificationCategory.getId to fill the category tabs.
     */
    private long category;
    private String message;
    private DateTime date;
    private boolean flash;
    /**
     * May be null; a tap then only marks the message read.
     */
    private BaseItem data;

    public long getId() {
        return id;
    }

    public long getCategory() {
        return category;
    }

    public String getMessage() {
        return message;
    }

    public DateTime getDate() {
        return date;
    }

    public boolean isFlash() {
        return flash;
    }

    public BaseItem getData() {
        return data;
    }
}
