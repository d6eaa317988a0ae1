// Stand-in for the Facebook SDK 3 session states the app tests, not the real library.
package com.facebook;

public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED;

    public boolean isClosed() {
        return this == CLOSED;
    }
}
