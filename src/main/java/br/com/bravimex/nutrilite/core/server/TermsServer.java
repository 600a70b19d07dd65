/*
 * Fetches the terms of use by GET and persists the "terms" field of the answer. Each successful
 * load overwrites the stored text; a missing key is only logged, keeps the previous text and still
 * lets success run.
 */
package br.com.bravimex.nutrilite.core.server;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the terms of use and stores their text under "terms" in the "mp" preferences, where
 * Termo_Uso shows it. No request parameters are sent.
 */
public class TermsServer extends Server {

	@Override
	protected List<BasicNameValuePair> getParameters() {
		return null;
	}

	@Override
	protected String getUrl() {
		return baseUrl + "terms";
	}

	@Override
	protected void parseJSON(JSONObject obj) {
		try {
			String terms = obj.getString("terms");

			// The application context is used, since the request may end before any screen is
			// current.
			SharedPreferences p = getContext().getSharedPreferences("mp", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = p.edit();
			editor.putString("terms", terms);
			// commit writes synchronously, which is acceptable here because parseJSON runs on the
			// request thread, not the UI thread.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
