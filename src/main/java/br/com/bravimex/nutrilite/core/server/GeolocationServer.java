/*
 * Reports the device position to baseUrl plus "location" as "lat" and "lon", taken from the
 * application's mLocation. The report is tagged act "purchase" with purchase_id when purchaseId is
 * set, and act "login" otherwise; the reply body is ignored.
 */
package br.com.bravimex.nutrilite.core.server;

import br.com.bravimex.nutrilite.ui.Nutrilite;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GeolocationServer extends Server {

	String lat, lon;
	public String purchaseId;

	@Override
	protected List<BasicNameValuePair> getParameters() {
		Nutrilite app = (Nutrilite) Nutrilite.getAppContext();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// mLocation must be set before the parameters are built; a null location throws here.
		params.add(new BasicNameValuePair("lat", app.mLocation.getLatitude()
				+ ""));
		params.add(new BasicNameValuePair("lon", app.mLocation.getLongitude()
				+ ""));
		
		if (purchaseId != null){
			params.add(new BasicNameValuePair("purchase_id", purchaseId));
			params.add(new BasicNameValuePair("act", "purchase"));
		} else {
			params.add(new BasicNameValuePair("act", "login"));
		}


		return params;
	}

	@Override
	protected String getUrl() {
		return baseUrl + "location";
	}

	@Override
	protected void parseJSON(JSONObject obj) {

	}

}
