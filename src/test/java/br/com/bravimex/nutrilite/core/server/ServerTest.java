/*
 * Covers Server's generic handling of answers: an error object, an error status with its dialog,
 * an empty object, a JSON array, incomplete answers and a refused connection. Some tests send the
 * app's own request classes to the test backend. Others point a Probe or a request class at a JDK
 * HttpServer on a free loopback port, which returns a fixed body per path. Where a late post must
 * be ruled out, the test joins the parsing thread and drains the looper before asserting that a
 * runnable never ran.
 */
package br.com.bravimex.nutrilite.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.core.daos.QuestionDAO;
import br.com.bravimex.nutrilite.core.modelsdb.Question;
import br.com.bravimex.nutrilite.ui.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The generic branches of Server.start and parseResponse.
 */
public class ServerTest extends AppTest {

	/**
	 * A Server on a fixed URL that records what reaches parseJSON and parseJSONArray, and the
	 * thread that parsed.
	 */
	private static class Probe extends Server {
		final String url;
		/**
		 * Parse methods run on the request thread while the test thread reads, hence atomic
		 * references and a volatile thread field.
		 */
		final AtomicReference<JSONObject> object = new AtomicReference<JSONObject>();
		final AtomicReference<JSONArray> array = new AtomicReference<JSONArray>();
		volatile Thread worker;

		Probe(String url) {
			this.url = url;
		}

		@Override
		protected List<BasicNameValuePair> getParameters() {
			return null;
		}

		@Override
		protected String getUrl() {
			return url;
		}

		@Override
		protected void parseJSON(JSONObject obj) {
			object.set(obj);
		}

		@Override
		protected void parseJSONArray(JSONArray json) {
			// Recorded before the array, so once the test sees the array the thread can be joined.
			worker = Thread.currentThread();
			array.set(json);
		}
	}

	/** The nutritional-test API's {"error": ...}: error runs with the text kept, success does not. */
	@Test
	public void errorObjectKeepsItsText() throws Exception {
		// Puts an invalid token in the "mp" preferences; the test expects the backend to answer it
		// with an error object.
		RuntimeEnvironment.getApplication().getSharedPreferences("mp", Context.MODE_PRIVATE).edit()
				.putString("access_token", "token-invalido").commit();
		AtomicReference<Thread> worker = new AtomicReference<Thread>();
		NutritionalTestServer server = new NutritionalTestServer() {
			@Override
			protected void parseJSON(JSONObject jsonObject) {
				// Captures the parsing thread so the test can join it below.
				worker.set(Thread.currentThread());
				super.parseJSON(jsonObject);
			}
		};
		AtomicBoolean ok = new AtomicBoolean(), failed = new AtomicBoolean();
		server.start(() -> ok.set(true), () -> failed.set(true));
		waitFor(failed::get);
		// Once the request thread is done, nothing more can be posted.
		worker.get().join(10000);
		// Runs whatever was posted before the thread ended, so a late success call would be caught
		// by the next assertion.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(ok.get());
		assertEquals("Token de acesso inválido.", server.getError());
	}

	/** A store answer with status ERROR: "Erro" dialog with its message, and error runs. */
	@Test
	public void errorStatusShowsDialogAndRunsError() {
		// The dialog opens on the current activity.
		Robolectric.buildActivity(MainActivity.class).setup();
		UserInfoServer server = new UserInfoServer();
		// The ids sent. mEcommerceId is checked afterwards to prove parseJSON did not overwrite
		// it.
		server.mUserId = "999999";
		server.mEcommerceId = "5005";
		AtomicBoolean ok = new AtomicBoolean(), failed = new AtomicBoolean();
		server.start(() -> ok.set(true), () -> failed.set(true));
		// The dialog and the error flag may land at different moments, so the wait covers both.
		waitFor(() -> failed.get() && ShadowAlertDialog.getLatestAlertDialog() != null);

		assertFalse(ok.get());
		// parseJSON did not run: the id sent is not replaced.
		assertEquals("5005", server.mEcommerceId);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Erro", shadowOf(dialog).getTitle().toString());
		assertEquals("Não foi possível atualizar os dados.", shadowOf(dialog).getMessage().toString());
	}

	/**
	 * Answers the stand-in never gives, from a local HTTP server: an empty object runs error
	 * without parsing; an array goes to parseJSONArray and runs neither runnable.
	 */
	@Test
	public void emptyObjectAndArrayAnswers() throws Exception {
		// "/array" gets a two-element array; every other path, such as "/empty", gets {}.
		HttpServer http = answering(path -> path.equals("/array") ? "[{\"id\":1},{\"id\":2}]" : "{}");
		try {
			// answering binds port 0, so the actual port is read back to build the URL.
			String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";

			Probe empty = new Probe(base + "empty");
			AtomicBoolean ok = new AtomicBoolean(), failed = new AtomicBoolean();
			empty.start(() -> ok.set(true), () -> failed.set(true));
			waitFor(failed::get);
			assertFalse(ok.get());
			assertNull(empty.object.get());

			Probe array = new Probe(base + "array");
			AtomicBoolean arrayOk = new AtomicBoolean(), arrayFailed = new AtomicBoolean();
			array.start(() -> arrayOk.set(true), () -> arrayFailed.set(true));
			// An array runs neither runnable, so the test waits on the parsed value. It then joins
			// the worker and drains the looper to rule out a late post.
			waitFor(() -> array.array.get() != null);
			array.worker.join(10000);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, array.array.get().length());
			assertFalse(arrayOk.get() || arrayFailed.get());
		} finally {
			http.stop(0);
		}
	}

	/**
	 * Answers lacking what parseJSON reads run error, not success: a client login without its
	 * address, and a nutritional test without "new_questions", which keeps the stored questions.
	 */
	@Test
	public void incompleteAnswersRunError() throws Exception {
		// Paths ending in authentication get a login answer without an address; the rest get ages
		// without new_questions.
		HttpServer http = answering(path -> path.endsWith("authentication")
				? "{\"status\":\"SUCCESS\",\"id\":\"2\",\"name\":\"Mariana\"}"
				: "{\"new_ages\":[{\"id\":1,\"order\":1,\"age\":\"12 à 18\"}]}");
		// Seeds one stored question so the test can show that a failed answer leaves it in place.
		QuestionDAO dao = new QuestionDAO(RuntimeEnvironment.getApplication());
		Question question = new Question();
		question.setId(1);
		question.setOrder(1);
		question.setQuestion("Pergunta 1");
		dao.open();
		dao.create(question);
		dao.close();
		try {
			String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";

			LoginClientServer login = new LoginClientServer("2002", "senha2", null);
			// Points the login at the local server instead of its usual base URL.
			login.baseUrl = base;
			AtomicBoolean loggedIn = new AtomicBoolean(), refused = new AtomicBoolean();
			login.start(() -> loggedIn.set(true), () -> refused.set(true));
			waitFor(refused::get);
			assertFalse(loggedIn.get());

			NutritionalTestServer test = new NutritionalTestServer();
			test.newBaseUrl = base;
			AtomicBoolean ok = new AtomicBoolean(), failed = new AtomicBoolean();
			test.start(() -> ok.set(true), () -> failed.set(true));
			waitFor(failed::get);
			assertFalse(ok.get());
			// Still only the seeded question.
			assertEquals(1, dao.getAll().size());
		} finally {
			http.stop(0);
		}
	}

	/** A local HTTP server answering 200 with the body given for each request path. */
	private static HttpServer answering(Function<String, String> bodyByPath) throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			byte[] body = bodyByPath.apply(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			// Sends a fixed length equal to the body bytes, for example 2 for "{}", so the client
			// reads exactly that much.
			exchange.sendResponseHeaders(200, body.length);
			// Closing the body stream ends the exchange.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		return http;
	}

	/** A refused connection runs error. */
	@Test
	public void networkFailureRunsError() {
		// Nothing is expected to listen on port 1, so the connection is refused before any answer.
		Probe refused = new Probe("https://localhost:1/");
		AtomicBoolean ok = new AtomicBoolean(), failed = new AtomicBoolean();
		refused.start(() -> ok.set(true), () -> failed.set(true));
		waitFor(failed::get);
		assertFalse(ok.get());
		// The refused request never reached parseJSON.
		assertNull(refused.object.get());
	}
}
