/*
 * Describes the prices table and its matching row object, which holds client and employ price
 * strings. The database helper runs the create statement, and the JSON constructor fills a row
 * from a product's nested prices object.
 */
package br.com.bravimex.nutrilite.core.modelsdb;

import org.json.JSONException;
import org.json.JSONObject;

public class Price {

    public static final String TABLE = "prices";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CLIENT = "client";
    public static final String COLUMN_EMPLOY = "employ";

    public static final String DATABASE_CREATE = "create table " + TABLE
            + "( " + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_CLIENT + " text not null, "
            + COLUMN_EMPLOY + " text not null);";

    private long mId;
    private String mClient;
    private String mEmploy;

    /**
     * Only the two strings are set here. mId stays 0 until it is assigned, and 0 is a value no
     * autoincrement row ID uses.
     */
    public Price(JSONObject prices) {
        try {
            setmClient(prices.getString("client"));
            setmEmploy(prices.getString("employ"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Price() {

    }

    public long getmId() {
        return mId;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public String getmClient() {
        return mClient;
    }

    public void setmClient(String mClient) {
        this.mClient = mClient;
    }

    public String getmEmploy() {
        return mEmploy;
    }

    public void setmEmploy(String mEmploy) {
        this.mEmploy = mEmploy;
    }
}
