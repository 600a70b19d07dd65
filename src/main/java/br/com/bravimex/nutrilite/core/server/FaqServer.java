/*
 * Loads the FAQ list from baseUrl plus "faq" with no request parameters. It builds a Faq for each
 * element of "items" and writes the whole list to internal storage under "faqList", using the
 * current activity as context.
 */
package br.com.bravimex.nutrilite.core.server;

import br.com.bravimex.nutrilite.core.models.Faq;
import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;
import br.com.bravimex.nutrilite.ui.Nutrilite;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqServer extends Server {

	@Override
	protected List<BasicNameValuePair> getParameters() {
		return null;
	}

	@Override
	protected String getUrl() {
		return baseUrl+"faq";
	}

	@Override
	protected void parseJSON(JSONObject obj) {
		
		try {
			JSONArray arrayFaq =  obj
					.getJSONArray("items");
			
			ArrayList<Faq> list = new ArrayList<Faq>();

			for (int i = 0; i < arrayFaq.length(); i++) {
				Faq faq = new Faq(arrayFaq.getJSONObject(i));

				list.add(faq);
			}
			// Reached only after every item has parsed, so a failure in any entry skips the write
			// and leaves the stored list as it was.
			InternalStorage.writeObject(((Nutrilite) Nutrilite.getAppContext()).getCurrentActivity(), "faqList", list);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

}
