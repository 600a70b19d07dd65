/*
 * Tests of WebService calls made directly on the test thread. doInBackground takes a string array
 * whose first slot names the action and writes the reply into later slots of that same array, so
 * callers size it for the reply and read it after the call. The termo test registers, logs in and
 * accepts the terms in that order, because each step needs the result of the one before.
 * questionario posts in the background, so its test waits on Backend's record of received
 * requests.
 */
package br.com.bravimex.nutrilite.helpers.calculos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import br.com.bravimex.nutrilite.AppTest;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubs.server.Backend;

/**
 * The WebService calls no screen makes: termo, questionario, and run() with setParams.
 */
public class WebServiceTest extends AppTest {

	private static final String TERMS = "nutrilite-dev/webservices/json/register/update";
	private static final String TEST = "nutrilite-dev/webservices/json/test";

	/**
	 * Twenty slots hold the login reply: slot 5 is the success flag, 6 the user id, 7 the terms
	 * flag, 8 the businessman flag, and the later slots the profile.
	 */
	private static String[] logar(String email, String senha) {
		String[] params = new String[20];
		params[0] = "logar";
		params[1] = email;
		params[2] = senha;
		new WebService().doInBackground(params);
		return params;
	}


	// termo records the terms as accepted for the user, which the next login reads back;
	// an unknown user gives false.
	@Test
	public void termoAcceptsTerms() {
		// A fresh address on each run, so cadastrar always creates a new account whose terms are
		// not yet accepted.
		String email = "termo" + System.nanoTime() + "@nutrilite.example";
		String[] cadastro = {"cadastrar", email, "segredo", null, "Teste Termo", null, null};
		new WebService().doInBackground(cadastro);
		String[] login = logar(email, "segredo");
		assertEquals("true", login[5]);
		// "0" in slot 7 means the terms are not yet accepted.
		assertEquals("0", login[7]);

		// The user id and businessman flag come from the login reply; slot 3 is left empty for the
		// result.
		String[] termo = {"termo", login[6], login[8], null};
		new WebService().doInBackground(termo);

		assertEquals("true", termo[3]);
		Map<String, String> sent = lastReceived(TERMS);
		assertEquals(login[6], sent.get("user_id"));
		assertEquals("0", sent.get("businessman"));
		assertEquals("1", sent.get("terms"));
		// A second login now reads the terms flag as "1".
		assertEquals("1", logar(email, "segredo")[7]);

		// A user id the backend does not know leaves "false" in the result slot.
		String[] unknown = {"termo", "999999", "0", null};
		new WebService().doInBackground(unknown);
		assertEquals("false", unknown[3]);
	}

	// An array longer than 15 goes to questionario, which posts the test in the
	// background: profile fields, the 20 answers, the products and the diet, in UTF-8.
	@Test
	public void questionarioSendsTest() {
		// 33 slots: the 11 profile fields in 0..10, answers 1..20 in 11..30, the product ids in 31
		// and the diet in 32. A length above 15 is what routes the call to questionario.
		String[] dados = new String[33];
		String[] perfil = {"6", "João", "cliente@nutrilite.example", "2", "M", "1.75", "70", "M",
				"22.9", "Peso normal", "android"};
		System.arraycopy(perfil, 0, dados, 0, perfil.length);
		for (int x = 1; x <= 20; x++)
			dados[x + 10] = x % 2 == 0 ? "1" : "0";
		dados[31] = "101,104";
		dados[32] = "1800 kcal";
		int before = Backend.received(TEST).size();

		new WebService().doInBackground(dados);

		// The post runs on another thread, so the test waits until the count passes the one taken
		// before the call.
		waitFor(() -> Backend.received(TEST).size() > before);
		Map<String, String> sent = lastReceived(TEST);
		String[] nomes = {"user_id", "nome", "email", "idade", "sexo", "altura", "peso",
				"compleicao", "imc", "tipo", "dispositivo"};
		for (int i = 0; i < nomes.length; i++)
			assertEquals(nomes[i], perfil[i], sent.get(nomes[i]));
		assertEquals("0", sent.get("respostas[1]"));
		assertEquals("1", sent.get("respostas[2]"));
		assertEquals("1", sent.get("respostas[20]"));
		assertEquals("101,104", sent.get("recomendados"));
		assertEquals("1800 kcal", sent.get("dieta"));
	}

	// As a Runnable, run() works on the array given to setParams, filling the login reply
	// into it.
	@Test
	public void runFillsParamsGivenToSetParams() throws InterruptedException {
		String[] params = new String[20];
		params[0] = "logar";
		params[1] = "cliente@nutrilite.example";
		params[2] = "senha123";
		WebService ws = new WebService();
		ws.setParams(params);

		// run() takes its array from setParams rather than from an argument.
		Thread thread = new Thread(ws);
		thread.start();
		// join waits at most ten seconds; if it times out, the asserts below fail on missing
		// values.
		thread.join(10000);

		// The same instance, not a copy, so the caller sees the reply in the array it passed.
		assertSame(params, ws.getParams());
		Map<String, String> sent = lastReceived("nutrilite-dev/webservices/json/authentication");
		assertEquals("cliente@nutrilite.example", sent.get("email"));
		assertEquals("senha123", sent.get("password"));
		assertEquals("true", params[5]);
		assertEquals("6", params[6]);
		assertEquals("1", params[7]);
		assertEquals("0", params[8]);
		assertEquals("Ana", params[9]);
		assertEquals("Costa", params[10]);
		assertEquals("6006", params[11]);
		assertEquals("Casa", params[12]);
		assertEquals("SP", params[13]);
		assertEquals("(11) 98888-7777", params[14]);
		assertEquals("01304-001", params[15]);
		assertEquals("Rua Augusta, 1500", params[16]);
		assertEquals("Brasil", params[17]);
		assertEquals("São Paulo", params[18]);
		assertFalse(params[19].isEmpty());
	}
}
