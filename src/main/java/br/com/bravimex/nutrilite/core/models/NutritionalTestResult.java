/*
 * Holds a test result parsed from JSON: five text fields and a list of suggested product IDs. It
 * is Parcelable so it can be passed between Android components, which requires writeToParcel and
 * the Parcel constructor to handle the fields in the same order.
 */
package br.com.bravimex.nutrilite.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NutritionalTestResult implements Parcelable {

    private String imc;
    private String imcLabel;
    private String imcSuggestion;
    private String dietSuggestion;
    private String dietPdf;
    private List<Long> suggestedProducts;

    /**
     * optString yields an empty string rather than null for a missing key, so the text fields are
     * never null after this constructor.
     */
    public NutritionalTestResult(JSONObject jsonObject) {
        imc = jsonObject.optString("imc");
        imcLabel = jsonObject.optString("imc_label");
        imcSuggestion = jsonObject.optString("imc_suggestion");
        dietSuggestion = jsonObject.optString("diet_suggestion");
        dietPdf = jsonObject.optString("diet_pdf");
        //set suggested products IDs
        suggestedProducts = new ArrayList<>();
        JSONArray suggestedProductsJsonArray = jsonObject.optJSONArray("suggested_products");
        if (suggestedProductsJsonArray != null) {
            for(int i = 0; i < suggestedProductsJsonArray.length(); i++) {
                // optLong gives 0 for an element that cannot be read as a number, so [12, "x"]
                // becomes [12, 0].
                Long productId = suggestedProductsJsonArray.optLong(i);
                suggestedProducts.add(productId);
            }
        }
    }

    public String getImc() {
        return imc;
    }

    public void setImc(String imc) {
        this.imc = imc;
    }

    public String getImcLabel() {
        return imcLabel;
    }

    public void setImcLabel(String imcLabel) {
        this.imcLabel = imcLabel;
    }

    public String getImcSuggestion() {
        return imcSuggestion;
    }

    public void setImcSuggestion(String imcSuggestion) {
        this.imcSuggestion = imcSuggestion;
    }

    public String getDietSuggestion() {
        return dietSuggestion;
    }

    public void setDietSuggestion(String dietSuggestion) {
        this.dietSuggestion = dietSuggestion;
    }

    public String getDietPdf() {
        return dietPdf;
    }

    public void setDietPdf(String dietPdf) {
        this.dietPdf = dietPdf;
    }

    public List<Long> getSuggestedProducts() {
        return suggestedProducts;
    }

    public void setSuggestedProducts(List<Long> suggestedProducts) {
        this.suggestedProducts = suggestedProducts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imc);
        dest.writeString(this.imcLabel);
        dest.writeString(this.imcSuggestion);
        dest.writeString(this.dietSuggestion);
        dest.writeString(this.dietPdf);
        // Fields are written in exactly the order the Parcel constructor reads them. Changing one
        // side without the other misreads every later value.
        dest.writeList(this.suggestedProducts);
    }

    protected NutritionalTestResult(Parcel in) {
        this.imc = in.readString();
        this.imcLabel = in.readString();
        this.imcSuggestion = in.readString();
        this.dietSuggestion = in.readString();
        this.dietPdf = in.readString();
        this.suggestedProducts = new ArrayList<Long>();
        // The list is filled in place with the Long values that writeList stored.
        in.readList(this.suggestedProducts, List.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a parcel, and uses
     * newArray when it needs an array of them.
     */
    public static final Parcelable.Creator<NutritionalTestResult> CREATOR = new Parcelable.Creator<NutritionalTestResult>() {
        @Override
        public NutritionalTestResult createFromParcel(Parcel source) {
            return new NutritionalTestResult(source);
        }

        @Override
        public NutritionalTestResult[] newArray(int size) {
            return new NutritionalTestResult[size];
        }
    };
}
