/*
 * Asks baseUrl plus "shipping" for the shipping cost of an order, sending user_id and value from
 * the two setters. It stores the "value" of the first element of the reply's "term" array as the
 * "frete" string in the current activity's "mp" preferences. Both setters must be called before
 * the request is built, and the result is available only through that preference.
 */
package br.com.bravimex.nutrilite.core.server;

import android.app.Activity;
import android.content.SharedPreferences;

import br.com.bravimex.nutrilite.ui.Nutrilite;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryServer extends Server {

	String userId, totalShop;
	
	public String getTotalShop() {
		return totalShop;
	}

	public void setTotalShop(String totalShop) {
		this.totalShop = totalShop;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	protected String getUrl() {
		return baseUrl+"shipping";
	}

	@Override
	protected List<BasicNameValuePair> getParameters() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("value", totalShop));
		return params;
	}

	@Override
	protected void parseJSON(JSONObject obj) {
		try {
			String frete;
			
				// Only element 0 is read; an empty or missing "term" array throws JSONException,
				// which is printed and leaves "frete" unchanged.
				JSONArray term = obj.getJSONArray("term");
				JSONObject termObj = term.getJSONObject(0);
				frete = termObj.getString("value");
				
				SharedPreferences p;
				SharedPreferences.Editor editor;
				
				p = ((Nutrilite) Nutrilite.getAppContext()).getCurrentActivity()
						.getSharedPreferences("mp", Activity.MODE_PRIVATE);
				editor = p.edit();
				editor.putString("frete", frete);
				editor.commit();			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
