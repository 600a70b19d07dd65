/*
 * Requests an API access token by POST to newBaseUrl plus "auth" with the shared API parameters.
 * On a reply without error it stores the "access_token" string in the private "mp" preferences,
 * where NutritionalTestServer and NutritionalTestResultServer read it to build their URLs.
 */
package br.com.bravimex.nutrilite.core.server;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationServer extends Server {

	private static final String TAG = "AuthenticationServer";

	@Override
	protected List<BasicNameValuePair> getParameters() {
		return getApiParameters();
	}

	@Override
	protected String getUrl() {
		return newBaseUrl
				+ "auth";
	}

	
	
	@Override
	protected void parseJSON(JSONObject jsonObject) {
		try {
			// An error reply runs errorListener and leaves the stored token unchanged; a missing
			// "access_token" throws JSONException, which is only logged, so this method then runs
			// no listener.
			if (hasError(jsonObject) ) {
				tryRunOnUI(errorListener);
			} else {
		    	String accessToken = jsonObject.getString("access_token");

		    	SharedPreferences p = getContext().getSharedPreferences("mp", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = p.edit();
				editor.putString("access_token", accessToken);
				editor.commit();			
			}
		}  catch(JSONException ex) {
			Log.e(TAG, "parseJSON ", ex);
		} catch(Exception ex) {
			Log.e(TAG, "parseJSON ", ex);
		}
	}

	@Override
	public boolean isPost() {
		return true;
	}


}
