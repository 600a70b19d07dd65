/*
 * Sends a user's e-commerce id to the store with a GET to user/update, both values in the query
 * string, and keeps the "ecommerce_id" of the answer.
 */
package br.com.bravimex.nutrilite.core.server;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates the e-commerce id of a user. Set mUserId and mEcommerceId before the request; after it
 * mEcommerceId holds the id the server answered.
 */
public class UserInfoServer extends Server {

	public String mUserId;
	public String mEcommerceId;

	@Override
	protected List<BasicNameValuePair> getParameters() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", mUserId));
		params.add(new BasicNameValuePair("ecommerce_id", mEcommerceId));
		return params;
	}

	@Override
	protected String getUrl() {
		return baseUrl + "user/update";
	}

	@Override
	protected void parseJSON(JSONObject obj) {
		try {
			// Overwrites the value that was sent; when the key is missing the sent value stays and
			// success still runs.
			mEcommerceId = obj.getString("ecommerce_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
