package fr.zenberel.modules.common.rest.exception;

/**
 * A REST call failed (transport failure when built from its cause).
 */
public class RestException extends Exception {

    public RestException() {
    }

    public RestException(String message) {
        super(message);
    }

    /**
     * As with Throwable, the message becomes cause.toString().
     */
    public RestException(Throwable cause) {
        super(cause);
    }
}
