// Stand-in for the Facebook SDK 3 Session, not the real library: there is no Facebook sign-in and
// no network. Opening a session signs in one stand-in user at once (see Request) with a stand-in
// access token; closing clears it. State changes reach the callbacks on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    static final String STAND_IN_ACCESS_TOKEN = "stand-in-access-token";

    private static Session sActiveSession;

    /** Callbacks of resumed UiLifecycleHelpers: they hear whichever session is active. */
    static final List<StatusCallback> sActiveSessionCallbacks = new ArrayList<StatusCallback>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /** A new active session, opened at once for the stand-in user. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        if (callback != null) {
            session.mCallbacks.add(callback);
        }
        session.mAccessToken = STAND_IN_ACCESS_TOKEN;
        session.setState(SessionState.OPENED);
        return session;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        setState(SessionState.CLOSED);
    }

    /** The stand-in signs in without a login activity, so every result counts as handled. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return true;
    }

    private void setState(final SessionState state) {
        mState = state;
        final List<StatusCallback> callbacks = new ArrayList<StatusCallback>(mCallbacks);
        if (this == sActiveSession) {
            callbacks.addAll(sActiveSessionCallbacks);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks) {
                    callback.call(Session.this, state, null);
                }
            }
        });
    }
}
