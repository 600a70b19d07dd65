/*
 * Fetches the cities of one state from baseUrl plus "address/city", sending the state field as
 * "state_acronym". It parses the "items" array into two parallel results: City objects in
 * cityArrayList and their names in cities, where index i of one matches index i of the other.
 */
package br.com.bravimex.nutrilite.core.server;

import br.com.bravimex.nutrilite.core.models.City;
import br.com.bravimex.nutrilite.ui.cart.CartAddressActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityServer extends Server {
	CartAddressActivity mCartAddressActivity;
	/**
	 * Must be set before the request parameters are built.
	 */
	public String state;
	public ArrayList<City> cityArrayList;
	public String[] cities;

	@Override
	protected List<BasicNameValuePair> getParameters() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("state_acronym", state));
		
		return params;
	}

	@Override
	protected String getUrl() {

		return baseUrl + "address/city";
	}

	@Override
	protected void parseJSON(JSONObject obj) {
		
		try {
			
			JSONArray arrayDelivery = obj.getJSONArray("items");
			
			// The results are replaced only from here on. If "items" is missing, both keep their
			// previous values; if an entry fails mid-loop, cityArrayList is left partly filled
			// while cities keeps its old array.
			cityArrayList = new ArrayList<City>();
			
			ArrayList<String> cities = new ArrayList<String>();

			for (int i = 0; i < arrayDelivery.length(); i++) {
				City city = new City(arrayDelivery.getJSONObject(i));
				cityArrayList.add(city);
				cities.add(city.name);
			}
		    this.cities = new String[cities.size()];
			this.cities = cities.toArray(this.cities);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
