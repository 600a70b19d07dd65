/*
 * Every screen extends this activity. When created it prepares a centered, long loading toast. It
 * binds views right after each layout is set, and while resumed it is the current activity, which
 * it stops being on destroy. Registration follows super.onResume, and the clearing happens before
 * super.onDestroy, so a destroyed activity is cleared while its own state is still intact.
 */
package br.com.bravimex.nutrilite.ui.common;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import br.com.bravimex.nutrilite.R;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: the "loading" toast, view injection on setContentView and the
 * registration as the current activity that the Server classes use from their threads.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Built in onCreate and only shown when a subclass calls show().
	 */
	protected Toast toastload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No content is set here, so subclasses may still call requestWindowFeature.
		toastload = Toast.makeText(this, R.string.Carregando, Toast.LENGTH_LONG);
		// Centered rather than at the toast's default bottom position, so the loading message sits
		// mid-screen.
		toastload.setGravity(Gravity.CENTER, 0, 0);
	}

	/**
	 * Injects the views right after the layout is set, so the injected fields can be used as soon
	 * as this returns.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection looks up views in the inflated layout, so it must follow super; run before it,
		// no views would be found.
		ButterKnife.inject(this);
	}

	/**
	 * Coming to the front makes this the activity that Nutrilite.getCurrentActivity() returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after super.onResume, so the activity is already resumed when it becomes current.
		Activities.setCurrent(this);
	}

	/**
	 * Clears the current activity only if it is still this one.
	 */
	@Override
	protected void onDestroy() {
		Activities.clearCurrentActivity(this);
		super.onDestroy();
	}

	/**
	 * The package's default preferences, kept apart from the "mp" file.
	 */
	public SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}
}
