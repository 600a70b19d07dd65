/*
 * Stand-in for the sign-in SDK's session states (com.facebook.SessionState), compiled with the
 * app because the SDK is a sign-in service that cannot be used here. Only the states the
 * stand-in session goes through.
 */
package com.facebook;

/**
 * Omits SDK states such as OPENING.
 */
public enum SessionState {
    /** Made by UiLifecycleHelper, not yet signed in. */
    CREATED,
    /** Signed in as the stand-in account after a LoginButton tap. */
    OPENED,
    /** Closed by Session.close(); a closed session is never opened again. */
    CLOSED
}
