/*
 * Builds a city from a JSON object with string id, name and state_id. A missing key stops parsing,
 * which leaves that field and the later ones null.
 */
package br.com.bravimex.nutrilite.core.models;

import org.json.JSONException;
import org.json.JSONObject;

public class City {

    public String id;
    public String name;
    public String stateId;

    public City(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getString("id");
            this.name = jsonObject.getString("name");
            this.stateId = jsonObject.getString("state_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
