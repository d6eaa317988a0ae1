/*
 * Gives support fragment activities a protected nested Handler that holds its activity weakly and
 * passes each message to that activity's handleMessage. Messages are dropped once the activity has
 * been garbage collected. The base handleMessage is empty, so subclasses override it to act.
 */
package com.belrenia.mundojuridico;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

public class SODAFragmentActivity extends FragmentActivity {

    protected static class IncomingHandler extends Handler {
        private final WeakReference<SODAFragmentActivity> mTarget;

        public IncomingHandler(SODAFragmentActivity target) {
            mTarget = new WeakReference<SODAFragmentActivity>(target);
        }


        @Override
        public void handleMessage(Message msg) {
            SODAFragmentActivity target = mTarget.get();
            if (target != null) {
                target.handleMessage(msg);
            }
        }
    }

    public void handleMessage(Message msg) {
        //sub classes overriding this method
    }

}
