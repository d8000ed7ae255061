package fr.zenberel.modules.common.model.item;

/**
 * Kind of a BaseItem; the constant name is the JSON "type" value that picks the item class.
 */
public enum DynamicType {
    ARTICLE,
    WEBCAM,
    VIDEO_YOUTUBE,
    /**
     * APP has no subtype in BaseItem, so items of this kind stay of the declared class.
     */
    APP,
    MODULE,
    NETWORK,
    PHOTO,
    DATAHUB,
    THIRD_PARTY_APPLICATION,
    CONTACT,
    PUSH_NOTIFICATION,
    MAP_LINK
}
