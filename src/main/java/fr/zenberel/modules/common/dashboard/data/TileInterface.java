package fr.zenberel.modules.common.dashboard.data;

/**
 * Something shown as a tile; width and height are in twelfths of the screen width.
 */
public interface TileInterface {

    String getName();

    /**
     * The tile's look: its layout, colours, images and size.
     */
    TileView getTileView();

    int getHeight();

    int getWidth();
}
