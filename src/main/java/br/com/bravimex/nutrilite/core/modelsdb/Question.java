/*
 * Holds one yes/no question of the nutritional test, filled either by the JSON constructor from an
 * API item or through the setters after the no-argument constructor. It defines no equals or
 * hashCode, so as a HashMap key each instance is matched by identity and not by id: two objects
 * with the same id are different keys.
 */
package br.com.bravimex.nutrilite.core.modelsdb;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A yes/no question of the nutritional test, kept in table "questions" by QuestionDAO. Serializable
 * because the answers travel to Resultado as a HashMap<Question, Boolean> extra.
 */
public class Question implements Serializable {

    private int id;
    private int order;
    private String question;

    /**
     * Reads one item of the API's "new_questions": id, order and the text under "question". A
     * missing key stops parsing there, leaving that field and later ones at their defaults.
     */
    public Question(JSONObject jsonObject) {
        try {
            setId(jsonObject.getInt("id"));
            setOrder(jsonObject.getInt("order"));
            setQuestion(jsonObject.getString("question"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty for callers that set each field afterwards.
     */
    public Question() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
