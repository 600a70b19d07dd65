/*
 * Holds one line of a purchase, read from the JSON keys product_name, product_quantity,
 * product_price and product_points and kept as strings. A missing key leaves that field and the
 * later ones null.
 */
package br.com.bravimex.nutrilite.core.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedProduct implements Serializable {

    public String name;
    public String quantity;
    public String price;
    public String points;

    public PurchasedProduct(JSONObject json) {
        try {
            this.name = json.getString("product_name");
            this.quantity = json.getString("product_quantity");
            this.price = json.getString("product_price");
            this.points = json.getString("product_points");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
