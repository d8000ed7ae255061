package fr.zenberel.modules.common.rest.exception;

/**
 * The server answered with a non-2xx status.
 */
public class HttpErrorException extends RestException {
    private final int code;
    private final String errorBody;

    public HttpErrorException(int code, String message, String errorBody) {
        // The message is the status followed by the reason: 404 and "Not Found" give "404 Not
        // Found".
        super(code + " " + message);
        this.code = code;
        this.errorBody = errorBody;
    }

    public int getCode() {
        return code;
    }

    /**
     * Body of the error answer, null when there was none.
     */
    public String getErrorBody() {
        return errorBody;
    }
}
