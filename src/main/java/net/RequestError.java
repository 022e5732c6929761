package net;

/**
 * Why a request failed: the HTTP status, or -1 when no answer came back (no server set, no
 * connection, unreadable body).
 */
public class RequestError {
    /**
     * Compare with -1 before reading this as an HTTP status.
     */
    public final int code;
    public final String message;

    public RequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
