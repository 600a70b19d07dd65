/*
 * Stand-in for the sign-in SDK's activity helper (com.facebook.UiLifecycleHelper), compiled with
 * the app because the SDK is a sign-in service that cannot be used here. It keeps an active
 * session that is not closed, and registers the activity's status callback with it while the
 * activity is resumed.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    /**
     * The activity argument is ignored, unlike the SDK's helper, which keeps it.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    /**
     * Leaves an active session (a new, not yet opened one when there is none or it was closed).
     */
    public void onCreate(Bundle savedInstanceState) {
        // The saved state is ignored, whereas the SDK's helper restores the session from it.
        ensureActiveSession();
    }

    public void onResume() {
        Session session = ensureActiveSession();
        if (callback != null) {
            session.addCallback(callback);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null) {
            session.removeCallback(callback);
        }
    }

    public void onDestroy() {
        onPause();
    }

    /** The stand-in session has nothing to save. */
    public void onSaveInstanceState(Bundle outState) {
    }

    /** The stand-in never starts a sign-in activity, so no result is for it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private Session ensureActiveSession() {
        Session session = Session.getActiveSession();
        if (session == null || session.isClosed()) {
            session = new Session();
            Session.setActiveSession(session);
        }
        return session;
    }
}
