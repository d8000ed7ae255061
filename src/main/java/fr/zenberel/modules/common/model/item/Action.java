package fr.zenberel.modules.common.model.item;

import java.io.Serializable;

/**
 * Action requested along with an item when its screen is opened.
 */
public class Action implements Serializable {
}
