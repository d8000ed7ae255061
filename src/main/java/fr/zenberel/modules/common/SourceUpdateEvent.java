package fr.zenberel.modules.common;

import fr.zenberel.modules.common.modules.ModuleType;

/**
 * EventBus event: the data of a source has changed (e.g. a push was received), its icons must be refreshed.
 */
public class SourceUpdateEvent {

    /**
     * The source and module type that identify which icons to refresh.
     */
    public long sourceId;
    public ModuleType moduleType;

    public SourceUpdateEvent(long sourceId, ModuleType moduleType) {
        this.sourceId = sourceId;
        this.moduleType = moduleType;
    }
}
