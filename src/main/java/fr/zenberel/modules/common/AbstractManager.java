package fr.zenberel.modules.common;

/**
 * Base of the module managers: the source whose data they load.
 */
public class AbstractManager {

    /**
     * 0 until setSourceId is called.
     */
    private long sourceId;

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }
}
