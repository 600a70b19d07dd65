/*
 * Builds the form POST that records a purchase in the store once the card was captured. Every
 * field must be set before start: the activity fills the user, cart, totals, address, brand and
 * installments, and PaymentBraspagServer adds the gateway's transaction id and capture answer.
 * getParameters turns the fields into form pairs, and parseJSON keeps the store's purchase id for
 * the success runnable to read.
 */
package br.com.bravimex.nutrilite.core.server;

import br.com.bravimex.nutrilite.helpers.loja.ItemCarrinho;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a paid purchase in the store: the user, the cart lines, the totals, the delivery
 * address, the card and the gateway's ids. The answer's "purchase_id" is kept in purchaseId.
 */
public class PaymentServer extends Server {

	/**
	 * Plain strings, sent as given; nothing here checks or formats them.
	 */
	String userId, token;
	List<ItemCarrinho> items;
	String total, freight;
	String address, cityId, state, postal;
	String cardBrand, installments;
	String braspagTransactionId, antiFraudXML;

	/**
	 * Stays null until an answer carries "purchase_id"; a missing key is only logged, so success
	 * still runs with this left null.
	 */
	public String purchaseId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Must be set before start, because getParameters walks the list; a null list throws on the
	 * request thread, where start runs the error runnable instead.
	 */
	public void setItems(List<ItemCarrinho> items) {
		this.items = items;
	}

	/**
	 * The order total, cart plus freight, e.g. "255.00".
	 */
	public void setTotal(String total) {
		this.total = total;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setPostal(String postal) {
		this.postal = postal;
	}

	public void setCardBrand(String cardBrand) {
		this.cardBrand = cardBrand;
	}

	/**
	 * The number of payments, 1 for a single one.
	 */
	public void setInstallments(String installments) {
		this.installments = installments;
	}

	/**
	 * Called by PaymentBraspagServer once the gateway answered the authorization.
	 */
	public void setBraspagTransactionId(String braspagTransactionId) {
		this.braspagTransactionId = braspagTransactionId;
	}

	/**
	 * Called by PaymentBraspagServer with the raw answer of the capture.
	 */
	public void setAntiFraudXML(String antiFraudXML) {
		this.antiFraudXML = antiFraudXML;
	}

	@Override
	public boolean isPost() {
		// POST, so Server.start sends the parameters as a UTF-8 form body rather than as a query
		// string.
		return true;
	}

	@Override
	protected String getUrl() {
		return baseUrl + "purchase";
	}

	@Override
	protected List<BasicNameValuePair> getParameters() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// user_id and token identify the buyer to the store; CartPaymentDataActivity reads both
		// from the "mp" preferences.
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("token", token));

		// One group per cart line, numbered from 0: items[0][product_id], items[0][quantity],
		// items[0][price] (the unit price).
		for (int i = 0; i < items.size(); i++) {
			ItemCarrinho item = items.get(i);
			params.add(new BasicNameValuePair("items[" + i + "][product_id]", item.getProduto().getId()));
			params.add(new BasicNameValuePair("items[" + i + "][quantity]", String.valueOf(item.getQuantidade())));
			// toPlainString avoids exponent notation, so a price held as 1E+2 is sent as "100".
			params.add(new BasicNameValuePair("items[" + i + "][price]", item.getProduto().getPreco().toPlainString()));
		}

		params.add(new BasicNameValuePair("total", total));
		params.add(new BasicNameValuePair("freight", freight));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("city_id", cityId));
		params.add(new BasicNameValuePair("state", state));
		params.add(new BasicNameValuePair("postal", postal));
		params.add(new BasicNameValuePair("card_brand", cardBrand));
		params.add(new BasicNameValuePair("installments", installments));
		params.add(new BasicNameValuePair("braspag_transaction_id", braspagTransactionId));
		params.add(new BasicNameValuePair("antifraud_xml", antiFraudXML));

		return params;
	}

	@Override
	protected void parseJSON(JSONObject obj) {
		try {
			purchaseId = obj.getString("purchase_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
