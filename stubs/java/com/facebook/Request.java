/*
 * Stand-in for the sign-in SDK's graph request (com.facebook.Request), compiled with the app
 * because the SDK is a sign-in service that cannot be used here. newMeRequest answers the single
 * stand-in account (id "100000000000001", name "Usuario Facebook",
 * e-mail "facebook@nutrilite.example"), which the backend stand-in knows; nothing leaves the app.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    static final String ACCOUNT_ID = "100000000000001";
    static final String ACCOUNT_NAME = "Usuario Facebook";
    static final String ACCOUNT_EMAIL = "facebook@nutrilite.example";

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Posts the answer to the main thread. The account is given only while the session is open;
     * otherwise the callback gets a null user.
     */
    public void executeAsync() {
        // Unlike the SDK's executeAsync, which returns a RequestAsyncTask and calls the Graph API,
        // this returns nothing and only posts the fixed answer.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                if (session != null && session.isOpened()) {
                    user = new StandInUser();
                }
                if (callback != null) {
                    callback.onCompleted(user, new Response());
                }
            }
        });
    }

    private static class StandInUser implements GraphUser {

        private final Map<String, Object> fields;

        StandInUser() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", ACCOUNT_ID);
            map.put("name", ACCOUNT_NAME);
            map.put("email", ACCOUNT_EMAIL);
            fields = Collections.unmodifiableMap(map);
        }

        @Override
        public String getId() {
            return ACCOUNT_ID;
        }

        @Override
        public String getName() {
            return ACCOUNT_NAME;
        }

        @Override
        public Map<String, Object> asMap() {
            return fields;
        }
    }
}
