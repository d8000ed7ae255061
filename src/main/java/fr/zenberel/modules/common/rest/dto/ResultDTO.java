package fr.zenberel.modules.common.rest.dto;

import java.io.Serializable;

/**
 * Envelope of the server answers: the payload is under "data".
 */
public class ResultDTO<T> implements Serializable {
    /**
     * This is null when the answer has no "data"; BaseRepository reports that as an
     * InvalidDataException.
     */
    private T data;

    public T getData() {
        return data;
    }
}
