/*
 * Stand-in for the analytics service entry point (com.google.android.gms.analytics.GoogleAnalytics),
 * which is not available here; compiled with the app. Only the members the app calls. It sends
 * nothing anywhere: trackers write their hits to the log (tag "GoogleAnalytics").
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private int localDispatchPeriod;

    private GoogleAnalytics() {
    }

    /**
     * One shared instance per process, whatever the context.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Only kept for the dispatchLocalHits log line, whereas the library uses it to schedule
     * sending queued hits.
     */
    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    /**
     * configResId names the tracker configuration resource; the stand-in only keeps it to name
     * the tracker in the log.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }

    /**
     * Hits are logged as they are sent, so nothing is ever waiting here.
     */
    public void dispatchLocalHits() {
        Log.d(TAG, "dispatchLocalHits: nothing queued (period " + localDispatchPeriod + " s)");
    }
}
