package com.zenretia.emojitap.data.task.base.http.response;

import java.io.InputStream;

/**
 * What a fetch answered: its status code and, when it succeeded, the body stream.
 */
public class Response {

    private final int code;
    private final InputStream stream;

    /**
     * stream may be null; callers check isSuccessful before reading it.
     */
    public Response(int code, InputStream stream) {
        this.code = code;
        this.stream = stream;
    }

    /**
     * True for a 2xx status.
     */
    public boolean isSuccessful() {
        // For example, 204 is successful, while 304 and 404 are not.
        return code >= 200 && code < 300;
    }

    /**
     * The body, to be closed by the reader; null when the fetch did not succeed.
     */
    public InputStream getStream() {
        return stream;
    }
}
