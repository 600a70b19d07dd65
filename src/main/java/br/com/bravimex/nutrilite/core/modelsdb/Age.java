/*
 * Holds one age range of the nutritional test: the JSON constructor fills it from an API item,
 * while the no-argument constructor and the setters let it be built field by field, as when AgeDAO
 * reads a row back. toString gives the text a spinner shows. Its fields mirror Question's, so both
 * follow the same path from the API to the database and on to the screens.
 */
package br.com.bravimex.nutrilite.core.modelsdb;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An age range of the nutritional test, kept in table "ages" by AgeDAO. Its text is held in
 * "question", the same column and accessors QuestionDAO uses.
 */
public class Age implements Serializable {

    private int id;
    private int order;
    private String question;

    /**
     * Reads one item of the API's "new_ages": id, order and the range text under "age". A missing
     * key stops parsing there, leaving that field and later ones at their defaults.
     */
    public Age(JSONObject jsonObject) {
        try {
            setId(jsonObject.getInt("id"));
            setOrder(jsonObject.getInt("order"));
            setQuestion(jsonObject.getString("age"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Age() {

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

    /**
     * The range text, which is what Cadastro's spinner shows for each Age.
     */
    @Override
    public String toString() {
        // Returns null for an Age whose text was never set, e.g. one parsed from an item without
        // "age".
        return question;
    }
}
