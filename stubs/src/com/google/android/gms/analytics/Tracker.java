// Stand-in for Google Analytics' Tracker, not the real library: hits are accepted and dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> params) {
    }
}
