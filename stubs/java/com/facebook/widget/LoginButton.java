/*
 * Stand-in for the sign-in SDK's login button (com.facebook.widget.LoginButton), compiled with the
 * app because the SDK is a sign-in service that cannot be used here. A plain Button a layout can
 * hold; a tap opens the active session as the single stand-in account, which reports the new
 * state to the session's status callbacks.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The stand-in asks for no permissions: the list is accepted and not used.
     */
    public void setPublishPermissions(List<String> permissions) {
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the SDK's button, a tap never starts a login activity or signs out an
                // open session.
                Session session = Session.getActiveSession();
                if (session != null) {
                    session.open();
                }
            }
        });
    }
}
