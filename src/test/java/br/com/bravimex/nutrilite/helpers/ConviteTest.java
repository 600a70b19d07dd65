/*
 * Robolectric test of the Convite screen's two image buttons; each click queues one intent, and
 * the test reads them back in order from the activity's shadow.
 */
package br.com.bravimex.nutrilite.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.ui.common.MainActivity;
import br.com.bravimex.nutrilite.ui.test.activity.Cadastro;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Invitation: the arrow starts the test form, the exit button the e-mail login with "sair".
 */
public class ConviteTest extends AppTest {

	@Test
	public void arrowOpensTheTestAndExitGoesToTheLogin() {
		Convite activity = Robolectric.buildActivity(Convite.class).setup().get();

		activity.findViewById(R.id.imgSeta).performClick();
		// Reading the next started activity takes it off the queue, so the later read returns only
		// the exit intent.
		assertEquals(Cadastro.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.imgSair).performClick();
		Intent exit = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
		// The default of false makes the check fail when the "sair" extra is missing.
		assertTrue(exit.getBooleanExtra("sair", false));
	}
}
