// Stand-in for the Facebook SDK 3 UiLifecycleHelper, not the real library: makes sure a session is
// active and, while the host is resumed, passes the active session's changes to its callback. The
// stand-in session lives only in memory, so there is nothing to save or release.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Activity mActivity;
    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(mActivity));
        }
    }

    public void onResume() {
        if (mCallback != null) {
            Session.sActiveSessionCallbacks.add(mCallback);
        }
    }

    public void onPause() {
        Session.sActiveSessionCallbacks.remove(mCallback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
