/*
 * Stand-in for the sign-in SDK's user object (com.facebook.model.GraphUser), compiled with the app
 * because the SDK is a sign-in service that cannot be used here. Only what MainActivity reads:
 * the id, the name, and the fields as a map (the e-mail under "email").
 */
package com.facebook.model;

import java.util.Map;

/**
 * Does not extend GraphObject, unlike the SDK's.
 */
public interface GraphUser {

    String getId();

    String getName();

    Map<String, Object> asMap();
}
