/*
 * Fetches the store catalogue by GET and syncs it into the local product and prices tables. Each
 * item becomes a Product whose embedded Price is written first, so that the product row can point
 * at it through id_price. Nothing is deleted, so a product the server no longer lists stays
 * stored.
 */
package br.com.bravimex.nutrilite.core.server;

import br.com.bravimex.nutrilite.core.daos.PriceDAO;
import br.com.bravimex.nutrilite.core.daos.ProductDAO;
import br.com.bravimex.nutrilite.core.modelsdb.Price;
import br.com.bravimex.nutrilite.core.modelsdb.Product;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads every product with its prices and stores them in the product and prices tables, where
 * ShopActivity, RelativeProduct and ProdutosRecomendados read them. No request parameters are
 * sent.
 */
public class ProductServer extends Server {

	@Override
	protected List<BasicNameValuePair> getParameters() {
		return null;
	}

	@Override
	protected String getUrl() {
		return baseUrl + "products";
	}

	@Override
	protected void parseJSON(JSONObject obj) {

		try {
			JSONArray arrayProducts = obj.getJSONArray("items");

			ProductDAO productDAO = new ProductDAO();
			PriceDAO priceDAO = new PriceDAO();
			// Both DAOs are opened before the loop and closed after it; an exception in the middle
			// of the loop skips the close calls and leaves the rows already written in place.
			productDAO.open();
			priceDAO.open();

			for (int i = 0; i < arrayProducts.length(); i++) {
				Product product = new Product(arrayProducts.getJSONObject(i));
				Price price = product.getmPrice();

				// A product already stored (same id) keeps its row and its prices row, which are
				// updated; a new one gets a new prices row that its id_price points to.
				Product stored = productDAO.get(product.getmId());
				if (stored == null) {
					price = priceDAO.createPrices(price);
					product.setmIdPrice(price.getmId());
					productDAO.createProduct(product);
				} else {
					// The stored price row's id is reused, so updatePrices rewrites that row
					// instead of adding one, and the product keeps pointing at it.
					price.setmId(stored.getmIdPrice());
					priceDAO.updatePrices(price);
					product.setmIdPrice(stored.getmIdPrice());
					productDAO.updateProduct(product);
				}
			}

			priceDAO.close();
			productDAO.close();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
