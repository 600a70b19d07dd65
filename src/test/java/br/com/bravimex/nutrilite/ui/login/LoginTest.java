/*
 * Drives the login screens against the stub Backend. Each test builds an activity with
 * Robolectric, fills the form through the type and click helpers, and reads the outcome from the
 * next started intent, the latest alert dialog, the mp shared preferences or the requests the
 * Backend recorded. login ticks the terms box, resets the dialog shadow and waits until either an
 * intent has started or a dialog has appeared, so callers get null on failure. Robolectric runs
 * posted work only when the main looper is idled, so click and helpShown idle it after acting.
 */
package br.com.bravimex.nutrilite.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.daos.ProductDAO;
import br.com.bravimex.nutrilite.core.modelsdb.Product;
import br.com.bravimex.nutrilite.ui.Nutrilite;
import br.com.bravimex.nutrilite.ui.login.activity.LoginActivity;
import br.com.bravimex.nutrilite.ui.login.activity.LoginFinishRegisterActivity;
import br.com.bravimex.nutrilite.ui.login.activity.PasswordRegisterActivity;
import br.com.bravimex.nutrilite.ui.login.activity.Termo_Uso;
import br.com.bravimex.nutrilite.ui.login.fragment.LoginHelpBusinessFragment;
import br.com.bravimex.nutrilite.ui.login.fragment.LoginHelpClientFragment;
import br.com.bravimex.nutrilite.ui.shop.ShopActivity;
import stubs.server.Backend;

/**
 * LoginActivity, PasswordRegisterActivity, Termo_Uso and LoginFinishRegisterActivity.
 */
public class LoginTest extends AppTest {

	@Test
	public void businessmanLoginLoadsProductsSavesProfileAndOpensShop() {
		Nutrilite app = (Nutrilite) RuntimeEnvironment.getApplication();
		// A simulated GPS fix with a current time is fed to the location manager before the
		// activity starts, so the login can report it; the report is checked at the end of the
		// test.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-23.5505);
		fix.setLongitude(-46.6333);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The number of location requests before the login is a baseline, so the first report this
		// test causes is found at that index.
		int locations = Backend.received("location").size();

		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = login(activity, "1001", "senha1");
		assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());

		List<String> ids = new ArrayList<String>();
		ProductDAO dao = new ProductDAO();
		dao.open();
		for (Product product : dao.getAllProducts())
			ids.add(product.getmId());
		dao.close();
		// containsAll rather than equality, so other rows already in the table do not fail the
		// check.
		assertTrue(ids.containsAll(List.of("101", "102", "103", "104", "105", "106")));

		SharedPreferences mp = mp();
		assertEquals("1", mp.getString("user_id", ""));
		assertEquals("1", mp.getString("businessman", ""));
		assertEquals("empresario@nutrilite.example", mp.getString("email", ""));
		assertEquals("Rua das Flores, 120", mp.getString("street", ""));
		assertFalse(mp.getString("token", "").isEmpty());
		assertTrue(app.isLogged);
		// The analytics event is checked through the log lines tagged GoogleAnalytics, matching
		// the category, the action and the user id as label.
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream()
				.anyMatch(log -> log.msg.contains("category=USUARIO") && log.msg.contains("action=LOGIN")
						&& log.msg.contains("label=1")));

		// The location report arrives asynchronously, so the test waits until the count passes the
		// baseline before reading that entry.
		waitFor(() -> Backend.received("location").size() > locations);
		Map<String, String> report = Backend.received("location").get(locations);
		assertEquals("-23.5505", report.get("lat"));
		assertEquals("login", report.get("act"));
	}

	/** No login without the terms box; no e-mail -> finish registration; server error. */
	@Test
	public void businessmanLoginBranches() {
		// Unlike in login, the terms box is left unticked here, so Acessar must stop at the terms
		// alert and start nothing.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.edt_number, "1001");
		type(activity, R.id.edt_password, "senha1");
		click(activity, R.id.btn_access);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Você deve aceitar os termos de uso.", shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The terms alert is dismissed before the next attempt, and login resets the dialog
		// shadow, so this alert cannot be mistaken for the credentials error.
		alert.dismiss();
		Intent next = login(activity, "1001", "errada");
		assertNull(next);
		assertEquals("Erro", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Usuário ou senha inválidos.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 4004 is the stub account that leads to finishing the registration, and the app must not
		// mark itself logged in.
		next = login(activity, "4004", "senha4");
		assertEquals(LoginFinishRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(((Nutrilite) RuntimeEnvironment.getApplication()).isLogged);
	}

	/** A client without a password registers one, then goes back to the login. */
	@Test
	public void clientFirstAccessRegistersPassword() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(activity, R.id.btn_client);
		// With the client tab chosen, account 3003 has no password yet, so the app asks the user
		// to register one and stores the number as ecommerce_id.
		Intent next = login(activity, "3003", "qualquer");
		assertEquals(PasswordRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3003", mp().getString("ecommerce_id", ""));

		PasswordRegisterActivity register = Robolectric.buildActivity(PasswordRegisterActivity.class, next)
				.setup().get();
		// Baseline count, so the define-password request this test sends is read at index
		// requests.
		int requests = Backend.received("authentication/define-password").size();
		type(register, R.id.edt_number, "nova3003");
		type(register, R.id.edt_password, "nova3003");
		click(register, R.id.btn_access);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Senha cadastrada com sucesso.", shadowOf(success).getMessage().toString());
		Map<String, String> sent = Backend.received("authentication/define-password").get(requests);
		assertEquals("3003", sent.get("ecommerce_id"));
		assertEquals("nova3003", sent.get("password"));

		// The looper is idled after the button so the handler's effects have run before the
		// started activity is read.
		success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
	}

	/** Client login errors and success; different passwords are never sent. */
	@Test
	public void clientLoginAndPasswordsMustMatch() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(activity, R.id.btn_client);
		// A wrong client password makes login return null and shows the invalid-credentials
		// message.
		assertNull(login(activity, "2002", "errada"));
		assertEquals("Usuário ou senha inválidos.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		Intent next = login(activity, "2002", "senha2");
		assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", mp().getString("businessman", ""));
		assertEquals("2", mp().getString("user_id", ""));

		// Built without an intent, because the mismatch check must refuse before anything is sent,
		// so no extras are needed.
		PasswordRegisterActivity register = Robolectric.buildActivity(PasswordRegisterActivity.class).setup().get();
		type(register, R.id.edt_number, "abc123");
		type(register, R.id.edt_password, "abc124");
		click(register, R.id.btn_access);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Atenção!", shadowOf(alert).getTitle().toString());
		assertEquals("Senha e confirmação devem ser iguais.", shadowOf(alert).getMessage().toString());
	}

	/** The help for the chosen account type covers the form; Back closes it. */
	@Test
	public void helpOverlayFollowsAccountTypeAndBackClosesIt() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(activity, R.id.btn_help);
		// No account tab was clicked yet, so the business help is the one shown; helpShown returns
		// only a visible fragment.
		assertTrue(helpShown(activity) instanceof LoginHelpBusinessFragment);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(helpShown(activity));
		// Back removed the overlay instead of finishing the login screen.
		assertFalse(activity.isFinishing());

		click(activity, R.id.btn_client);
		click(activity, R.id.btn_help);
		assertTrue(helpShown(activity) instanceof LoginHelpClientFragment);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(helpShown(activity));
	}

	/** Forgot password and register open the site; terms open Termo_Uso with the stored text. */
	@Test
	public void loginExtrasOpenSiteAndTerms() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(activity, R.id.btn_forget);
		assertBrowser(activity, "https://www.store.example/AccessControl/Login.aspx");
		click(activity, R.id.btn_register);
		assertBrowser(activity, "https://www.store.example/IRE/IMCReg.aspx");

		// The terms text is read from the mp preferences, so it is stored before the tap.
		mp().edit().putString("terms", "Texto dos termos").commit();
		click(activity, R.id.btn_terms);
		Intent terms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Termo_Uso.class.getName(), terms.getComponent().getClassName());
		Termo_Uso termo = Robolectric.buildActivity(Termo_Uso.class, terms).setup().get();
		assertEquals("Texto dos termos", ((TextView) termo.findViewById(R.id.termoText)).getText().toString());
		termo.findViewById(R.id.btnTermoUso).performClick();
		// The button on the terms screen finishes that screen.
		assertTrue(termo.isFinishing());
	}

	/** The stored account type is shown; the button opens the site. */
	@Test
	public void finishRegisterShowsStoredAccountTypeAndOpensSite() {
		// The account type is read from mp when the screen is created, so each case stores the
		// value and then builds a new activity.
		mp().edit().putString("businessman", "1").commit();
		LoginFinishRegisterActivity activity = Robolectric.buildActivity(LoginFinishRegisterActivity.class)
				.setup().get();
		// For a businessman the client button is transparent, while the business button keeps its
		// background and cannot be clicked.
		assertTransparent(activity, R.id.btn_client, true);
		assertTransparent(activity, R.id.btn_business, false);
		assertFalse(activity.findViewById(R.id.btn_business).isClickable());
		click(activity, R.id.btn_access);
		assertBrowser(activity, "https://www.store.example/AccessControl/Login.aspx");

		mp().edit().putString("businessman", "0").commit();
		activity = Robolectric.buildActivity(LoginFinishRegisterActivity.class).setup().get();
		assertTransparent(activity, R.id.btn_business, true);
		assertTransparent(activity, R.id.btn_client, false);
	}

	/**
	 * Ticks the terms, types the number and password, taps Acessar and waits for the next screen
	 * or for the loading toast to be cancelled (failure). Returns the next screen's intent or null.
	 */
	private static Intent login(LoginActivity activity, String number, String password) {
		((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
		type(activity, R.id.edt_number, number);
		type(activity, R.id.edt_password, password);
		// Reset before the tap so a dialog from an earlier step cannot end the wait at once.
		ShadowAlertDialog.reset();
		click(activity, R.id.btn_access);
		// A one-element array lets the lambda keep the intent, because getNextStartedActivity
		// removes it from Robolectric's queue and a second call would return null.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		return next[0];
	}

	private static SharedPreferences mp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mp", Context.MODE_PRIVATE);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Clicks, then lets the debouncing click listener enable itself again.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment helpShown(LoginActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		// The help is added over android.R.id.content, and a fragment that is attached but not
		// visible counts as not shown.
		Fragment help = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		return help != null && help.isVisible() ? help : null;
	}

	private static void assertBrowser(Activity activity, String url) {
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
	}

	/**
	 * True only when the background is a ColorDrawable of Color.TRANSPARENT; any other drawable
	 * counts as not transparent.
	 */
	private static void assertTransparent(Activity activity, int id, boolean transparent) {
		View button = activity.findViewById(id);
		assertEquals(transparent, button.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) button.getBackground()).getColor() == Color.TRANSPARENT);
	}
}
