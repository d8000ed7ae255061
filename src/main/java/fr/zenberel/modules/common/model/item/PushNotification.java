package fr.zenberel.modules.common.model.item;

/**
 * A notification message; its id is the message id.
 */
public class PushNotification extends BaseItem {
}
