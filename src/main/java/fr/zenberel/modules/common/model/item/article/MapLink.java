package fr.zenberel.modules.common.model.item.article;

import fr.zenberel.modules.common.model.item.BaseItem;

/**
 * Class representing references to items associated with a rich editing
 */
public class MapLink extends BaseItem {
    /**
     * Identifies the map this link points into, paired with pointId below.
     */
    private long mapId;
    private long pointId;

    public long getMapId() {
        return mapId;
    }

    public long getPointId() {
        return pointId;
    }
}
