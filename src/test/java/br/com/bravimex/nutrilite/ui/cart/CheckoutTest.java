/*
 * Drives the cart's three checkout screens against the Backend test server: the address screen,
 * the payment-choice screen and the card-data screen. For each, it checks what the screen shows,
 * what it writes to the "mp" preferences and which requests reach the server. Every test logs a
 * client in and fills the cart through CartTest's static helpers, so setUp first runs
 * CartTest.loadProducts. The payment screens read freight from "mp" under "frete", so tests seed
 * it before building them. The card-data tests share cardData, which leaves every field filled,
 * and then press pay to reach either the declined or the authorized gateway answer.
 */
package br.com.bravimex.nutrilite.ui.cart;

import static br.com.bravimex.nutrilite.ui.cart.CartTest.login;
import static br.com.bravimex.nutrilite.ui.cart.CartTest.nextScreen;
import static br.com.bravimex.nutrilite.ui.cart.CartTest.putInCart;
import static br.com.bravimex.nutrilite.ui.cart.CartTest.storedCart;
import static br.com.bravimex.nutrilite.ui.cart.CartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.helpers.PaymentHelper;
import br.com.bravimex.nutrilite.ui.Nutrilite;
import br.com.bravimex.nutrilite.ui.config.Historico;
import br.com.bravimex.nutrilite.ui.shop.ShopActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

/**
 * Delivery address and freight, payment choice, and card data with
 * the gateway's two outcomes.
 */
public class CheckoutTest extends AppTest {

	/**
	 * Path fragment under which Backend records gateway requests. Each test takes a count before
	 * its click so that only its own requests are compared.
	 */
	private static final String GATEWAY = "pagadorTransaction.asmx";

	/**
	 * The app's "mp" preferences, through which freight, address and city id pass from one
	 * checkout screen to the next.
	 */
	private SharedPreferences mp;

	@Before
	public void setUp() {
		// Products must be loaded before login and putInCart can put anything in a cart.
		CartTest.loadProducts();
		mp = RuntimeEnvironment.getApplication().getSharedPreferences("mp", Context.MODE_PRIVATE);
	}

	@Test
	public void addressShowsStoredAddressCitiesAndFreightAndNextSavesIt() throws Exception {
		login("1", "1");
		putInCart(true, "101", 1);
		// setup() runs create, start and resume, so the screen has already read the stored address
		// by the time the fields are asserted.
		CartAddressActivity address = Robolectric.buildActivity(CartAddressActivity.class).setup().get();
		assertEquals("Rua das Flores, 120", text(address, R.id.txtEndRua));
		assertEquals("Sala 4", text(address, R.id.txtEndBairro));
		assertEquals("SP", text(address, R.id.txtEndUF));
		assertEquals("01310-100", text(address, R.id.txtEndCep));

		AutoCompleteTextView city = address.findViewById(R.id.txtEndCidade);
		assertEquals("São Paulo", city.getText().toString());
		// The city list and the freight both come from server answers, so the test waits for the
		// adapter to be set and the total field to be filled before reading either.
		waitFor(() -> city.getAdapter() != null && text(address, R.id.txtValTotalPedidoValue).length() > 0);
		ListAdapter cities = city.getAdapter();
		assertEquals(3, cities.getCount());
		assertEquals("Campinas", cities.getItem(1));
		// The city request is made with the value shown in the state field.
		assertEquals("SP", lastReceived("address/city").get("state_acronym"));

		// Freight is requested with the cart value 69.90 and stored as "15.00". The screen shows
		// 69.90 + 15.00 = 84.90 in Brazilian format.
		Map<String, String> shipping = lastReceived("shipping");
		assertEquals("1", shipping.get("user_id"));
		assertEquals("69.90", shipping.get("value"));
		assertEquals("15.00", mp.getString("frete", null));
		assertEquals("R$ 69,90", text(address, R.id.txtValPedidoValue));
		assertEquals("R$ 15,00", text(address, R.id.txtValFreteValue));
		assertEquals("R$ 84,90", text(address, R.id.txtValTotalPedidoValue));

		// Choosing the second listed city must change the stored city_id to "2" on Next.
		city.setText("Campinas");
		address.findViewById(R.id.btn_next).performClick();
		assertEquals(CartPaymentActivity.class.getName(), nextScreen(address));
		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(address);
		// Both preference files get the same values: the street and second address line joined
		// with no separator, and the chosen city id.
		for (SharedPreferences saved : new SharedPreferences[] {mp, defaults}) {
			assertEquals("Rua das Flores, 120Sala 4", saved.getString("address", null));
			assertEquals("2", saved.getString("city_id", null));
		}
	}

	@Test
	public void paymentChoiceHighlightsBrandAndPassesItOn() throws Exception {
		login("1", "1");
		putInCart(true, "101", 1);
		// The payment screen reads freight only from "mp". The 69.90 cart plus 15.00 gives the
		// 84.90 total.
		mp.edit().putString("frete", "15.00").commit();
		CartPaymentActivity payment = Robolectric.buildActivity(CartPaymentActivity.class).setup().get();
		assertEquals("R$ 84,90", text(payment, R.id.txtValTotalPedidoValue));

		// Clicking Visa and then Master shows that the later choice wins: Master takes its
		// highlighted drawable and Visa goes back to its plain one.
		payment.findViewById(R.id.btnVisa).performClick();
		payment.findViewById(R.id.btnMaster).performClick();
		assertEquals(R.drawable.cardmastererde, drawable(payment, R.id.btnMaster));
		assertEquals(R.drawable.cardvisa, drawable(payment, R.id.btnVisa));

		// The choice travels as extras: CARTAO holds the code the screen gives the chosen button,
		// PARCELAS the zero-based spinner position, and BANDEIRA the brand name.
		payment.findViewById(R.id.btnProximo).performClick();
		Intent next = shadowOf(payment).getNextStartedActivity();
		assertEquals(CartPaymentDataActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(501, next.getIntExtra("CARTAO", -1));
		assertEquals(0, next.getIntExtra("PARCELAS", -1));
		assertEquals("Mastercard", next.getStringExtra("BANDEIRA"));

		// Switching back before Next must change the code to 500, so the extra follows the last
		// click.
		payment.findViewById(R.id.btnVisa).performClick();
		payment.findViewById(R.id.btnProximo).performClick();
		assertEquals(500, shadowOf(payment).getNextStartedActivity().getIntExtra("CARTAO", -1));
	}

	@Test
	public void installmentsFollowTheTotal() throws Exception {
		login("2", "0");
		putInCart(false, "104", 1);
		// Cart 45.00 plus the stored freight: 250.00 and 500.00 are the strict limits.
		assertEquals(1, installments("205.00").getCount());
		// 45.00 plus 205.01 gives 250.01, just over the first limit, so a second option appears.
		// 455.00 gives exactly 500.00, which still allows only two.
		assertEquals(2, installments("205.01").getCount());
		assertEquals(2, installments("455.00").getCount());

		// 455.01 gives 500.01, over the second limit, so three options are listed and the third is
		// labelled "3 PARCELAS".
		Spinner three = installments("455.01");
		assertEquals(3, three.getCount());
		assertEquals("3 PARCELAS", three.getItemAtPosition(2));
		three.setSelection(2);
		// The selection listener runs through the main looper, so the looper is idled before Next
		// reads the choice.
		shadowOf(Looper.getMainLooper()).idle();
		// The spinner's context is the payment screen that installments built and did not return.
		CartPaymentActivity payment = (CartPaymentActivity) three.getContext();
		payment.findViewById(R.id.btnProximo).performClick();
		// Position 2 goes out as PARCELAS 2: the extra carries the index, not the count.
		assertEquals(2, shadowOf(payment).getNextStartedActivity().getIntExtra("PARCELAS", -1));
	}

	@Test
	public void emptyCardFieldStopsWithMessageAndSendsNothing() throws Exception {
		// cardData fills every field, so clearing only the CPF shows that a single empty field is
		// enough to block payment.
		CartPaymentDataActivity data = cardData();
		((EditText) data.findViewById(R.id.edtCartaoCpf)).setText("");
		int sent = Backend.received(GATEWAY).size();

		data.findViewById(R.id.btnPagar).performClick();
		assertEquals("Preencha todas as informações.", ShadowToast.getTextOfLatestToast());
		// No gateway request was made and the cart still holds its one item.
		assertEquals(sent, Backend.received(GATEWAY).size());
		assertEquals(1, storedCart().getItens().size());
	}

	@Test
	public void declinedPaymentShowsMessageAndKeepsTheCart() throws Exception {
		CartPaymentDataActivity data = cardData();
		int sent = Backend.received(GATEWAY).size();
		int purchases = Backend.received("purchase").size();

		data.findViewById(R.id.btnPagar).performClick();
		// The gateway answer arrives asynchronously and ends in an alert dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("O pagamento não foi autorizado.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// One authorization of cart 89.90 plus freight 15.00, in cents, in two payments.
		List<Map<String, String>> gateway = Backend.received(GATEWAY);
		assertEquals(sent + 1, gateway.size());
		Map<String, String> authorize = lastReceived(GATEWAY);
		assertEquals("AuthorizeTransaction", authorize.get("SOAPAction"));
		// cardData passes PARCELAS 1, and it is sent as 2 payments, the position plus one.
		assertEquals("10490", authorize.get("Amount"));
		assertEquals("2", authorize.get("NumberOfPayments"));
		// PaymentMethod is the CARTAO extra, 501, passed on unchanged.
		assertEquals("501", authorize.get("PaymentMethod"));
		assertEquals("5555666677778884", authorize.get("CardNumber"));
		// The month and year fields are joined as MM/yyyy.
		assertEquals("12/2030", authorize.get("CardExpirationDate"));

		// A declined authorization records no purchase.
		assertEquals(purchases, Backend.received("purchase").size());
		assertEquals(1, storedCart().getItens().size());
	}

	@Test
	public void authorizedPaymentRecordsThePurchaseAndEmptiesTheCart() throws Exception {
		Nutrilite app = (Nutrilite) RuntimeEnvironment.getApplication();
		Location here = new Location("gps");
		here.setLatitude(-22.9);
		here.setLongitude(-43.1);
		// Gives the application a location, so there is one to report once the purchase is
		// recorded.
		app.mLocation = here;
		CartPaymentDataActivity data = cardData();
		// Backend declines by default. The flag is reset in finally so that a failed wait cannot
		// leave later tests authorized.
		Backend.setPaymentsAuthorized(true);
		try {
			data.findViewById(R.id.btnPagar).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			Backend.setPaymentsAuthorized(false);
		}
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// The order number in the message is the purchase id that PaymentHelper kept for the app.
		String purchaseId = PaymentHelper.getPayment(app).getPurchaseId();
		assertEquals("Compra realizada com sucesso.\nPEDIDO N.: " + purchaseId,
				shadowOf(done).getMessage().toString());
		assertTrue(storedCart().getItens().isEmpty());

		// Captured, then recorded with the gateway's transaction, then the location reported.
		Map<String, String> capture = lastReceived(GATEWAY);
		assertEquals("CaptureCreditCardTransaction", capture.get("SOAPAction"));
		// The purchase record carries the user, the first item, the total 104.90 as a decimal
		// string and 2 installments, and it reuses the transaction id from the capture request.
		Map<String, String> purchase = lastReceived("purchase");
		assertEquals("3", purchase.get("user_id"));
		assertEquals("101", purchase.get("items[0][product_id]"));
		assertEquals("104.90", purchase.get("total"));
		assertEquals("2", purchase.get("installments"));
		assertEquals(capture.get("BraspagTransactionId"), purchase.get("braspag_transaction_id"));
		// The location report is sent asynchronously, so it is matched by purchase id rather than
		// by being the last one received.
		waitFor(() -> Backend.received("location").stream()
				.anyMatch(location -> purchaseId.equals(location.get("purchase_id"))));

		// Confirming the success dialog leads back to the shop.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShopActivity.class.getName(), nextScreen(data));

		// The purchase is in the history.
		Historico history = Robolectric.buildActivity(Historico.class).setup().get();
		ExpandableListView list = history.findViewById(R.id.lista);
		// The history screen fills its list from a server answer, so it waits for a first group.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter orders = list.getExpandableListAdapter();
		TextView order = orders.getGroupView(0, false, null, list).findViewById(R.id.txthpedido);
		assertEquals("PEDIDO N.: " + purchaseId, order.getText().toString());
	}

	/** The card data screen for client 3's cart of one product 101, with every field filled. */
	private CartPaymentDataActivity cardData() throws Exception {
		// Seeds "mp" with freight, address and city id the way the address screen leaves them, so
		// this screen can be opened without going through the earlier ones.
		login("3", "0");
		putInCart(false, "101", 1);
		mp.edit().putString("frete", "15.00").putString("address", "Rua Moreira César, 80")
				.putString("city_id", "5").commit();
		// The extras match what the payment-choice screen sends: code 501, installment position 1
		// and the brand name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartPaymentDataActivity.class)
				.putExtra("CARTAO", 501).putExtra("PARCELAS", 1).putExtra("BANDEIRA", "Mastercard");
		CartPaymentDataActivity data = Robolectric.buildActivity(CartPaymentDataActivity.class, intent)
				.setup().get();
		// The total, 89.90 plus 15.00, is checked before typing, so a wrong seed fails here rather
		// than at the gateway.
		assertEquals("R$ 104,90", text(data, R.id.txtValTotalPedidoValue));
		type(data, R.id.edtCartaoNumero, "5555666677778884");
		type(data, R.id.edtCartaoNome, "JOAO PEREIRA");
		type(data, R.id.edtCartaoMes, "12");
		type(data, R.id.edtCartaoAno, "2030");
		type(data, R.id.edtCartaoCodigo, "123");
		type(data, R.id.edtCartaoCpf, "12345678909");
		return data;
	}

	/**
	 * Stores the given freight, builds a new payment screen and returns its installment spinner,
	 * whose options are set from cart plus freight during setup.
	 */
	private Spinner installments(String freight) {
		mp.edit().putString("frete", freight).commit();
		return Robolectric.buildActivity(CartPaymentActivity.class).setup().get()
				.findViewById(R.id.numeroparcelas);
	}

	private static void type(CartPaymentDataActivity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/**
	 * Reads the resource id the button's current drawable was created from, so the highlight state
	 * is compared by resource.
	 */
	private static int drawable(CartPaymentActivity activity, int id) {
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

}
