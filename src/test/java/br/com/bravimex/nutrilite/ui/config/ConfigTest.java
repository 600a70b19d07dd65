/*
 * Tests the settings screen's buttons, the purchase-history list and the my-data screen against
 * the Backend test server. logIn writes the "mp" fields these screens read, so each test calls it
 * before building an activity. The history tests read each order's group view and item child views
 * straight from the ExpandableListAdapter. They find orders by their shown number through groupOf
 * rather than by position. The my-data tests follow the update request, the progress and error
 * dialogs, and whether the stored ecommerce_id changes.
 */
package br.com.bravimex.nutrilite.ui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.server.PaymentServer;
import br.com.bravimex.nutrilite.helpers.loja.ItemCarrinho;
import br.com.bravimex.nutrilite.helpers.loja.Produto;
import br.com.bravimex.nutrilite.ui.MainActivity;
import br.com.bravimex.nutrilite.ui.faq.FaqActivity;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.Backend;

/**
 * Settings, purchase history and my data.
 */
public class ConfigTest extends AppTest {

	/** What the app's login leaves in "mp" for a user. */
	private static SharedPreferences logIn(String userId, String ecommerceId, String name, String lastName) {
		// The token is "token" followed by the user id, which historyListsTheOrdersOfTheUser
		// checks in the request.
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("mp", Context.MODE_PRIVATE);
		sp.edit().putString("user_id", userId).putString("token", "token" + userId)
				.putString("ecommerce_id", ecommerceId).putString("name", name)
				.putString("last_name", lastName).putString("businessman", "1").commit();
		return sp;
	}

	/**
	 * Clicks the button and takes the intent it started, failing the test if nothing was started.
	 */
	private static Intent clickAndGetNext(Configurar activity, int button) {
		activity.findViewById(button).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	@Test
	public void settingsButtonsOpenTheirScreens() {
		logIn("1", "1001", "Carlos", "Almeida");
		Configurar activity = Robolectric.buildActivity(Configurar.class).setup().get();

		assertEquals(Historico.class.getName(),
				clickAndGetNext(activity, R.id.btnConfigHistorico).getComponent().getClassName());
		assertEquals(FaqActivity.class.getName(),
				clickAndGetNext(activity, R.id.btn_faq).getComponent().getClassName());
		// Bound through android:onClick="irMeusDados" in the layout.
		assertEquals(MeusDados.class.getName(),
				clickAndGetNext(activity, R.id.btnConfigMeusDados).getComponent().getClassName());

		// Share opens a view intent on a web sharer link rather than a screen of the app.
		Intent share = clickAndGetNext(activity, R.id.btn_share);
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		assertTrue(share.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));

		// Exit starts MainActivity with the "sair" extra set to true.
		Intent exit = clickAndGetNext(activity, R.id.btnConfigSair);
		assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("sair", false));
	}

	/** The views the history list shows for one order and its items. */
	private static String[] order(ExpandableListView lista, int group) {
		// Builds the group view with no recycled view and returns its order number, total and date
		// texts, in that order.
		ExpandableListAdapter adapter = lista.getExpandableListAdapter();
		View header = adapter.getGroupView(group, false, null, lista);
		return new String[] {
				((TextView) header.findViewById(R.id.txthpedido)).getText().toString(),
				((TextView) header.findViewById(R.id.txthtotal)).getText().toString(),
				((TextView) header.findViewById(R.id.txthdata)).getText().toString() };
	}

	private static View item(ExpandableListView lista, int group, int child) {
		// Builds one item's child view with no recycled view, as the list would when it is
		// expanded.
		return lista.getExpandableListAdapter().getChildView(group, child, false, null, lista);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the groups linearly for the "PEDIDO N.: " label, so the test does not depend on the
	 * order in which the server lists purchases. It throws if the order is missing.
	 */
	private static int groupOf(ExpandableListView lista, String number) {
		for (int g = 0; g < lista.getExpandableListAdapter().getGroupCount(); g++) {
			if (order(lista, g)[0].equals("PEDIDO N.: " + number))
				return g;
		}
		throw new AssertionError("order " + number + " not listed");
	}

	@Test
	public void historyListsTheOrdersOfTheUser() {
		logIn("1", "1001", "Carlos", "Almeida");
		int requests = Backend.received("purchase/history").size();
		Historico activity = Robolectric.buildActivity(Historico.class).setup().get();
		ExpandableListView lista = activity.findViewById(R.id.lista);
		// Both the history request and the list fill happen asynchronously, so the test waits for
		// a new request and at least one group.
		waitFor(() -> Backend.received("purchase/history").size() > requests
				&& lista.getExpandableListAdapter().getGroupCount() > 0);

		// Indexing by the earlier count picks the first request made by this screen, not one from
		// before it.
		Map<String, String> sent = Backend.received("purchase/history").get(requests);
		assertEquals("1", sent.get("user_id"));
		assertEquals("token1", sent.get("token"));

		// The past purchase of the data file: order 1, 169.40, 2024-01-01 10:00 UTC, three items.
		int g = groupOf(lista, "1");
		String[] header = order(lista, g);
		// Only the ends of the total and date are checked, leaving room for spacing and time of
		// day. The message argument shows the actual text on failure.
		assertTrue(header[1], header[1].startsWith("TOTAL: R$") && header[1].endsWith("169,40"));
		assertTrue(header[2], header[2].startsWith("01/01/2024"));
		assertEquals(3, lista.getExpandableListAdapter().getChildrenCount(g));

		View first = item(lista, g, 0);
		assertEquals("Multivitamínico Diário", text(first, R.id.txthproduto));
		assertEquals("QTDE: 1 UNIDADES", text(first, R.id.txthquantidade));
		assertTrue(text(first, R.id.txthpreco).endsWith("69,90"));
		// Nonzero points keep the points field visible, with a comma decimal.
		assertEquals(View.VISIBLE, first.findViewById(R.id.txthpontos).getVisibility());
		assertEquals("PONTOS: 12,50", text(first, R.id.txthpontos));
	}

	@Test
	public void historyHidesPointsAtZero() {
		// A client's purchase carries zero points; the stand-in records it for client 3003 (user 3).
		Produto produto = new Produto();
		produto.setId("101");
		produto.setPreco(new BigDecimal("59.90"));
		List<ItemCarrinho> items = Collections.singletonList(new ItemCarrinho(produto, 2));
		// Records a purchase of two units at 59.90 plus 15.00 freight, 134.80 in all, for user 3,
		// through PaymentServer directly and without the checkout screens.
		PaymentServer payment = new PaymentServer();
		payment.setUserId("3");
		payment.setToken("token3");
		payment.setItems(items);
		payment.setTotal("134.80");
		payment.setFreight("15.00");
		boolean[] recorded = new boolean[1];
		// The first callback sets the flag; the one-element array lets the lambda write to it.
		payment.start(() -> recorded[0] = true, null);
		waitFor(() -> recorded[0]);

		logIn("3", "3003", "João", "Pereira");
		Historico activity = Robolectric.buildActivity(Historico.class).setup().get();
		ExpandableListView lista = activity.findViewById(R.id.lista);
		waitFor(() -> lista.getExpandableListAdapter().getGroupCount() > 0);

		// The order is found by the id PaymentServer received back, since the user may hold other
		// orders as well.
		int g = groupOf(lista, payment.purchaseId);
		assertTrue(order(lista, g)[1].endsWith("134,80"));
		View line = item(lista, g, 0);
		assertEquals("QTDE: 2 UNIDADES", text(line, R.id.txthquantidade));
		assertTrue(text(line, R.id.txthpreco).endsWith("59,90"));
		// Zero points hide the points field entirely (GONE), rather than leaving it empty.
		assertEquals(View.GONE, line.findViewById(R.id.txthpontos).getVisibility());
	}

	@Test
	public void myDataShowsTheNameAndSavesTheEcommerceId() {
		// Client 6006 (user 6) sets the id it already has, so the stand-in's account stays as it is.
		SharedPreferences sp = logIn("6", "", "Ana", "Costa");
		MeusDados activity = Robolectric.buildActivity(MeusDados.class).setup().get();
		assertEquals("Ana Costa", ((TextView) activity.findViewById(R.id.txtMdNome)).getText().toString());

		int requests = Backend.received("user/update").size();
		((EditText) activity.findViewById(R.id.txtMDcoloqueaqui)).setText("6006");
		activity.findViewById(R.id.btnMDsalvardados).performClick();
		// The latest dialog right after the click is the progress dialog, and it must be closed
		// once the update finishes.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// The test waits on the stored id, which is written only when the update succeeds.
		waitFor(() -> "6006".equals(sp.getString("ecommerce_id", null)));

		Map<String, String> sent = Backend.received("user/update").get(requests);
		assertEquals("6", sent.get("user_id"));
		assertEquals("6006", sent.get("ecommerce_id"));
		assertFalse(progress.isShowing());
	}

	@Test
	public void myDataKeepsTheStoredIdWhenTheUpdateFails() {
		SharedPreferences sp = logIn("6", "6006", "Ana", "Costa");
		MeusDados activity = Robolectric.buildActivity(MeusDados.class).setup().get();

		// An empty id is refused by the server: error dialog, progress closed, nothing stored.
		activity.findViewById(R.id.btnMDsalvardados).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog replacing the progress one shows that the server's answer has arrived.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Erro", shadowOf(error).getTitle().toString());
		assertEquals("Não foi possível atualizar os dados.",
				shadowOf(error).getMessage().toString());
		assertFalse(progress.isShowing());
		// The id logged in with is kept after the failed update.
		assertEquals("6006", sp.getString("ecommerce_id", null));
	}
}
