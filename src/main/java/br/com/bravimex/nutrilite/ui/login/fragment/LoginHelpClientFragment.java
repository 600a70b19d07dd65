/*
 * Shows a static help screen inflated from a layout. With no state and no arguments, newInstance
 * only wraps the constructor.
 */
package br.com.bravimex.nutrilite.ui.login.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.bravimex.nutrilite.R;

/**
 * Help over the login form: where a client finds the client number to type. LoginActivity
 * adds it on the back stack, so Back closes it.
 */
public class LoginHelpClientFragment extends Fragment {

	public static LoginHelpClientFragment newInstance() {
		return new LoginHelpClientFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached to the container here, because the fragment manager attaches the returned
		// view when it adds the fragment.
		return inflater.inflate(R.layout.fragment_login_help_client, container, false);
	}
}
