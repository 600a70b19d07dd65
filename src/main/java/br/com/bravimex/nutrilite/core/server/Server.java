/*
 * Runs one HTTP exchange per start call and reports back through two runnables. start builds a GET
 * or a form POST from the subclass's getUrl, getParameters and isPost, executes it with the shared
 * HTTPSingleton client on a new thread, and hands the body to parseResponse. parseResponse then
 * picks parseJSON, parseJSONArray, an error dialog or a runnable. parseJSON runs on the request
 * thread, while the runnables go through tryRunOnUI. errorFound, errorMessage and errorListener
 * are reset by each start, so one instance must not run two requests at once.
 */
package br.com.bravimex.nutrilite.core.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.bravimex.nutrilite.BuildConfig;
import br.com.bravimex.nutrilite.ui.Nutrilite;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base of the JSON servers. A subclass gives the URL, the parameters and what to do with the
 * answer; start sends the request on its own thread and the runnables are run on the UI thread.
 */
public abstract class Server {

	/**
	 * Store API.
	 */
	protected String baseUrl = BuildConfig.BASE_URL;
	/**
	 * Nutritional-test API.
	 */
	protected String newBaseUrl = BuildConfig.NEW_BASE_URL;
	/**
	 * The error runnable of the current start, for subclasses that find an error in parseJSON.
	 */
	protected Runnable errorListener;

	/**
	 * Set only by hasError and cleared by each start. While it is true, parseResponse skips
	 * success and does not run error either, which leaves the error path to the subclass through
	 * errorListener.
	 */
	private boolean errorFound;
	private String errorMessage;

	/**
	 * May return null: no parameters are sent.
	 */
	protected abstract List<BasicNameValuePair> getParameters();

	protected abstract String getUrl();

	protected abstract void parseJSON(JSONObject obj);

	/**
	 * GET unless a subclass says otherwise.
	 */
	public boolean isPost() {
		return false;
	}

	/**
	 * The parameters that identify the app to the nutritional-test API.
	 */
	protected List<BasicNameValuePair> getApiParameters() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("application_id", BuildConfig.APPLICATION_ID));
		params.add(new BasicNameValuePair("version_name", BuildConfig.VERSION_NAME));
		params.add(new BasicNameValuePair("version_code", String.valueOf(BuildConfig.VERSION_CODE)));
		params.add(new BasicNameValuePair("flavor", BuildConfig.FLAVOR));

		return params;
	}

	/**
	 * The application context.
	 */
	protected Context getContext() {
		return Nutrilite.getAppContext();
	}

	/**
	 * Sends the request on a new thread: a form POST when isPost(), otherwise a GET with the
	 * parameters in the query string. The answer goes to parseResponse; a failed request runs
	 * error.
	 */
	public void start(final Runnable success, final Runnable error) {
		// Reset before the thread starts, so a reused instance does not carry an earlier error
		// into this request.
		errorListener = error;
		errorFound = false;
		errorMessage = null;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					HTTPSingleton http = HTTPSingleton.getInstance();
					// getParameters runs on this thread, so an exception it throws, e.g. from a
					// null field it reads, lands in the catch and runs error.
					List<BasicNameValuePair> params = getParameters();
					HttpUriRequest request;

					if (isPost()) {
						HttpPost post = new HttpPost(getUrl());
						if (params != null) {
							// A null list sends a POST with no body; the pairs are encoded as
							// UTF-8, so accented text reaches the server intact.
							post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						}
						request = post;
					} else {
						String url = getUrl();
						if (params != null && !params.isEmpty()) {
							// The URL may already carry a query, as the access_token of the
							// nutritional-test API.
							url += (url.contains("?") ? "&" : "?")
									+ URLEncodedUtils.format(params, "UTF-8");
						}
						request = new HttpGet(url);
					}

					// The body is read whatever the status, so an error answer with a JSON body
					// still reaches parseResponse.
					HttpResponse httpResponse = http.client.execute(request, http.httpContext);
					response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					tryRunOnUI(error);
					return;
				}
				// Called after the try, so only failures in sending or reading take the catch
				// above; parsing failures are caught inside parseResponse.
				parseResponse(response, success, error);
			}
		});
		thread.start();
	}

	/**
	 * Status "ERROR" shows its message in an "Erro" dialog and runs error; any other non-empty
	 * object goes to parseJSON, then success runs unless parseJSON found an error (hasError); an
	 * empty object runs error; an array goes to parseJSONArray.
	 */
	protected void parseResponse(String response, final Runnable success,
			final Runnable error) {
		try {
			// nextValue reads only the first JSON value: an empty body throws, and a non-JSON page
			// comes back as a string, so both end in error.
			Object json = new JSONTokener(response).nextValue();
			if (json instanceof JSONObject) {
				JSONObject obj = (JSONObject) json;
				if (obj.has("status")) {
					if (obj.getString("status").equals("ERROR")) {
						// getString throws if "message" is missing; the catch below then runs
						// error without a dialog.
						final String message = obj.getString("message");
						tryRunOnUI(new Runnable() {

							@Override
							public void run() {
								// error is handed off first, so the caller's failure handling does
								// not depend on the dialog being shown.
								tryRunOnUI(error);
								Nutrilite app = (Nutrilite) getContext();
								new AlertDialog.Builder(app.getCurrentActivity())
										.setTitle("Erro")
										.setMessage(message)
										.setPositiveButton(
												android.R.string.ok,
												null)
										.setIcon(
												android.R.drawable.ic_dialog_alert)
										.show();
							}
						});
					} else {
						// A status other than "ERROR", such as "OK", is parsed like an object
						// without status.
						parseJSON(obj);
						if (!errorFound) {
							tryRunOnUI(success);
						}
					}
				} else if (obj.length() > 0) {
					parseJSON(obj);
					if (!errorFound) {
						tryRunOnUI(success);
					}
				} else {
					tryRunOnUI(error);
				}
			} else if (json instanceof JSONArray) {
				// Any callback is left to parseJSONArray.
				parseJSONArray((JSONArray) json);
			} else {
				tryRunOnUI(error);
			}
		} catch (Throwable tr) {
			tr.printStackTrace();
			tryRunOnUI(error);
		}
	}

	/**
	 * Does nothing here.
	 */
	protected void parseJSONArray(JSONArray array) {
	}

	/**
	 * The nutritional-test API answers an error as an object with the key "error". Its text is
	 * kept for getError(), and success is not run after parseJSON.
	 */
	protected boolean hasError(JSONObject obj) {
		if (obj.has("error")) {
			errorFound = true;
			// An explicit JSON null leaves errorMessage null, so getError returns null although an
			// error was found; any other value is kept as text, e.g. 42 becomes "42".
			errorMessage = obj.isNull("error") ? null : obj.optString("error");
			return true;
		}
		return false;
	}

	/**
	 * The error text the server gave, or null.
	 */
	public String getError() {
		return errorMessage;
	}

	/**
	 * Runs runnable on the UI thread of the current activity, or posts it to the main thread when
	 * there is none. A null runnable is ignored.
	 */
	protected void tryRunOnUI(Runnable runnable) {
		if (runnable != null) {
			Nutrilite nutrilite = (Nutrilite) getContext();
			Activity currentActivity = null;
			try {
				// getCurrentActivity may throw when no screen is tracked; that case is treated as
				// having no activity.
				currentActivity = nutrilite.getCurrentActivity();
			} catch (Exception e) {
				// no current activity
			}
			if (currentActivity != null) {
				currentActivity.runOnUiThread(runnable);
			} else {
				// Without an activity the task still reaches the main thread, e.g. when the answer
				// arrives after the screen closed.
				new Handler(Looper.getMainLooper()).post(runnable);
			}
		}
	}
}
