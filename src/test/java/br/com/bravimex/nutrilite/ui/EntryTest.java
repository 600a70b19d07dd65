/*
 * Robolectric test of the entry screen MainActivity. Each of its three buttons starts one intent,
 * and both creating the screen and each resume reset the application's isLogged flag to false.
 * click idles the main looper after every tap so that the next button accepts its click.
 */
package br.com.bravimex.nutrilite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.ui.login.activity.LoginActivity;
import br.com.bravimex.nutrilite.ui.test.activity.Cadastro;

/**
 * The entry screen, ui.MainActivity.
 */
public class EntryTest extends AppTest {

	@Test
	public void buttonsOpenTheirScreensAndLoginFlagIsCleared() {
		Nutrilite app = (Nutrilite) RuntimeEnvironment.getApplication();
		// Set before setup, so the assert below shows that creating the screen clears it.
		app.isLogged = true;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertFalse(app.isLogged);

		click(activity, R.id.btn_access);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, R.id.btn_test);
		assertEquals(Cadastro.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, R.id.btn_register);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		// The register button opens an external address with ACTION_VIEW rather than an app
		// screen.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.vendas.example/IRE/IMCReg.aspx", browser.getDataString());

		// Coming back to the screen (resume without a new onCreate) clears the flag again.
		app.isLogged = true;
		// Without the flag set again just above, the second assert would pass whether or not
		// resume clears it.
		controller.pause().resume();
		assertFalse(app.isLogged);
	}

	/**
	 * Clicks, then lets the debouncing click listener enable itself again.
	 */
	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
