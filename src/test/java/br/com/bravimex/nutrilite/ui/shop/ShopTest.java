/*
 * Each test starts with the product table filled by the shared loadProducts helper, builds
 * ShopActivity and works on its rows through helpers shared with CartTest. Prices depend on the
 * account that login stored: a businessman row shows a price and points, while a client row shows
 * only the client price. Adding a product writes the cart to internal storage under Carrinho,
 * raises the badge and opens a dialog. The last test works on the DAOs directly.
 */
package br.com.bravimex.nutrilite.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static br.com.bravimex.nutrilite.ui.cart.CartTest.loadProducts;
import static br.com.bravimex.nutrilite.ui.cart.CartTest.login;
import static br.com.bravimex.nutrilite.ui.cart.CartTest.row;
import static br.com.bravimex.nutrilite.ui.cart.CartTest.shownBadges;
import static br.com.bravimex.nutrilite.ui.cart.CartTest.text;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.daos.PriceDAO;
import br.com.bravimex.nutrilite.core.daos.ProductDAO;
import br.com.bravimex.nutrilite.core.modelsdb.Product;
import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;
import br.com.bravimex.nutrilite.helpers.loja.Carrinho;
import br.com.bravimex.nutrilite.helpers.viewbadger.BadgeView;
import br.com.bravimex.nutrilite.ui.cart.CartActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shop lists the product table (filled by the app's ProductServer) with the
 * client or businessman price, opens and closes details, and adds to the cart only when logged in.
 */
public class ShopTest extends AppTest {

	@Before
	public void fillProducts() {
		loadProducts();
	}

	@Test
	public void businessmanSeesEmployPriceAndPointsAndDetailsOpenAndClose() {
		login("1", "1");
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		ListView list = shop.findViewById(R.id.lojaLista);
		// Every loaded product gets one row.
		assertEquals(6, list.getAdapter().getCount());

		View row = row(list, 0);
		assertEquals("Multivitamínico Diário", text(row, R.id.txtProdTitulo));
		// The businessman row shows the lower price and a line of points; the client test below
		// sees 89,90 for the same product.
		assertEquals("R$ 69,90 \n12,5 PONTOS", text(row, R.id.txtProdPreco));

		View details = row.findViewById(R.id.lojaDetalheproduto);
		View open = row.findViewById(R.id.lojaDetalhebotao);
		assertEquals(View.GONE, details.getVisibility());
		// The open button and the details panel swap visibility, and tapping the detail text swaps
		// them back.
		open.performClick();
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals(View.GONE, open.getVisibility());
		assertTrue(text(row, R.id.txtLojaDetalhetexto).startsWith("Fórmula com 22 vitaminas"));
		row.findViewById(R.id.txtLojaDetalhetexto).performClick();
		assertEquals(View.GONE, details.getVisibility());
		assertEquals(View.VISIBLE, open.getVisibility());
		assertEquals(LinearLayout.HORIZONTAL,
				((LinearLayout) row.findViewById(R.id.llLojaDetalhe)).getOrientation());
	}

	@Test
	public void loggedInClientAddsToCartWithBadgeAndDialog() throws Exception {
		login("2", "0");
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		ListView list = shop.findViewById(R.id.lojaLista);
		assertEquals("R$ 89,90", text(row(list, 0), R.id.txtProdPreco));
		assertTrue(shownBadges(shop).isEmpty());

		// The first add writes a one-item cart that holds product 101 at the client price.
		row(list, 0).findViewById(R.id.lojaAdicionarCarrinho).performClick();
		// The badge the adapter counts on is the one on screen.
		List<BadgeView> badges = shownBadges(shop);
		assertEquals(1, badges.size());
		assertEquals("1", badges.get(0).getText().toString());
		Carrinho cart = (Carrinho) InternalStorage.readObject(shop, "Carrinho");
		assertEquals(1, cart.getItens().size());
		assertEquals("101", cart.getItens().get(0).getProduto().getId());
		// The price is compared as plain text, so its two decimals are part of the check: 89.90,
		// not 89.9.
		assertEquals("89.90", cart.getItens().get(0).getProduto().getPreco().toPlainString());

		// Keep shopping closes the dialog; a second product counts 2; go to the cart opens it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Continue shopping only closes the dialog and starts no activity.
		dialog.findViewById(R.id.btnContinharComprando).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(shop).getNextStartedActivity());

		// The second product raises the same badge to 2, and the stored cart keeps both items.
		row(list, 1).findViewById(R.id.lojaAdicionarCarrinho).performClick();
		assertEquals("2", shownBadges(shop).get(0).getText().toString());
		dialog = ShadowDialog.getLatestDialog();
		// Finish purchase closes the dialog and starts the cart screen.
		dialog.findViewById(R.id.btnFinalizarCompra).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(CartActivity.class.getName(),
				shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, ((Carrinho) InternalStorage.readObject(shop, "Carrinho")).getItens().size());
	}

	@Test
	public void loggedOutAddShowsRegistrationPrompt() throws Exception {
		// There is no login call, so the app stays logged out.
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		View row = row((ListView) shop.findViewById(R.id.lojaLista), 0);
		View prompt = row.findViewById(R.id.viewCadastrar);
		assertEquals(View.GONE, prompt.getVisibility());

		row.findViewById(R.id.lojaAdicionarCarrinho).performClick();
		// While logged out, the add button shows the row's registration prompt and changes neither
		// the cart, the badge nor the dialogs.
		assertEquals(View.VISIBLE, prompt.getVisibility());
		assertTrue(((Carrinho) InternalStorage.readObject(shop, "Carrinho")).getItens().isEmpty());
		assertTrue(shownBadges(shop).isEmpty());
		assertNull(ShadowDialog.getLatestDialog());

		// The prompt's button starts a view intent with a URI; the address itself is not checked.
		row.findViewById(R.id.btnCadastrar).performClick();
		Intent site = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertNotNull(site.getData());
	}

	/** Deleting a product also deletes its own prices row (id_price), and no other. */
	@Test
	public void deletedProductTakesItsOwnPrice() {
		ProductDAO products = new ProductDAO();
		products.open();
		// The product object is kept after deletion so its id_price can still be used for the
		// price lookup.
		Product product = products.get("102");
		products.deleteProduct(product);
		assertNull(products.get("102"));
		products.close();

		PriceDAO prices = new PriceDAO();
		prices.open();
		assertNull(prices.get(product.getmIdPrice()));
		// Five rows remain, so no price other than the deleted product's was removed.
		assertEquals(5, prices.getAllPrices().size());
		prices.close();
	}
}
