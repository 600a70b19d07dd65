/*
 * Stand-in for the sign-in SDK's session (com.facebook.Session), compiled with the app because the
 * SDK is a sign-in service that cannot be used here. One active session per process; a
 * LoginButton tap opens it as the single stand-in account (see Request), and every state change
 * is reported to the status callbacks registered by UiLifecycleHelper.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    static void setActiveSession(Session session) {
        activeSession = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    /**
     * Package-private here, while the SDK's isClosed, addCallback, removeCallback and
     * setActiveSession are public.
     */
    boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public void close() {
        if (state != SessionState.CLOSED) {
            changeState(SessionState.CLOSED);
        }
    }

    /**
     * Called by the stand-in LoginButton on a tap: signs in as the stand-in account. Only a new
     * session opens; an open or closed one stays as it is.
     */
    public void open() {
        // A CREATED session goes straight to OPENED, skipping the SDK's OPENING state.
        if (state == SessionState.CREATED) {
            changeState(SessionState.OPENED);
        }
    }

    void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void changeState(SessionState newState) {
        state = newState;
        // A copy, so a callback may register or remove callbacks while being called.
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, null);
        }
    }
}
