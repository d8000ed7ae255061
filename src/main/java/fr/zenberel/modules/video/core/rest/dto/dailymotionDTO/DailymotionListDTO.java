package fr.zenberel.modules.video.core.rest.dto.dailymotionDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A list answer of the Dailymotion API: one page of objects.
 */
public class DailymotionListDTO<T extends Serializable> implements Serializable {

    /**
     * Stays null when the answer has no "list" field.
     */
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
