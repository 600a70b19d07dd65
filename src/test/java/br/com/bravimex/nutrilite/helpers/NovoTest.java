/*
 * Robolectric tests of the Novo registration screen. fill types the five fields and clicks
 * register. The screen then either shows a validation toast and sends nothing, or posts to the
 * register path and reports the reply in a toast. Backend.received(REGISTER) lists the parameter
 * maps received on that path, so the tests compare its size before and after and read its last
 * entry to see what was sent.
 */
package br.com.bravimex.nutrilite.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.ui.common.MainActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

/**
 * The registration screen (Novo) and its WebService "cadastrar" call.
 */
public class NovoTest extends AppTest {

	/**
	 * Path key under which Backend records register requests.
	 */
	private static final String REGISTER = "nutrilite-dev/webservices/json/register";

	private static Novo open() {
		return Robolectric.buildActivity(Novo.class).setup().get();
	}

	/**
	 * The click at the end makes each call a full submission attempt; later calls on the same
	 * activity overwrite every field.
	 */
	private static void fill(Novo activity, String nome, String sobrenome, String email,
			String senha, String confirma) {
		((EditText) activity.findViewById(R.id.InicialNome)).setText(nome);
		((EditText) activity.findViewById(R.id.InicialSobreNome)).setText(sobrenome);
		((EditText) activity.findViewById(R.id.InicialEmail)).setText(email);
		((EditText) activity.findViewById(R.id.InicialSenha)).setText(senha);
		((EditText) activity.findViewById(R.id.InicialSenha1)).setText(confirma);
		activity.findViewById(R.id.btnNovoCadastrar).performClick();
	}

	// A new account is registered with the joined name and the login screen opens.
	@Test
	public void registersAndOpensLogin() {
		Novo activity = open();
		// nanoTime makes the e-mail new on every run, so the backend never refuses it as already
		// registered.
		String email = "novo" + System.nanoTime() + "@nutrilite.example";

		fill(activity, "Ana", "Silva", email, "segredo", "segredo");

		// toastAfterLoading waits for the request to finish before reading the toast; a successful
		// reply opens the login screen.
		assertEquals("Cadastro efetuado com sucesso.", toastAfterLoading());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		List<Map<String, String>> received = Backend.received(REGISTER);
		Map<String, String> sent = received.get(received.size() - 1);
		assertEquals(email, sent.get("email"));
		assertEquals("segredo", sent.get("password"));
		// The name and surname fields are joined with one space into the single "name" parameter.
		assertEquals("Ana Silva", sent.get("name"));
	}

	// A missing field, different passwords or a malformed e-mail stop before the request.
	@Test
	public void formRules() {
		Novo activity = open();
		// Every case below is checked against this count; any request sent would raise it.
		int before = Backend.received(REGISTER).size();

		// An empty surname counts as a missing field.
		fill(activity, "Ana", "", "ana@nutrilite.example", "segredo", "segredo");
		assertEquals("Preencha todas as informações.", ShadowToast.getTextOfLatestToast());
		fill(activity, "Ana", "Silva", "ana@nutrilite.example", "segredo", "segredo2");
		assertEquals("Senha e Confirmação devem ser iguais.", ShadowToast.getTextOfLatestToast());
		// An address without "@" fails the e-mail check, which is reached only after the fields
		// and passwords have passed.
		fill(activity, "Ana", "Silva", "ana.nutrilite.example", "segredo", "segredo");
		assertEquals("E-mail inválido.", ShadowToast.getTextOfLatestToast());

		assertEquals(before, Backend.received(REGISTER).size());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	// An e-mail the web service already has is refused and the screen stays.
	@Test
	public void refusedRegistrationStays() {
		Novo activity = open();
		int before = Backend.received(REGISTER).size();

		fill(activity, "Ana", "Costa", "cliente@nutrilite.example", "senha123", "senha123");

		assertEquals("Não foi possível efetuar o cadastro. Verifique seus dados e tente novamente.",
				toastAfterLoading());
		// One more request than before shows that the refusal came from the backend, not from the
		// form checks.
		assertEquals(before + 1, Backend.received(REGISTER).size());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
