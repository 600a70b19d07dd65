/*
 * Fetches a user's purchase history by GET, with user_id and token in the query string, and turns
 * each item of the answer's "items" array into a Purchase. The list is swapped in whole, so a
 * failure anywhere leaves purchases as it was: null before the first successful load.
 */
package br.com.bravimex.nutrilite.core.server;

import br.com.bravimex.nutrilite.core.models.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the purchases of a user. Set the token and the user id before the request; the result is
 * in purchases.
 */
public class PurchaseHistoryServer extends Server {

	String token, userId;
	/**
	 * Read by the success runnable; a parse failure is only logged and still lets success run,
	 * with the previous list or null.
	 */
	public List<Purchase> purchases;

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	protected List<BasicNameValuePair> getParameters() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("token", token));
		return params;
	}

	@Override
	protected String getUrl() {
		return baseUrl + "purchase/history";
	}

	@Override
	protected void parseJSON(JSONObject obj) {
		try {
			JSONArray arrayPurchases = obj.getJSONArray("items");

			List<Purchase> list = new ArrayList<Purchase>();

			for (int i = 0; i < arrayPurchases.length(); i++) {
				list.add(new Purchase(arrayPurchases.getJSONObject(i)));
			}
			// Replaced only after every item parsed.
			purchases = list;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
