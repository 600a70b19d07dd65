/*
 * Shared base of the Robolectric tests. It starts the test backend once per class and drains the
 * paused main looper after each test. It also offers helpers that poll until server threads
 * finish, read the toast that replaces the loading one, and fetch the last request received on a
 * path. Server callbacks reach the test through the main looper, so every check runs only after
 * that looper is idled.
 */
package br.com.bravimex.nutrilite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

/**
 * Base of the tests: the backend stand-in runs, and waitFor lets the server threads finish while
 * the paused main looper runs what they post.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startBackend() {
		// Runs once per test class, before its first test.
		Backend.start();
	}

	/**
	 * Runs what a test left queued, such as ButterKnife's re-enabling of clicks after one, which
	 * would otherwise be dropped with the looper and leave clicks off for the next tests.
	 */
	@After
	public void runQueued() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(BooleanSupplier condition) {
		// 200 rounds of 50 ms give the 10 s limit in the failure message. Each round first runs
		// what the server threads posted, then checks the condition.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupted wait fails the test instead of quietly continuing.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not met in 10 s");
	}

	/**
	 * The toast that follows the loading toast. The click that showed the loading toast has
	 * returned before the answer, which comes from the request's own thread.
	 */
	public static String toastAfterLoading() {
		// Fails at once if the click did not show the loading toast first, rather than waiting on
		// the wrong toast.
		assertEquals("Carregando...", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !"Carregando...".equals(ShadowToast.getTextOfLatestToast()));
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The parameters of the last request the backend stand-in received on a path.
	 */
	public static Map<String, String> lastReceived(String path) {
		List<Map<String, String>> received = Backend.received(path);
		if (received.isEmpty())
			throw new AssertionError("nothing received on " + path);
		// The last element is taken as the most recent request.
		return received.get(received.size() - 1);
	}
}
