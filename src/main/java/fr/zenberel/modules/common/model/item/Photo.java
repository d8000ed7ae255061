/*
 * An item type that adds nothing to its base class.
 */
package fr.zenberel.modules.common.model.item;

public class Photo extends BaseItem {
}
