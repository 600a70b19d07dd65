/*
 * Defines a password for an ecommerce_id by sending the id and the new password to baseUrl plus
 * "authentication/define-password". Both public fields must be set before the request is built,
 * and the response body is not parsed.
 */
package br.com.bravimex.nutrilite.core.server;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PasswordRegisterServer extends Server {

	public String ecommerceId, password;

	@Override
	protected List<BasicNameValuePair> getParameters() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("ecommerce_id", ecommerceId));
		params.add(new BasicNameValuePair("password", password));

		return params;
	}

	@Override
	protected String getUrl() {

		return baseUrl + "authentication/define-password";
	}

	@Override
	protected void parseJSON(JSONObject obj) {

	}
}
