/*
 * Robolectric tests for two list adapters, each driven without the screen that owns it. For
 * QuestaoAdapter, showQuestions inflates the questionnaire layout into a bare Activity, binds the
 * adapter to its ListView and runs the main looper so the rows are laid out. answer then taps a
 * row's yes or no button, and counter reads the shown answered/total text. Both helpers use the
 * activity and list fields that showQuestions sets, so it must be called first. The Questao
 * objects passed in are the ones the adapter changes, which lets the tests read the answers back
 * from their own list. HistoricoAdapter rows are built directly through getView from purchases
 * made of JSON.
 */
package br.com.bravimex.nutrilite.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.models.PurchasedProduct;
import br.com.bravimex.nutrilite.helpers.calculos.Profile;
import br.com.bravimex.nutrilite.helpers.loja.HistoricoAdapter;
import br.com.bravimex.nutrilite.helpers.loja.HistoricoCompraItem;
import br.com.bravimex.nutrilite.helpers.questionario.QuestaoAdapter;
import br.com.bravimex.nutrilite.helpers.questionario.Questao;
import br.com.bravimex.nutrilite.ui.test.activity.Resultado;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The adapters no screen uses. QuestaoAdapter is shown in the questionnaire layout it
 * walks (activity_questionario with layout_lista rows).
 */
public class AdaptersTest extends AppTest {

	private Activity activity;
	private ListView list;

	/**
	 * Idling the main looper runs the pending layout pass; before it the ListView has no child
	 * rows and getChildAt returns null.
	 */
	private QuestaoAdapter showQuestions(List<Questao> questoes) {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.activity_questionario);
		list = (ListView) activity.findViewById(R.id.questoes_list);
		Profile profile = new Profile();
		// Only the name is set; the first test checks that this same name arrives in the profile
		// extra of the Resultado intent.
		profile.setName("Ana");
		QuestaoAdapter adapter = new QuestaoAdapter(activity, R.layout.layout_lista, questoes, profile);
		list.setAdapter(adapter);
		shadowOf(Looper.getMainLooper()).idle();
		return adapter;
	}

	/**
	 * row is a child index, which equals the adapter position only while the list shows its first
	 * row at the top; three short questions keep every row on screen.
	 */
	private void answer(int row, boolean yes) {
		list.getChildAt(row).findViewById(yes ? R.id.btnPerguntaok : R.id.btnPerguntano).performClick();
	}

	private String counter() {
		return ((TextView) activity.findViewById(R.id.qRespondidas)).getText().toString();
	}

	private static List<Questao> questions() {
		return new ArrayList<Questao>(Arrays.asList(new Questao(1, "Come frutas?"),
				new Questao(2, "Pratica exercícios?"), new Questao(3, "Dorme bem?")));
	}

	/** Each tap answers its row's Questao; the last answer opens Resultado with all. */
	@Test
	public void questaoAdapterAnswersAndOpensResultado() {
		List<Questao> questoes = questions();
		showQuestions(questoes);
		assertEquals("Come frutas?", ((TextView) list.getChildAt(0).findViewById(R.id.lstPergunta)).getText().toString());

		answer(1, false);
		// The counter reads answered over total: one answer out of three questions gives "1/3".
		assertEquals("1/3", counter());
		assertTrue(questoes.get(1).isRespondido());
		assertFalse(questoes.get(1).isResposta());
		assertFalse(questoes.get(0).isRespondido());
		// Once answered, a row's yes/no panel is GONE, not INVISIBLE as it is for questions
		// answered before the adapter was built.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.linearPerg).getVisibility());

		answer(0, true);
		// With two of three answered no intent is queued yet, so the read returns null.
		assertNull(shadowOf(activity).getNextStartedActivity());
		answer(2, true);
		assertEquals("3/3", counter());

		// The third answer, given out of order, completes the set and starts Resultado; the
		// questions travel as a parcelable list and the profile as a serializable extra.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Resultado.class.getName(), next.getComponent().getClassName());
		assertEquals("Ana", ((Profile) next.getSerializableExtra("profile")).getName());
		ArrayList<Questao> sent = next.getParcelableArrayListExtra("questoes");
		assertEquals(3, sent.size());
		assertTrue(sent.get(0).isResposta());
		assertFalse(sent.get(1).isResposta());
		assertTrue(sent.get(2).isResposta() && sent.get(2).isRespondido());
	}

	/**
	 * A question already answered shows no yes/no panel and counts; the arrow reveals the panel
	 * of an open one.
	 */
	@Test
	public void questaoAdapterCountsQuestionsAnsweredBefore() {
		List<Questao> questoes = questions();
		// Marks the first question as answered "no" before the adapter sees it, so it starts out
		// counted.
		questoes.get(0).setRespondido(true);
		questoes.get(0).setResposta(false);
		showQuestions(questoes);

		// A question answered in advance has its panel INVISIBLE, so the row keeps its height.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.linearPerg).getVisibility());
		View panel = list.getChildAt(1).findViewById(R.id.linearPerg);
		// The panel is hidden by hand first, so the lstOK click visibly brings it back to VISIBLE.
		panel.setVisibility(View.INVISIBLE);
		list.getChildAt(1).findViewById(R.id.lstOK).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		answer(1, true);
		// One answer given in advance plus this one gives "2/3", showing that earlier answers
		// count.
		assertEquals("2/3", counter());
		answer(2, false);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Resultado.class.getName(), next.getComponent().getClassName());
		// The "no" given in advance to the first question reaches Resultado unchanged.
		assertFalse(next.<Questao>getParcelableArrayListExtra("questoes").get(0).isResposta());
	}

	/** A history row shows product, quantity, price and points; no points hides the line. */
	@Test
	public void historicoAdapterRows() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<HistoricoCompraItem> itens = Arrays.asList(
				new HistoricoCompraItem(new PurchasedProduct(new JSONObject().put("product_name", "Ômega 3")
						.put("product_quantity", "2").put("product_price", "74.50").put("product_points", "20.4"))),
				new HistoricoCompraItem(new PurchasedProduct(new JSONObject().put("product_name", "Fibras Solúveis")
						.put("product_quantity", "1").put("product_price", "59.90"))));
		// Items are built from PurchasedProduct JSON; the second has no product_points key.
		HistoricoAdapter adapter = new HistoricoAdapter(activity, R.layout.lista_historicoitem, itens);
		assertEquals(2, adapter.getCount());

		// With no view to reuse and no parent, getView inflates a fresh row on each call, so each
		// row is checked on its own.
		View row = adapter.getView(0, null, null);
		assertEquals("Ômega 3", text(row, R.id.txthproduto));
		assertEquals("QTDE: 2", text(row, R.id.txthquantidade));
		// The price is shown after "R$" exactly as given, without reformatting "74.50".
		assertEquals("R$74.50", text(row, R.id.txthpreco));
		assertEquals("PONTOS: 20.4", text(row, R.id.txthpontos));
		assertEquals(View.VISIBLE, row.findViewById(R.id.txthpontos).getVisibility());

		row = adapter.getView(1, null, null);
		assertEquals("Fibras Solúveis", text(row, R.id.txthproduto));
		// A purchase without points hides the points line entirely (GONE).
		assertEquals(View.GONE, row.findViewById(R.id.txthpontos).getVisibility());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
