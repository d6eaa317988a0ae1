// Stand-in for the Facebook SDK 3 Response, not the real library: only whether the request failed.
package com.facebook;

public class Response {

    private final Exception mError;

    Response(Exception error) {
        mError = error;
    }

    public Exception getError() {
        return mError;
    }
}
