/*
 * Exercises the older e-mail and Facebook login screen against the Backend test server. Each test
 * opens MainActivity through open and drives it with enter or the forgot-password dialog helpers.
 * It then checks the recorded request, the user fields written to "mp", the size of the product
 * table and the next activity started. Server answers arrive asynchronously, so tests wait for a
 * started activity or a toast before asserting. The Facebook Session is static and carries over
 * between tests, which is why closeSession runs after each one.
 */
package br.com.bravimex.nutrilite.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.daos.ProductDAO;
import br.com.bravimex.nutrilite.ui.login.activity.Termo_Uso;
import br.com.bravimex.nutrilite.ui.shop.ShopActivity;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

/**
 * The legacy login screen (ui.common.MainActivity): e-mail login, forgot password and the
 * Facebook login through the sign-in stand-in.
 */
public class LegacyLoginTest extends AppTest {

	/**
	 * Path keys under which Backend records login requests and forgot-password requests.
	 */
	private static final String AUTH = "nutrilite-dev/webservices/json/authentication";
	private static final String FORGOT = "nutrilite-dev/webservices/json/authentication/forgot-password";

	/** The sign-in stand-in's session is static: a session left open would log the next test in. */
	@After
	public void closeSession() {
		// Only an existing active session is closed; a null one leaves nothing to reset.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().close();
	}

	/**
	 * A null intent opens the screen as a plain launch. openSessionOnResumeAndSair passes one
	 * carrying the "sair" extra.
	 */
	private static MainActivity open(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static SharedPreferences mp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mp", Context.MODE_PRIVATE);
	}

	/**
	 * Fills both fields and presses the enter button; validation and the request both start from
	 * that click.
	 */
	private static void enter(MainActivity activity, String email, String senha) {
		((EditText) activity.findViewById(R.id.InicialEmail)).setText(email);
		((EditText) activity.findViewById(R.id.InicialSenha)).setText(senha);
		activity.findViewById(R.id.Inicialentrar).performClick();
	}

	/**
	 * peek leaves the intent queued while waiting, and get then removes it, so a later call only
	 * sees newer starts.
	 */
	private static Intent nextStarted(MainActivity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Counts the rows in the local product table. The DAO must be opened before reading and is
	 * closed afterwards.
	 */
	private static int products() {
		ProductDAO dao = new ProductDAO();
		dao.open();
		int size = dao.getAllProducts().size();
		dao.close();
		return size;
	}

	// An e-mail login saves the user in "mp", fills the product table, then opens the shop.
	@Test
	public void emailLoginSavesUserAndOpensShop() {
		int antiFraud = Backend.received("antifraud.asmx").size();
		MainActivity activity = open(null);
		// The screen's start sends its anti-fraud call.
		waitFor(() -> Backend.received("antifraud.asmx").size() > antiFraud);
		enter(activity, "cliente@nutrilite.example", "senha123");

		// The shop is started only after the answer is handled, so waiting for the started
		// activity covers the whole asynchronous login.
		Intent next = nextStarted(activity);
		assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
		Map<String, String> sent = lastReceived(AUTH);
		assertEquals("cliente@nutrilite.example", sent.get("email"));
		assertEquals("senha123", sent.get("password"));
		assertEquals("cliente@nutrilite.example", mp().getString("email", null));
		assertEquals("6", mp().getString("user_id", null));
		assertEquals("Ana", mp().getString("name", null));
		assertEquals("Costa", mp().getString("last_name", null));
		assertEquals("6006", mp().getString("ecommerce_id", null));
		assertEquals("São Paulo", mp().getString("city", null));
		assertEquals("1", mp().getString("terms_accepted", null));
		// The token's value comes from the server answer, so the test only checks that one was
		// stored.
		assertFalse(mp().getString("token", "").isEmpty());
		// Six rows show that the product list was saved by the time the shop opened.
		assertEquals(6, products());
	}

	// An account that has not accepted the terms goes to Termo_Uso instead.
	@Test
	public void emailLoginWithoutTermsOpensTerms() {
		MainActivity activity = open(null);
		enter(activity, "termos@nutrilite.example", "senha123");

		Intent next = nextStarted(activity);
		assertEquals(Termo_Uso.class.getName(), next.getComponent().getClassName());
		// The user is still saved, with terms_accepted "0", even though the shop is not opened.
		assertEquals("0", mp().getString("terms_accepted", null));
		assertEquals("7", mp().getString("user_id", null));
	}

	// Empty fields and a malformed e-mail stop before the request; a refused login shows
	// its message, stores nothing and stays.
	@Test
	public void emailLoginMessages() {
		MainActivity activity = open(null);
		int before = Backend.received(AUTH).size();

		// An empty password gives a toast and sends no request.
		enter(activity, "cliente@nutrilite.example", "");
		assertEquals("Preencha o e-mail e a senha.", ShadowToast.getTextOfLatestToast());
		// An address with no suffix after the domain is refused as malformed.
		enter(activity, "cliente@nutrilite", "senha123");
		assertEquals("Digite um e-mail válido.", ShadowToast.getTextOfLatestToast());
		// Neither of the two cases reached the server.
		assertEquals(before, Backend.received(AUTH).size());

		enter(activity, "cliente@nutrilite.example", "errada");
		// The refusal only comes back after the request, so its toast is read once loading ends;
		// this one request is the only one counted.
		assertEquals("E-mail e/ou senha inválidos.", toastAfterLoading());
		assertEquals(before + 1, Backend.received(AUTH).size());
		// Idling the looper runs anything still pending; no start may have been queued, and no
		// user is stored.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(mp().getString("user_id", null));
	}

	// A server that answers too late ends the login with its message.
	@Test
	public void lateAnswerEndsTheLogin() {
		MainActivity activity = open(null);
		// Backend is told to answer the login path late. The screen ends the attempt with the same
		// message as a refusal and stores no user.
		Backend.answerLate(AUTH, 4000);
		enter(activity, "cliente@nutrilite.example", "senha123");

		assertEquals("E-mail e/ou senha inválidos.", toastAfterLoading());
		assertNull(mp().getString("user_id", null));
	}

	// Without a network the screen warns that a connection is needed.
	@Test
	public void noConnectionShowsDialog() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen finds no connection as soon as it starts.
		shadowOf(manager).setActiveNetworkInfo(null);

		open(null);

		// The dialog is shown during setup, without any click.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("É necessário estar conectado a Internet para utilizar a app. Verifique sua conexão e tente novamente.",
				shadowOf(dialog).getMessage().toString());
	}

	// The forgot-password dialog sends the e-mail and closes on success; a malformed
	// e-mail is refused before the request, an unknown one keeps the dialog open, an empty one
	// just closes it.
	@Test
	public void forgotPassword() {
		MainActivity activity = open(null);
		int before = Backend.received(FORGOT).size();

		// The malformed address is refused before any request, and the dialog stays open.
		Dialog dialog = forgotDialog(activity, "cliente@nutrilite");
		assertEquals("Digite um e-mail válido.", ShadowToast.getTextOfLatestToast());
		assertEquals(before, Backend.received(FORGOT).size());
		assertTrue(dialog.isShowing());

		// An unknown address reaches the server as the first counted request, and the failure
		// keeps the dialog open for another try.
		send(dialog, "ninguem@nutrilite.example");
		assertEquals("Não foi possível realizar a operação. Verifique seu e-email e tente novamente.",
				toastAfterLoading());
		assertTrue(dialog.isShowing());

		// A known address is the second request; success closes the dialog.
		send(dialog, "cliente@nutrilite.example");
		assertEquals("Senha enviada com sucesso, verifique seu e-mail.", toastAfterLoading());
		assertEquals(before + 2, Backend.received(FORGOT).size());
		assertEquals("cliente@nutrilite.example", lastReceived(FORGOT).get("email"));
		assertFalse(dialog.isShowing());

		// A new dialog sent with an empty address closes without a request, so the count stays at
		// two.
		dialog = forgotDialog(activity, "");
		assertFalse(dialog.isShowing());
		assertEquals(before + 2, Backend.received(FORGOT).size());
	}

	/**
	 * Opens the dialog from the forgot link, checks that it is showing and sends the given address
	 * at once. It returns the dialog so the test can send again.
	 */
	private static Dialog forgotDialog(MainActivity activity, String email) {
		activity.findViewById(R.id.InicialEsqueci).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		send(dialog, email);
		return dialog;
	}

	private static void send(Dialog dialog, String email) {
		((EditText) dialog.findViewById(R.id.txtpromptEmail)).setText(email);
		dialog.findViewById(R.id.btnpentrar).performClick();
	}

	// The LoginButton opens the session, the me-request answers and the web service logs
	// in with the Facebook id; the user goes to "mp" and the shop opens once, after the products.
	@Test
	public void facebookLogin() {
		MainActivity activity = open(null);
		int before = Backend.received(AUTH).size();

		// A single click starts the Facebook session; the me-request and the web-service login
		// follow with no further clicks.
		activity.findViewById(R.id.loginface).performClick();

		Intent next = nextStarted(activity);
		assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(6, products());
		assertEquals(before + 1, Backend.received(AUTH).size());
		Map<String, String> sent = lastReceived(AUTH);
		assertEquals("100000000000001", sent.get("facebook_id"));
		assertEquals("facebook@nutrilite.example", sent.get("email"));
		assertEquals("Usuario Facebook", sent.get("name"));
		// A Facebook login sends facebook_id, e-mail and name, but never a password.
		assertFalse(sent.containsKey("password"));
		assertEquals("5", mp().getString("user_id", null));
		assertEquals("Usuario", mp().getString("name", null));
		assertEquals("1", mp().getString("terms_accepted", null));
		// After idling, no second start is queued, so the shop opens only once even though both
		// the session and the login answer complete.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	// With the invitation's exit: a session already open logs in again when the screen comes
	// back, unless the screen is opened with "sair", which closes it.
	@Test
	public void openSessionOnResumeAndSair() {
		// A first Facebook login leaves a session open in the static Session.
		MainActivity first = open(null);
		first.findViewById(R.id.loginface).performClick();
		nextStarted(first);
		Session session = Session.getActiveSession();
		assertTrue(session.isOpened());

		int before = Backend.received(AUTH).size();
		// A new screen opened while that session is open logs in again by itself, adding exactly
		// one request.
		MainActivity again = open(null);
		assertEquals(ShopActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertEquals(before + 1, Backend.received(AUTH).size());

		// The "sair" extra closes the session at start instead, so no request and no start follow.
		MainActivity leaving = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("sair", true));
		assertEquals(SessionState.CLOSED, session.getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, Backend.received(AUTH).size());
		assertNull(shadowOf(leaving).getNextStartedActivity());
	}

}
