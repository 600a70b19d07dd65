/*
 * Builds a serializable FAQ entry from the JSON keys id, question and answer. A missing key is
 * only printed and leaves that field and any later ones null.
 */
package br.com.bravimex.nutrilite.core.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Faq implements Serializable {

    public String id;
    public String question;
    public String answer;

    public Faq(JSONObject o) {
        try {
            this.id = o.getString("id");
            this.question = o.getString("question");
            this.answer = o.getString("answer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
