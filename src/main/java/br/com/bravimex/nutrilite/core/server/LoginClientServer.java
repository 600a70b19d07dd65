/*
 * Logs in a client user (is_businessman "0") against the same "authentication" endpoint and stores
 * the profile in "mp" as LoginBusinessServer does, with "businessman" set to "0". It overrides
 * parseResponse to add one outcome: an ERROR reply whose message_code is "needs_password" runs the
 * runnable given to the constructor instead of error. Other ERROR replies run error and show the
 * server's message in a dialog.
 */
package br.com.bravimex.nutrilite.core.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import br.com.bravimex.nutrilite.ui.Nutrilite;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginClientServer extends Server {

	String user, password;
	/**
	 * Passed to tryRunOnUI in place of success or error when the server answers needs_password.
	 */
	Runnable needsPassword;

	public LoginClientServer(String user, String password, Runnable runnable) {
		this.user = user;
		this.password = password;
		this.needsPassword = runnable;
	}

	@Override
	protected List<BasicNameValuePair> getParameters() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("ecommerce_id", user));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("is_businessman", "0"));

		return params;
	}

	@Override
	protected String getUrl() {

		return baseUrl + "authentication";
	}

	@Override
	protected void parseJSON(JSONObject obj) {

		SharedPreferences p;
		SharedPreferences.Editor editor;

		try {

			// As in the business login, all reads come before the editor is opened, so a missing
			// key writes nothing.
			String name, last_name, ecommerce_id, id, email, token, complement, state, phone, postal, street, country, city;
			id = obj.getString("id");
			name = obj.getString("name");
			last_name = obj.getString("last_name");
			ecommerce_id = obj.getString("ecommerce_id");
			email = obj.getString("email");
			token = obj.getString("token");

			JSONObject address = obj.getJSONObject("address");

			complement = address.getString("complement");
			state = address.getString("state");
			phone = address.getString("phone");
			postal = address.getString("postal");
			street = address.getString("street");
			country = address.getString("country");
			city = address.getString("city");

			p = ((Nutrilite) Nutrilite.getAppContext()).getCurrentActivity()
					.getSharedPreferences("mp", Activity.MODE_PRIVATE);
			editor = p.edit();
			editor.putString("ecommerce_id", ecommerce_id);
			editor.putString("user_id", id);
			editor.putString("businessman", "0");
			editor.putString("name", name);
			editor.putString("last_name", last_name);
			editor.putString("token", token);
			editor.putString("email", email);
			editor.putString("complement", complement);
			editor.putString("state", state);
			editor.putString("phone", phone);
			editor.putString("postal", postal);
			editor.putString("street", street);
			editor.putString("country", country);
			editor.putString("city", city);

			editor.commit();

		} catch (JSONException e) {
			e.printStackTrace();
			// The profile was not saved: parseResponse runs error instead of success.
			throw new RuntimeException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void parseResponse(String response, final Runnable success,
			final Runnable error) {
		try {
			// nextValue picks the outcome by the top-level JSON type. Objects follow the status
			// rules below; arrays go to parseJSONArray without running success or error here;
			// anything else, such as a bare string, runs error.
			Object json = new JSONTokener(response).nextValue();
			if (json instanceof JSONObject) {
				JSONObject obj = (JSONObject) json;
				if (obj.has("status")) {
					// The status match is case-sensitive, while message_code below is compared
					// ignoring case; any status other than "ERROR" is handled as a successful
					// login.
					if (obj.getString("status").equals("ERROR")) {
						try {
							String code = obj.getString("message_code");
							// Returns right after handing needsPassword to tryRunOnUI, so neither
							// error nor the dialog runs in this case.
							if (code.equalsIgnoreCase("needs_password")) {
								needsPassword(needsPassword);
								return;
							}
						} catch (Exception e) {
							// no message_code: fall through to the generic error
						}
						// A missing "message" throws JSONException here; the outer catch then runs
						// error without a dialog.
						final String message = obj.getString("message");
						// doInBackground does nothing; the task exists so that onPostExecute,
						// which AsyncTask runs on the main thread, can run error and show the
						// dialog. Example: {"status":"ERROR","message":"x"} runs error, then shows
						// "x" under the title "Erro".
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... arg0) {
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								tryRunOnUI(error);
								// getContext must return the Nutrilite application; its current
								// activity hosts the dialog.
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

						}.execute();
					} else {
						// parseJSON rethrows failures unchecked and the catch below turns them
						// into error, so success runs only after the profile has been committed.
						parseJSON(obj);
						tryRunOnUI(success);
					}
				} else if (obj.length() > 0) {
					parseJSON(obj);
					tryRunOnUI(success);
				} else {
					// An empty object {} counts as a failed login.
					tryRunOnUI(error);
				}
			} else if (json instanceof JSONArray) {
				parseJSONArray((JSONArray) json);
			} else {
				tryRunOnUI(error);
			}
		} catch (Throwable tr) {
			// Catching Throwable sends every failure on this path to error, including a
			// JSONTokener syntax error.
			tr.printStackTrace();
			tryRunOnUI(error);
		}

	}

	private void needsPassword(Runnable needsPassword) {
		tryRunOnUI(needsPassword);
	}
}
