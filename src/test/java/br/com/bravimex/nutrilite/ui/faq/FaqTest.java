/*
 * Opens the FAQ screen and waits until its expandable list has an adapter and rows. It then checks
 * the three collapsed questions, taps the second one and checks that only that one expands, with
 * its answer as the next row. The icon helper reads which drawable resource each row's image was
 * built from, which is how the plus and minus states are told apart.
 */
package br.com.bravimex.nutrilite.ui.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * FAQ: the questions of FaqServer in the list, a tapped question expands to its answer.
 */
public class FaqTest extends AppTest {

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void questionsExpandToTheirAnswers() {
		FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
		ExpandableListView lista = activity.findViewById(R.id.lista);
		waitFor(() -> lista.getExpandableListAdapter() != null && lista.getChildCount() > 0);

		// The three questions of the data file, collapsed.
		assertEquals(3, lista.getExpandableListAdapter().getGroupCount());
		View first = lista.getChildAt(0);
		assertEquals("Como acompanho o meu pedido?", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals(R.drawable.mais, icon(first));
		assertEquals("Qual é o valor do frete?",
				((TextView) lista.getChildAt(1).findViewById(R.id.title)).getText().toString());

		// Tapping the second question shows its answer right under it.
		lista.performItemClick(lista.getChildAt(1), 1, lista.getItemIdAtPosition(1));
		// Three group rows plus one child row make more than three children, so this waits until
		// the answer row is laid out, not only until the expanded flag is set.
		waitFor(() -> lista.isGroupExpanded(1) && lista.getChildCount() > 3);
		assertFalse(lista.isGroupExpanded(0));
		View question = lista.getChildAt(1);
		assertEquals(R.drawable.menos, icon(question));
		View answer = lista.getChildAt(2);
		assertEquals("O frete é de R$ 15,00 e é grátis para pedidos acima de R$ 300,00.",
				((TextView) answer.findViewById(R.id.text)).getText().toString());
		// Child rows have no title view, which tells the answer row apart from a question row.
		assertTrue(answer.findViewById(R.id.title) == null);
	}
}
