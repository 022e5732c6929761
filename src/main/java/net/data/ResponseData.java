package net.data;

/**
 * The raw answer of a request: HTTP status and body text.
 */
public class ResponseData {
    /**
     * The HTTP status, with body as the text received.
     */
    public final int code;
    public final String body;

    public ResponseData(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
