/*
 * Tests the Application subclass that Robolectric creates before the test. It has an analytics
 * tracker, it listens for location fixes and reports the last one on a login, and it schedules a
 * terms request two seconds after start whose reply goes into the "mp" preferences. The main
 * looper is idled by hand twice: first to deliver the simulated fix, then to reach the delayed
 * request.
 */
package br.com.bravimex.nutrilite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import br.com.bravimex.nutrilite.AppTest;
import stubs.server.Backend;

/**
 * What ui.Nutrilite sets up when the app starts.
 */
public class AppStartTest extends AppTest {

	@Test
	public void startTracksLocationAndStoresTermsTwoSecondsLater() throws Exception {
		Nutrilite app = (Nutrilite) RuntimeEnvironment.getApplication();
		assertNotNull(app.getTracker());

		// A fix reported after start reaches the next login report.
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-22.9068);
		fix.setLongitude(-43.1729);
		fix.setTime(System.currentTimeMillis());
		// The fix reaches the manager's listeners only once the main looper runs.
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// Counting first lets the test find its own report even if earlier ones were recorded.
		int before = Backend.received("location").size();
		app.sendLoginLocation();
		waitFor(() -> Backend.received("location").size() > before);
		// Index before is the first report this test caused.
		Map<String, String> report = Backend.received("location").get(before);
		assertEquals("-22.9068", report.get("lat"));
		assertEquals("-43.1729", report.get("lon"));
		assertEquals("login", report.get("act"));

		// The terms text is asked for 2 s after start and kept in "mp".
		SharedPreferences mp = app.getSharedPreferences("mp", Context.MODE_PRIVATE);
		// Stays empty until the delayed request has run.
		assertEquals("", mp.getString("terms", ""));
		// Advancing two seconds of looper time fires the scheduled request; the reply still
		// arrives on another thread, hence the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> !mp.getString("terms", "").isEmpty());
		// The expected text is read from stubs/data.json, relative to the working directory.
		String terms = new JSONObject(Files.readString(Path.of("stubs", "data.json"))).getString("terms");
		assertEquals(terms, mp.getString("terms", ""));
	}
}
