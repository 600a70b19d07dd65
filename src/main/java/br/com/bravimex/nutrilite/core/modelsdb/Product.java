/*
 * Describes the product table and the product object stored in it. A product is built either from
 * a JSON object, which carries its price inline, or through setters. Otherwise the price is looked
 * up in the prices table through PriceDAO, using the stored price row ID.
 */
package br.com.bravimex.nutrilite.core.modelsdb;

import br.com.bravimex.nutrilite.core.daos.PriceDAO;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {

    public static final String TABLE = "product";

    public static final String COLUMN_DB_ID = "_id";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LINE = "line";
    public static final String COLUMN_SHORT_DESCRIPTION = "short_description";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_PRICE_ID = "id_price";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_POINTS = "points";
    public static final String COLUMN_ORDERING = "ordering";

    /**
     * The _id text key is separate from the id column. id_price is the only column allowed to be
     * null, and ordering is the only column besides it stored as an integer.
     */
    public static final String DATABASE_CREATE = "create table " + TABLE
            + "( " + COLUMN_DB_ID + " text primary key, "
            + COLUMN_ID + " text not null, "
            + COLUMN_LINE + " text not null, "
            + COLUMN_NAME + " text not null, "
            + COLUMN_SHORT_DESCRIPTION + " text not null, "
            + COLUMN_DESCRIPTION + " text not null, "
            + COLUMN_IMAGE + " text not null, "
            + COLUMN_QUANTITY + " text not null, "
            + COLUMN_POINTS + " text not null, "
            + COLUMN_ORDERING + " integer not null, "
            + COLUMN_PRICE_ID + " integer);";

    private String mId;
    private String mLine;
    private String mName;
    private String mShortDescription;
    private String mDescription;
    private String mImage;
    /**
     * Row ID passed to PriceDAO.get when the price is loaded from the database. getPriceDB treats
     * 0 as no price set.
     */
    private long mIdPrice;
    /**
     * Cached price, set directly by the JSON constructor or loaded once by getmPrice.
     */
    private Price mPrice;
    private String mQuantity;
    private String mPoints;
    private long mOrdering;

    /**
     * Keys are read in order, so a missing key stops parsing there. Later fields stay unset, and
     * mPrice stays null, which leaves getmPrice to query the database. mIdPrice is not set here.
     */
    public Product(JSONObject obj) {
        try {
            setmId(obj.getString("id"));
            setmLine(obj.getString("line"));
            setmName(obj.getString("name"));
            setmShortDescription(obj.getString("short_description"));
            setmDescription(obj.getString("description"));
            setmImage(obj.getString("image"));
            setQuantity(obj.getString("quantity"));
            setPoints(obj.getString("points"));
            // ordering must be readable as an int, and it is widened into the long field.
            setOrdering(obj.getInt("ordering"));
            mPrice = new Price(obj.getJSONObject("prices"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Product() {

    }

    public String getQuantity() {
        return mQuantity;
    }

    public void setQuantity(String quantity) {
        mQuantity = quantity;
    }

    public String getPoints() {
        return mPoints;
    }

    public void setPoints(String points) {
        mPoints = points;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmLine() {
        return mLine;
    }

    public void setmLine(String mLine) {
        this.mLine = mLine;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmShortDescription() {
        return mShortDescription;
    }

    public void setmShortDescription(String mShortDescription) {
        this.mShortDescription = mShortDescription;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmImage() {
        return mImage;
    }

    public void setmImage(String mImage) {
        this.mImage = mImage;
    }

    public long getmIdPrice() {
        return mIdPrice;
    }

    public void setmIdPrice(long mIdPrice) {
        this.mIdPrice = mIdPrice;
    }

    public long getOrdering() {
        return mOrdering;
    }

    public void setOrdering(long ordering) {
        mOrdering = ordering;
    }

    /**
     * Loads the price once and caches it, so later calls return the same object without reopening
     * PriceDAO. A setmPrice call replaces the cache.
     */
    public Price getmPrice() {
        if(mPrice == null) {
            PriceDAO daoPrices = new PriceDAO();
            daoPrices.open();
            mPrice = daoPrices.get(mIdPrice);
            daoPrices.close();
        }
        return mPrice;
    }

    public void setmPrice(Price mPrice) {
        this.mPrice = mPrice;
    }

    /**
     * Unlike getmPrice, this queries the database on every call and leaves the cached mPrice
     * alone. It returns null without opening PriceDAO when no price row ID is set.
     */
    public Price getPriceDB() {
        if(mIdPrice != 0) {
            PriceDAO daoPrices = new PriceDAO();
            daoPrices.open();
            Price price = daoPrices.get(mIdPrice);
            daoPrices.close();
            return price;
        }
        return null;
    }

}
