/*
 * Gives activities a Handler that passes each message to the activity's handleMessage while
 * holding the activity only through a weak reference. Once the activity has been collected,
 * messages are dropped. Subclasses override handleMessage, which does nothing here.
 */
package com.belrenia.mundojuridico;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SODAActivity extends Activity {

    public static class IncomingHandler extends Handler {
        private final WeakReference<SODAActivity> mTarget;

        public IncomingHandler(SODAActivity target) {
            mTarget = new WeakReference<SODAActivity>(target);
        }


        @Override
        public void handleMessage(Message msg) {
            SODAActivity target = mTarget.get();
            if (target != null) {
                target.handleMessage(msg);
            }
        }
    }

    public void handleMessage(Message msg) {
        //sub classes overriding this method
    }
}
