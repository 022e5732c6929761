package net;

import net.data.ResponseData;

/**
 * Answer of a network request, delivered on the main thread: the parsed value with the raw
 * response, or the error.
 */
public interface ResultCallback<T> {
    /**
     * response carries the status and raw body behind result.
     */
    void onSuccess(T result, ResponseData response);

    /**
     * error.code is -1 when no answer came back.
     */
    void onFailure(RequestError error);
}
