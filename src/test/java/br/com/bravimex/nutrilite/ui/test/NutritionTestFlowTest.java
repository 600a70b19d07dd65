/*
 * Walks the nutritional test screens against the stub Backend. Each helper builds one screen from
 * the intent the previous helper returned, so resultadoIntent runs Cadastro, Compilacao and
 * Questionario before Resultado is built. The Cadastro age spinner fills only after the auth and
 * nutritional-test requests finish, so openCadastro and the list steps wait for an adapter before
 * touching it. Requests are checked by taking the count the Backend recorded before the action and
 * reading the entries after it. API errors are found among the shown alert dialogs by title and
 * message.
 */
package br.com.bravimex.nutrilite.ui.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.daos.QuestionDAO;
import br.com.bravimex.nutrilite.core.models.NutritionalTestResult;
import br.com.bravimex.nutrilite.core.modelsdb.Question;
import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;
import br.com.bravimex.nutrilite.helpers.calculos.Profile;
import br.com.bravimex.nutrilite.helpers.loja.ProdutoAdapter;
import br.com.bravimex.nutrilite.helpers.questionario.QuestionAdapter;
import br.com.bravimex.nutrilite.ui.test.activity.Cadastro;
import br.com.bravimex.nutrilite.ui.test.activity.Compilacao;
import br.com.bravimex.nutrilite.ui.test.activity.ProdutosRecomendados;
import br.com.bravimex.nutrilite.ui.test.activity.Questionario;
import br.com.bravimex.nutrilite.ui.test.activity.Resultado;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

/**
 * The nutritional test from the form (Cadastro) through frame size (Compilacao),
 * the questionnaire (Questionario) and the result (Resultado) to the recommended products; each
 * screen is built with the Intent the previous one started.
 */
public class NutritionTestFlowTest extends AppTest {

	/**
	 * Expected fill colours of the frame-size buttons, as read by background: LIGHT when not
	 * chosen and DARK on the chosen button.
	 */
	private static final int LIGHT = 0xFFE0E0E0;
	private static final int DARK = 0xFF81C784;

	// ---- Cadastro

	@Test
	public void cadastroLoadsAgesAndSavesProfileForCompilacao() throws Exception {
		// Counts before building Cadastro; exactly one auth request and one nutritional-test
		// request must follow.
		int auths = Backend.received("mobile/api/auth").size();
		int tests = Backend.received("mobile/api/nutritional-test").size();
		Cadastro cadastro = openCadastro();
		assertEquals(auths + 1, Backend.received("mobile/api/auth").size());
		assertEquals(tests + 1, Backend.received("mobile/api/nutritional-test").size());

		Spinner faixa = cadastro.findViewById(R.id.faixa);
		String[] items = new String[faixa.getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = faixa.getItemAtPosition(i).toString();
		// Row 0 is the title row, so age index 2 in fill selects the second range, which becomes
		// age range id 2.
		assertArrayEquals(new String[] {"Faixa etária", "12 à 18", "19 à 30", "31 à 50", "Acima de 50"}, items);

		// Sex index 2 gives female and index 1 gives male, as the profiles below show.
		fill(cadastro, 2, 2, "168", "60", "Maria", "maria@nutrilite.example");
		// The mask lays the typed digits into "#,##".
		assertEquals("1,68", text(cadastro, R.id.CadAltura));
		Intent compilacao = send(cadastro);

		assertEquals(Compilacao.class.getName(), compilacao.getComponent().getClassName());
		Profile profile = (Profile) compilacao.getSerializableExtra("profile");
		// The masked 1,68 reaches the profile as 1.68 metres, and the float is compared with a
		// tolerance.
		assertEquals(1.68f, profile.getHeight(), 0.0001f);
		assertEquals(60, profile.getWeight());
		assertEquals("female", profile.getGenre());
		assertEquals("Maria", profile.getName());
		assertEquals(2, profile.getAgeRange().getId());
		// Besides the extra, the profile with the e-mail is written to internal storage under
		// Profile.
		Profile stored = (Profile) InternalStorage.readObject(cadastro, "Profile");
		assertEquals("maria@nutrilite.example", stored.getEmail());
	}

	@Test
	public void cadastroRefusesAnEmptyField() {
		Cadastro cadastro = openCadastro();
		// Every field typed, but the age spinner still on its title row.
		fill(cadastro, 0, 1, "175", "80", "João", "joao@nutrilite.example");
		cadastro.findViewById(R.id.btnEnviarCadastro).performClick();

		// The toast text is trimmed, so padding around the message does not matter, and no intent
		// may start.
		assertEquals("Preencha todas as informações", ShadowToast.getTextOfLatestToast().trim());
		assertNull(shadowOf(cadastro).getNextStartedActivity());
	}

	@Test
	public void cadastroCapsHeightAt215() {
		Cadastro cadastro = openCadastro();
		// A digit beyond the mask is dropped: "2305" shows "2,30".
		fill(cadastro, 1, 1, "2305", "90", "João", "joao@nutrilite.example");
		assertEquals("2,30", text(cadastro, R.id.CadAltura));

		Profile profile = (Profile) send(cadastro).getSerializableExtra("profile");
		// 2,30 on screen is stored as 2.15, the highest height taken, and sex 1 gives male.
		assertEquals(2.15f, profile.getHeight(), 0.0001f);
		assertEquals("male", profile.getGenre());
	}

	@Test
	public void cadastroClearButtonEmptiesTheForm() {
		Cadastro cadastro = openCadastro();
		fill(cadastro, 3, 2, "160", "55", "Ana", "ana@nutrilite.example");
		cadastro.findViewById(R.id.btnLimparCadastro).performClick();

		// Every text field goes back to empty, and both spinners go back to position 0.
		for (int id : new int[] {R.id.CadNome, R.id.CadEmail, R.id.CadAltura, R.id.CadPeso})
			assertEquals("", text(cadastro, id));
		assertEquals(0, ((Spinner) cadastro.findViewById(R.id.faixa)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) cadastro.findViewById(R.id.sexo)).getSelectedItemPosition());
	}

	@Test
	public void cadastroShowsTheTestApiErrorText() {
		SharedPreferences mp = RuntimeEnvironment.getApplication().getSharedPreferences("mp", Context.MODE_PRIVATE);
		// The token the authentication stores is replaced as soon as it is stored (the change is
		// told on the main thread before the next step runs there), so the nutritional-test
		// request is answered {"error": ...}.
		SharedPreferences.OnSharedPreferenceChangeListener spoil = (preferences, key) -> {
			// The check on the value stops the listener's own commit from calling it again without
			// end.
			if ("access_token".equals(key) && !"token-errado".equals(preferences.getString(key, null)))
				preferences.edit().putString(key, "token-errado").commit();
		};
		// Registered before the activity is built, so the token stored by the auth step is already
		// watched.
		mp.registerOnSharedPreferenceChangeListener(spoil);
		try {
			Cadastro cadastro = Robolectric.buildActivity(Cadastro.class, new Intent()).setup().get();

			waitFor(() -> dialog("Erro", "Token de acesso inválido.") != null);
			// The failed request leaves the age spinner without an adapter.
			assertNull(((Spinner) cadastro.findViewById(R.id.faixa)).getAdapter());

			// With no ages, a form otherwise filled is refused (-1: no age selected).
			fill(cadastro, -1, 1, "175", "80", "João", "joao@nutrilite.example");
			cadastro.findViewById(R.id.btnEnviarCadastro).performClick();
			assertEquals("Preencha todas as informações", ShadowToast.getTextOfLatestToast().trim());
			assertNull(shadowOf(cadastro).getNextStartedActivity());
		} finally {
			// Unregistered in finally so later tests keep their real token even when an assertion
			// fails.
			mp.unregisterOnSharedPreferenceChangeListener(spoil);
		}
	}

	// ---- Compilacao

	@Test
	public void compilacaoHighlightsTheChoiceAndOpensQuestionario() {
		Compilacao compilacao = Robolectric.buildActivity(Compilacao.class, compilacaoIntent()).setup().get();
		// Each tap colours only the tapped button DARK and sets the other buttons back to LIGHT.
		compilacao.findViewById(R.id.buttonM).performClick();
		assertEquals(LIGHT, background(compilacao, R.id.buttonP));
		assertEquals(DARK, background(compilacao, R.id.buttonM));
		assertEquals(LIGHT, background(compilacao, R.id.buttonG));

		compilacao.findViewById(R.id.buttonG).performClick();
		assertEquals(LIGHT, background(compilacao, R.id.buttonM));
		assertEquals(DARK, background(compilacao, R.id.buttonG));

		compilacao.findViewById(R.id.imgResponder).performClick();
		Intent next = shadowOf(compilacao).getNextStartedActivity();
		assertEquals(Questionario.class.getName(), next.getComponent().getClassName());
		Profile profile = (Profile) next.getSerializableExtra("profile");
		// Frame G is carried as "l" in the profile sent to Questionario, and the Cadastro fields
		// are kept.
		assertEquals("l", profile.getCompeilacaoForResult());
		assertEquals("Maria", profile.getName());
	}

	@Test
	public void compilacaoRefusesWhenNothingChosen() {
		Compilacao compilacao = Robolectric.buildActivity(Compilacao.class, compilacaoIntent()).setup().get();
		compilacao.findViewById(R.id.imgResponder).performClick();

		// With no frame chosen, the answer button shows a toast and starts nothing.
		assertEquals("Selecione a compleição", ShadowToast.getTextOfLatestToast().trim());
		assertNull(shadowOf(compilacao).getNextStartedActivity());
	}

	// ---- Questionario and QuestionAdapter

	@Test
	public void questionarioCountsAnswersAndOpensResultado() {
		Intent intent = questionarioIntent();
		// The stored order is reversed, as an API giving other orders would leave it.
		QuestionDAO dao = new QuestionDAO(RuntimeEnvironment.getApplication());
		List<Question> stored = dao.getAll();
		dao.open();
		dao.deleteAll();
		for (Question question : stored) {
			// With orders 1 to 20, 21 minus the order maps 1 to 20 and 20 to 1; the list still
			// follows the order, so question id 1 ends up at index 19, as checked below.
			question.setOrder(21 - question.getOrder());
			dao.create(question);
		}
		dao.close();

		// Built after the reorder, so the screen reads the reversed table.
		Questionario questionario = Robolectric.buildActivity(Questionario.class, intent).setup().get();
		ListView list = questionario.findViewById(R.id.questoes_list);
		waitFor(() -> list.getAdapter() != null);
		QuestionAdapter adapter = (QuestionAdapter) list.getAdapter();
		// Rows are numbered from 1 by position, not by question id.
		assertEquals(20, adapter.getCount());
		assertEquals("0 de 20 respondidas", text(questionario, R.id.qRespondidas));
		View first = adapter.getView(0, null, list);
		assertEquals("1", ((TextView) first.findViewById(R.id.lstNumero)).getText().toString());
		assertEquals("Você passa mais de oito horas por dia sentado?",
				((TextView) first.findViewById(R.id.lstPergunta)).getText().toString());

		// Answering hides the yes and no buttons, with INVISIBLE keeping the row's space, and
		// shows the OK mark.
		first.findViewById(R.id.btnPerguntaok).performClick();
		assertEquals("1 de 20 respondidas", text(questionario, R.id.qRespondidas));
		assertEquals(View.VISIBLE, first.findViewById(R.id.lstOK).getVisibility());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.linearPerg).getVisibility());
		// Tapping the row clears its answer.
		first.findViewById(R.id.rlQuestionario).performClick();
		assertEquals("0 de 20 respondidas", text(questionario, R.id.qRespondidas));
		// A fresh getView shows the buttons again, so the cleared state is held in the adapter and
		// not only in the old view.
		assertEquals(View.VISIBLE, adapter.getView(0, null, list).findViewById(R.id.linearPerg).getVisibility());

		// Nineteen answers leave the test incomplete, so nothing starts until the twentieth
		// answer.
		for (int i = 0; i < 19; i++)
			adapter.getView(i, null, list).findViewById(R.id.btnPerguntano).performClick();
		assertNull(shadowOf(questionario).getNextStartedActivity());
		adapter.getView(19, null, list).findViewById(R.id.btnPerguntaok).performClick();

		Intent next = shadowOf(questionario).getNextStartedActivity();
		assertEquals(Resultado.class.getName(), next.getComponent().getClassName());
		// The answers travel as a HashMap from Question to Boolean, and the yes given at row 19
		// belongs to question id 1.
		@SuppressWarnings("unchecked")
		HashMap<Question, Boolean> answers = (HashMap<Question, Boolean>) next.getSerializableExtra("questions");
		assertEquals(20, answers.size());
		assertEquals(Boolean.TRUE, answers.get(adapter.getItem(19)));
		assertEquals(1, adapter.getItem(19).getId());
		assertEquals("Maria", ((Profile) next.getSerializableExtra("profile")).getName());
	}

	// ---- Resultado

	@Test
	public void resultadoShowsTheResultPdfProductsAndNewTest() throws Exception {
		Intent intent = resultadoIntent();
		int saves = Backend.received("nutritional-test/save").size();
		int products = Backend.received("store/webservices/json/products").size();
		Resultado resultado = Robolectric.buildActivity(Resultado.class, intent).setup().get();
		// The BMI field filling is taken as the sign that the result arrived.
		waitFor(() -> text(resultado, R.id.NResultadoGrande3).length() > 0);

		assertEquals(saves + 1, Backend.received("nutritional-test/save").size());
		Map<String, String> sent = lastReceived("nutritional-test/save");
		// The sent fields come from the earlier screens: height 1.68, weight 60, female, age range
		// 2, frame M as m, and question id 1 as 1 with the others as 0.
		assertEquals("1.68", sent.get("height"));
		assertEquals("60", sent.get("weight"));
		assertEquals("female", sent.get("gender"));
		assertEquals("2", sent.get("age"));
		assertEquals("m", sent.get("wrist"));
		assertEquals("1", sent.get("questions[1]"));
		assertEquals("0", sent.get("questions[2]"));

		assertEquals("60 kg", text(resultado, R.id.NResultadoGrande1));
		// The expected height uses the default locale with two decimals, so the check holds
		// whichever locale runs the test.
		NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
		format.setMinimumFractionDigits(2);
		assertEquals(format.format(1.68f), text(resultado, R.id.NResultadoGrande2));
		// 60 / (1.68 × 1.68) = 60 / 2.8224 ≈ 21.26, shown with one decimal as 21.3.
		assertEquals("21.3", text(resultado, R.id.NResultadoGrande3));
		assertEquals("Peso normal", text(resultado, R.id.NResultadoImcLabel));
		assertEquals("1700 kcal", text(resultado, R.id.NResultadoCal));

		// The diet PDF is downloaded and offered to a viewer.
		resultado.findViewById(R.id.btnRCardapio).performClick();
		Intent[] chooser = new Intent[1];
		// The chooser starts only after the download, so it is awaited, and the array keeps the
		// intent taken from the queue.
		waitFor(() -> (chooser[0] = shadowOf(resultado).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		Uri pdf = view.getData();
		// The opened file must match stubs/diet.pdf byte for byte, with that path read from the
		// working directory.
		assertArrayEquals(Files.readAllBytes(Path.of("stubs", "diet.pdf")),
				Files.readAllBytes(new File(pdf.getPath()).toPath()));

		// Products are loaded, then the recommended products open with the result.
		resultado.findViewById(R.id.btnRProdutos).performClick();
		Intent[] produtos = new Intent[1];
		waitFor(() -> (produtos[0] = shadowOf(resultado).getNextStartedActivity()) != null);
		// Exactly one products request must have happened before the next screen started.
		assertEquals(products + 1, Backend.received("store/webservices/json/products").size());
		assertEquals(ProdutosRecomendados.class.getName(), produtos[0].getComponent().getClassName());
		NutritionalTestResult result = produtos[0].getParcelableExtra(ProdutosRecomendados.EXTRA_RESULT);
		// The suggested ids 101 and 102 travel in the parcelable result to the next screen.
		assertEquals(Arrays.asList(101L, 102L), result.getSuggestedProducts());

		resultado.findViewById(R.id.btnRNovo).performClick();
		Intent novo = shadowOf(resultado).getNextStartedActivity();
		assertEquals(Cadastro.class.getName(), novo.getComponent().getClassName());
		// A new test reopens Cadastro with FLAG_ACTIVITY_CLEAR_TOP, so screens above it in the
		// task are cleared.
		assertTrue((novo.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void resultadoWithBadExtrasOffersANewForm() {
		// An empty intent carries no profile.
		Resultado resultado = Robolectric.buildActivity(Resultado.class, new Intent()).setup().get();
		// The invalid-profile dialog is already shown once setup returns, so it is looked up
		// without waiting.
		AlertDialog dialog = dialog("NUTRILITE", "Perfil Nutricional inválido.\n Preencha o formulário novamente.");
		assertNotNull(dialog);
		// The result request of the broken profile also fails on its own thread: let it end here.
		waitFor(() -> dialog("Erro", resultado.getString(R.string.error_connection)) != null);

		// The positive button leads back to Cadastro once the looper has run its work.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(resultado).getNextStartedActivity();
		assertEquals(Cadastro.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void resultadoShowsTheTestApiErrorText() {
		Intent intent = resultadoIntent();
		// The wrong token is stored before the screen is built, so the result request is refused.
		RuntimeEnvironment.getApplication().getSharedPreferences("mp", Context.MODE_PRIVATE).edit()
				.putString("access_token", "token-errado").commit();
		Resultado resultado = Robolectric.buildActivity(Resultado.class, intent).setup().get();

		waitFor(() -> dialog("Erro", "Token de acesso inválido.") != null);
		// The BMI field stays empty when the API answers with an error.
		assertEquals("", text(resultado, R.id.NResultadoGrande3));
	}

	// ---- ProdutosRecomendados

	@Test
	public void produtosRecomendadosListsTheSuggestedProductsWithClientPrice() {
		Intent intent = produtosIntent();
		ProdutosRecomendados produtos = Robolectric.buildActivity(ProdutosRecomendados.class, intent).setup().get();
		ListView list = produtos.findViewById(R.id.lista);
		waitFor(() -> list.getAdapter() != null);

		ProdutoAdapter adapter = (ProdutoAdapter) list.getAdapter();
		// Only the two suggested products are listed, in the order 101, 102.
		assertEquals(2, adapter.getCount());
		assertEquals("101", adapter.getItem(0).getmId());
		assertEquals("102", adapter.getItem(1).getmId());
		View row = adapter.getView(0, null, list);
		assertEquals("Multivitamínico Diário", ((TextView) row.findViewById(R.id.txtProdTitulo)).getText().toString());
		// Non-breaking spaces from the currency format are turned into plain spaces before
		// comparing.
		assertEquals("R$ 89,90", ((TextView) row.findViewById(R.id.txtProdPreco)).getText().toString()
				.replace('\u00a0', ' '));
	}

	// ---- the screens joined as the app joins them

	/** Cadastro once its ages have been loaded (auth, then nutritional-test, then the table). */
	private Cadastro openCadastro() {
		Cadastro cadastro = Robolectric.buildActivity(Cadastro.class, new Intent()).setup().get();
		Spinner faixa = cadastro.findViewById(R.id.faixa);
		waitFor(() -> faixa.getAdapter() != null);
		return cadastro;
	}

	/**
	 * Age and sex are spinner positions, and -1 is used where no adapter is set; the four text
	 * fields are typed raw, so CadAltura goes through its mask.
	 */
	private void fill(Cadastro cadastro, int age, int sex, String altura, String peso, String nome, String email) {
		((Spinner) cadastro.findViewById(R.id.faixa)).setSelection(age);
		((Spinner) cadastro.findViewById(R.id.sexo)).setSelection(sex);
		((EditText) cadastro.findViewById(R.id.CadAltura)).setText(altura);
		((EditText) cadastro.findViewById(R.id.CadPeso)).setText(peso);
		((EditText) cadastro.findViewById(R.id.CadNome)).setText(nome);
		((EditText) cadastro.findViewById(R.id.CadEmail)).setText(email);
	}

	/**
	 * Fails the test at once if the form started nothing.
	 */
	private Intent send(Cadastro cadastro) {
		cadastro.findViewById(R.id.btnEnviarCadastro).performClick();
		Intent next = shadowOf(cadastro).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** Maria, 19 à 30, Feminino, 1,68 m, 60 kg. */
	private Intent compilacaoIntent() {
		Cadastro cadastro = openCadastro();
		fill(cadastro, 2, 2, "168", "60", "Maria", "maria@nutrilite.example");
		return send(cadastro);
	}

	/** The frame size M. */
	private Intent questionarioIntent() {
		Compilacao compilacao = Robolectric.buildActivity(Compilacao.class, compilacaoIntent()).setup().get();
		compilacao.findViewById(R.id.buttonM).performClick();
		compilacao.findViewById(R.id.imgResponder).performClick();
		return shadowOf(compilacao).getNextStartedActivity();
	}

	/** Yes to question 1 only (lines GCA and GAB), and no to the others. */
	private Intent resultadoIntent() {
		Questionario questionario = Robolectric.buildActivity(Questionario.class, questionarioIntent()).setup().get();
		ListView list = questionario.findViewById(R.id.questoes_list);
		waitFor(() -> list.getAdapter() != null);
		QuestionAdapter adapter = (QuestionAdapter) list.getAdapter();
		// Each row is answered through a fresh view, with yes only for question id 1, wherever the
		// stored order puts it.
		for (int i = 0; i < adapter.getCount(); i++)
			adapter.getView(i, null, list).findViewById(
					adapter.getItem(i).getId() == 1 ? R.id.btnPerguntaok : R.id.btnPerguntano).performClick();
		// The last answer starts Resultado.
		return shadowOf(questionario).getNextStartedActivity();
	}

	private Intent produtosIntent() {
		Resultado resultado = Robolectric.buildActivity(Resultado.class, resultadoIntent()).setup().get();
		// produtosIntent goes through the whole flow and the products request before it returns.
		waitFor(() -> text(resultado, R.id.NResultadoGrande3).length() > 0);
		resultado.findViewById(R.id.btnRProdutos).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(resultado).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int background(Activity activity, int id) {
		// GradientDrawable.getColor returns a ColorStateList, and its default colour is the fill
		// compared with LIGHT and DARK.
		return ((GradientDrawable) ((Button) activity.findViewById(id)).getBackground()).getColor().getDefaultColor();
	}

	/** The shown dialog with this title and message, or null. */
	private static AlertDialog dialog(String title, String message) {
		// All shown dialogs are searched, not only the latest, because an error dialog can appear
		// over another one.
		for (android.app.Dialog shown : ShadowAlertDialog.getShownDialogs()) {
			if (shown instanceof AlertDialog && shown.isShowing()
					&& title.contentEquals(shadowOf((AlertDialog) shown).getTitle())
					&& message.contentEquals(shadowOf((AlertDialog) shown).getMessage()))
				return (AlertDialog) shown;
		}
		return null;
	}

}
