/*
 * Parses a purchase from JSON: its ID, total, a seconds-based timestamp and the list of purchased
 * items. It also formats the timestamp for display.
 */
package br.com.bravimex.nutrilite.core.models;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase implements Serializable {

    public String purchaseId;
    public String total;
    public long date;
    public ArrayList<PurchasedProduct> items;

    public Purchase(JSONObject obj) {
        try {
            this.purchaseId = obj.getString("purchase_id");
            this.total = obj.getString("total");
            this.date = obj.getLong("date");
            // The list is created only after the three scalar keys parse, so a missing one leaves
            // items null. A missing "items" array leaves the list empty.
            items = new ArrayList<>();
            JSONArray arrayItems = obj.getJSONArray("items");
            for(int i = 0; i < arrayItems.length(); i++) {
                JSONObject o = arrayItems.getJSONObject(i);
                PurchasedProduct product = new PurchasedProduct(o);
                items.add(product);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDate() {
        // The stored value is in seconds, so it is multiplied by 1000 to get the milliseconds that
        // Date expects. The formatter uses the device's default time zone.
        Date date = new Date(this.date * 1000);
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT);
        String reportDate = df.format(date);
        System.out.println("TimeStamp:" + this.date + "Report Date: " + reportDate);
        return reportDate;
    }

}
