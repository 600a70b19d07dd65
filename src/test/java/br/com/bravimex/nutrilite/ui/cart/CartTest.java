/*
 * Robolectric tests of the cart screen. setUp fills the product table and writes a login into the
 * "mp" preferences. Each test then stores a Carrinho with putInCart before opening CartActivity,
 * which reads that stored cart and writes every change back, so storedCart shows what the screen
 * kept. Prices and points are checked as shown, with decimal commas. The row and text helpers let
 * the list lay out before reading a row, and the static helpers are shared with the checkout
 * tests.
 */
package br.com.bravimex.nutrilite.ui.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.daos.ProductDAO;
import br.com.bravimex.nutrilite.core.server.ProductServer;
import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;
import br.com.bravimex.nutrilite.helpers.loja.Carrinho;
import br.com.bravimex.nutrilite.helpers.loja.ItemCarrinho;
import br.com.bravimex.nutrilite.helpers.loja.Produto;
import br.com.bravimex.nutrilite.helpers.viewbadger.BadgeView;
import br.com.bravimex.nutrilite.ui.Nutrilite;
import br.com.bravimex.nutrilite.ui.config.Configurar;
import br.com.bravimex.nutrilite.ui.shop.ShopActivity;
import br.com.bravimex.nutrilite.ui.test.activity.Cadastro;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The cart's lines, quantities, totals and points, and the footer with
 * its cart badge. The helpers here also arrange the checkout tests (CheckoutTest).
 */
public class CartTest extends AppTest {

	@Before
	public void setUp() {
		// Products must exist before any cart, since putInCart reads them from the table.
		loadProducts();
		// Account "1" with businessman "1", which also fills in that account's full profile.
		login("1", "1");
	}

	@Test
	public void cartLinesTotalsPointsAndNext() throws Exception {
		putInCart(true, "101", 1, "103", 1);
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		ListView list = cart.findViewById(R.id.lojaLista);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Multivitamínico Diário", text(row(list, 0), R.id.txtProdNome));
		// Product 101 costs 69,90 with 12,5 points. A total of 127,20 puts 103 at 57,30, and 22,70
		// points put it at 10,20.
		assertEquals("R$ 69,90 \n12,5 PONTOS", text(row(list, 0), R.id.txtProdPreco));
		assertEquals("R$ 127,20", text(cart, R.id.carrinhoSomatorio));
		assertEquals("22,70 PONTOS", text(cart, R.id.score));

		row(list, 0).findViewById(R.id.carrinhomais).performClick();
		assertEquals("2", text(row(list, 0), R.id.quantidadeitem));
		// Two units of 101 plus one of 103: 2 × 69,90 + 57,30 = 197,10, and 2 × 12,50 + 10,20 =
		// 35,20 points.
		assertEquals("R$ 197,10", text(cart, R.id.carrinhoSomatorio));
		assertEquals("35,20 PONTOS", text(cart, R.id.score));
		// The click is saved to the stored cart at once, not only shown on screen.
		assertEquals(2, (int) storedCart().getItens().get(0).getQuantidade());
		// The badge counts lines, not units.
		assertEquals("2", shownBadge(cart).getText().toString());

		row(list, 0).findViewById(R.id.carrinhomenos).performClick();
		assertEquals("1", text(row(list, 0), R.id.quantidadeitem));
		assertEquals("R$ 127,20", text(cart, R.id.carrinhoSomatorio));

		// Deleting the 103 line leaves one unit of 101: 69,90 and 12,50 points.
		row(list, 1).findViewById(R.id.iconeExcluir).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, storedCart().getItens().size());
		assertEquals("R$ 69,90", text(cart, R.id.carrinhoSomatorio));
		assertEquals("12,50 PONTOS", text(cart, R.id.score));
		assertEquals("1", shownBadge(cart).getText().toString());

		cart.findViewById(R.id.btnCarrinhoFecharCompra).performClick();
		assertEquals(CartAddressActivity.class.getName(), nextScreen(cart));
	}

	// With no account type stored, the cart and the address screen open as a client's.
	@Test
	public void noStoredAccountTypeIsAClient() throws Exception {
		putInCart(false, "104", 1);
		// commit writes synchronously, so the screens built next find the key gone.
		RuntimeEnvironment.getApplication().getSharedPreferences("mp", Context.MODE_PRIVATE).edit()
				.remove("businessman").commit();
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		// Without the businessman key the points line is hidden.
		assertEquals(View.GONE, cart.findViewById(R.id.score).getVisibility());

		CartAddressActivity address = Robolectric.buildActivity(CartAddressActivity.class).setup().get();
		assertEquals(View.GONE, address.findViewById(R.id.btn_access).getVisibility());
		// The order total is filled in asynchronously, so the test waits for it to appear.
		waitFor(() -> text(address, R.id.txtValTotalPedidoValue).length() > 0);
	}

	@Test
	public void plusStopsAtTheProductsQuantity() throws Exception {
		// Produto 106 has 10 in stock.
		putInCart(true, "106", 9);
		// Nine are in the cart, so one plus reaches the stock of ten and the next one is refused.
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		ListView list = cart.findViewById(R.id.lojaLista);

		row(list, 0).findViewById(R.id.carrinhomais).performClick();
		assertEquals("10", text(row(list, 0), R.id.quantidadeitem));
		row(list, 0).findViewById(R.id.carrinhomais).performClick();
		assertEquals("Quantidade máxima já selecionada.", ShadowToast.getTextOfLatestToast());
		assertEquals("10", text(row(list, 0), R.id.quantidadeitem));
		assertEquals(10, (int) storedCart().getItens().get(0).getQuantidade());
		// 10 units at 49,90 give 499,00.
		assertEquals("R$ 499,00", text(cart, R.id.carrinhoSomatorio));
	}

	@Test
	public void emptiedOrEmptyCartGoesBackToTheShop() throws Exception {
		putInCart(false, "104", 1);
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		// A cart with an item opens without leaving the screen.
		assertTrue(shadowOf(cart).getNextStartedActivity() == null);

		// Minus on the last unit of the last line removes it and leaves the cart.
		row((ListView) cart.findViewById(R.id.lojaLista), 0).findViewById(R.id.carrinhomenos).performClick();
		// The emptied cart is saved, not just cleared on screen.
		assertTrue(storedCart().getItens().isEmpty());
		Intent shop = shadowOf(cart).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		// CLEAR_TOP makes the launch clear the screens above an existing shop instead of stacking
		// a new one.
		assertTrue((shop.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Opening the cart with nothing in it goes straight back to the shop.
		CartActivity empty = Robolectric.buildActivity(CartActivity.class).setup().get();
		assertEquals(ShopActivity.class.getName(), nextScreen(empty));
	}

	@Test
	public void footerOpensTheScreensHighlightsTheCurrentOneAndBadgeCountsLines() throws Exception {
		putInCart(true, "101", 3, "102", 1);
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		// The current screen's own button shows the green variant; the others show the word image.
		assertEquals(R.drawable.carrinhoverde, drawable(cart, R.id.carrinhoButton));
		assertEquals(R.drawable.word_loja, drawable(cart, R.id.lojaButton));
		// Two lines holding four units in all: the badge shows 2.
		assertEquals("2", shownBadge(cart).getText().toString());

		cart.findViewById(R.id.lojaButton).performClick();
		assertEquals(ShopActivity.class.getName(), nextScreen(cart));
		cart.findViewById(R.id.testeButton).performClick();
		assertEquals(Cadastro.class.getName(), nextScreen(cart));
		cart.findViewById(R.id.configButton).performClick();
		assertEquals(Configurar.class.getName(), nextScreen(cart));
		// The current screen's button does nothing.
		assertFalse(cart.findViewById(R.id.carrinhoButton).performClick());

		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		assertEquals(R.drawable.lojaverde, drawable(shop, R.id.lojaButton));
		assertEquals(R.drawable.word_carrinho, drawable(shop, R.id.carrinhoButton));
		shop.findViewById(R.id.carrinhoButton).performClick();
		assertEquals(CartActivity.class.getName(), nextScreen(shop));
	}

	// ----------------------------------------------------------------------------------------
	// Arrangements shared with CheckoutTest

	/** Fills the product table the way the app does: its own ProductServer. */
	public static void loadProducts() {
		// A one-element array serves as a mutable flag that the callback lambda can set.
		final boolean[] done = {false};
		// The callback runs when the load finishes; waitFor blocks until then.
		new ProductServer().start(() -> done[0] = true, null);
		waitFor(() -> done[0]);
	}

	/**
	 * What the store login of the backend stand-in's account userId leaves (LoginBusinessServer,
	 * LoginClientServer): its profile in "mp" and the logged-in flag.
	 */
	public static void login(String userId, String businessman) {
		Context app = RuntimeEnvironment.getApplication();
		android.content.SharedPreferences.Editor mp = app.getSharedPreferences("mp", Context.MODE_PRIVATE).edit();
		// Every account gets these three keys; the token is "tk" followed by the id.
		mp.putString("user_id", userId).putString("businessman", businessman).putString("token", "tk" + userId);
		// Only ids "1" and "3" get a full profile; any other id gets just the three keys above.
		switch (userId) {
			case "1":
				mp.putString("name", "Carlos").putString("last_name", "Almeida")
						.putString("email", "empresario@nutrilite.example").putString("street", "Rua das Flores, 120")
						.putString("complement", "Sala 4").putString("city", "São Paulo").putString("state", "SP")
						.putString("postal", "01310-100").putString("phone", "(11) 3333-4444");
				break;
			case "3":
				mp.putString("name", "João").putString("last_name", "Pereira")
						.putString("email", "joao@nutrilite.example").putString("street", "Rua Moreira César, 80")
						.putString("complement", "").putString("city", "Niterói").putString("state", "RJ")
						.putString("postal", "24230-050").putString("phone", "(21) 2610-2020");
				break;
		}
		// commit writes synchronously, so screens started right after read these values.
		mp.commit();
		((Nutrilite) app).isLogged = true;
	}

	/**
	 * Stores a cart as the shop's adapter does: product id and quantity pairs from the product
	 * table, at the businessman or client price.
	 */
	static void putInCart(boolean businessman, Object... idsAndQuantities) throws Exception {
		Carrinho cart = new Carrinho();
		ProductDAO products = new ProductDAO();
		products.open();
		// The arguments alternate an id (String) and a quantity (Integer); an odd count or other
		// types throw.
		for (int i = 0; i < idsAndQuantities.length; i += 2)
			cart.adicionarItem(new ItemCarrinho(new Produto(products.get((String) idsAndQuantities[i]), businessman),
					(Integer) idsAndQuantities[i + 1]));
		products.close();
		// Written under the "Carrinho" key, the same one storedCart reads back.
		InternalStorage.writeObject(RuntimeEnvironment.getApplication(), "Carrinho", cart);
	}

	static Carrinho storedCart() throws Exception {
		return (Carrinho) InternalStorage.readObject(RuntimeEnvironment.getApplication(), "Carrinho");
	}

	static String nextScreen(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	static String text(Activity activity, int id) {
		// Non-breaking spaces, which the currency format can put after "R$", become plain spaces
		// so the expected texts can use ordinary ones.
		return ((TextView) activity.findViewById(id)).getText().toString().replace('\u00a0', ' ');
	}

	/** The one cart badge visible on the screen. */
	static BadgeView shownBadge(Activity activity) {
		List<BadgeView> badges = shownBadges(activity);
		// Fails unless exactly one visible badge is found in the whole window.
		assertEquals(1, badges.size());
		return badges.get(0);
	}

	/** The cart badges drawn on the screen and visible. */
	public static List<BadgeView> shownBadges(Activity activity) {
		List<BadgeView> badges = new ArrayList<>();
		collectBadges(activity.getWindow().getDecorView(), badges);
		return badges;
	}

	private static void collectBadges(View view, List<BadgeView> badges) {
		// isShown is true only when the view and all its ancestors are visible, so badges inside
		// hidden parents are skipped.
		if (view instanceof BadgeView && view.isShown())
			badges.add((BadgeView) view);
		// Walks depth-first through every child of each group, starting at the decor view.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectBadges(((ViewGroup) view).getChildAt(i), badges);
	}

	/** The row the list shows for a position, scrolled to it when it is off screen. */
	public static View row(ListView list, int position) {
		// Lets pending layout run, so the visible range is current.
		shadowOf(Looper.getMainLooper()).idle();
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			// setSelection scrolls the position into view; the next idle lays out the new rows.
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Child indexes count from the first visible row, so the position is shifted by it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString().replace('\u00a0', ' ');
	}

	private static int drawable(Activity activity, int id) {
		// Robolectric's drawable shadow records the resource id the drawable was loaded from.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
