/*
 * Stand-in for the sign-in SDK's request response (com.facebook.Response), compiled with the app
 * because the SDK is a sign-in service that cannot be used here. The app only receives it in
 * Request.GraphUserCallback and reads nothing from it.
 */
package com.facebook;

/**
 * Lacks the SDK's getError method.
 */
public class Response {

    Response() {
    }
}
