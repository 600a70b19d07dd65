/*
 * Stand-in for the analytics tracker (com.google.android.gms.analytics.Tracker), which is not
 * available here; compiled with the app. send writes the hit's fields to the log
 * (tag "GoogleAnalytics") and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    /**
     * Logs one line, e.g. "hit tracker=2130968577 {hit=event, category=CARRINHO, action=..., label=...}".
     */
    public void send(Map<String, String> params) {
        // The library queues hits for dispatch, while this only logs them.
        Log.i(GoogleAnalytics.TAG, "hit tracker=" + configResId + " " + params);
    }
}
