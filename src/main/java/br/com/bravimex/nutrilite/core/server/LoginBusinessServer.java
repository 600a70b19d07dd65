/*
 * Logs in a business user by sending ecommerce_id, password and is_businessman "1" to baseUrl plus
 * "authentication", then copies the returned profile and address into the private "mp"
 * preferences. The stored user_id is later read by NutritionalTestResultServer. The "businessman"
 * key tells the two login flows apart: it is written as the constant "1" here and "0" in
 * LoginClientServer.
 */
package br.com.bravimex.nutrilite.core.server;

import android.app.Activity;
import android.content.SharedPreferences;

import br.com.bravimex.nutrilite.ui.Nutrilite;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginBusinessServer extends Server {

	String user, password;

	public LoginBusinessServer(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected List<BasicNameValuePair> getParameters() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("ecommerce_id", user));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("is_businessman", "1"));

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
			
			// Every field is read before the editor is opened, so a missing key, either in the top
			// object or in "address", throws before anything is written, and the previous profile
			// stays intact.
			String name, businessman, last_name, ecommerce_id, id,  email,  token,  complement,  state,   phone , postal, street, country, city;
			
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
			
			businessman = obj.getString("businessman");
			
			p = ((Nutrilite) Nutrilite.getAppContext()).getCurrentActivity()
					.getSharedPreferences("mp", Activity.MODE_PRIVATE);
			editor = p.edit();
			editor.putString("user_id", id);
			editor.putString("businessman", "1");
			editor.putString("name", name);
			editor.putString("last_name", last_name);
			editor.putString("ecommerce_id", ecommerce_id);
			editor.putString("token", token);
			editor.putString("email", email);
			editor.putString("complement", complement);
			editor.putString("state", state);
			editor.putString("phone", phone);
			editor.putString("postal", postal);
			editor.putString("street", street);
			editor.putString("country", country);
			editor.putString("city", city);

			// commit writes all fourteen keys synchronously, so the preferences are updated before
			// parseJSON returns.
			editor.commit();

		} catch (JSONException e) {
			e.printStackTrace();
			// The profile was not saved: parseResponse runs error instead of success.
			throw new RuntimeException(e);
		} catch (Exception e) {
			e.printStackTrace();
			// Other failures, for example a NullPointerException while reaching the preferences,
			// are rethrown the same way.
			throw new RuntimeException(e);
		}
	}
}
