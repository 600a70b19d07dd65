/*
 * Tests of the local calculations in Profile, SugestaoCardapio, RelativeProduct and
 * AnalyticsManager, run against the app resources. The profile helper sets genre, height in
 * centimetres, weight in kilograms and compeilacao. From these Profile derives its IMC, the IMC
 * label, the frame size and, through the ideal-weight table in resources, the daily calories.
 * relativeProductsByAnswers first fills the product table through CartTest.loadProducts, so its
 * expected ids depend on that table's content.
 */
package br.com.bravimex.nutrilite.helpers.calculos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.daos.ProductDAO;
import br.com.bravimex.nutrilite.core.modelsdb.Age;
import br.com.bravimex.nutrilite.core.modelsdb.Product;
import br.com.bravimex.nutrilite.helpers.analytics.AnalyticsManager;
import br.com.bravimex.nutrilite.helpers.questionario.Questao;

import br.com.bravimex.nutrilite.ui.cart.CartTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The local calculations no screen uses (Profile, SugestaoCardapio, RelativeProduct,
 * AnalyticsManager.sendEvent).
 */
public class CalculationsTest extends AppTest {

	/**
	 * The tests use compeilacao in two ways: as the frame index the calorie lookup reads (0, 1,
	 * 2), and as the wrist measure that calcTamCompleicao divides height by.
	 */
	private static Profile profile(String genre, float heightCm, int weight, int compeilacao) {
		Profile profile = new Profile();
		profile.setGenre(genre);
		profile.setHeight(heightCm);
		profile.setWeight(weight);
		profile.setCompeilacao(compeilacao);
		return profile;
	}

	private static Resources resources() {
		return RuntimeEnvironment.getApplication().getResources();
	}

	/** A profile's IMC, its label and its daily calories from ideal-weight.plist. */
	@Test
	public void profileGivesImcLabelAndDailyCalories() {
		// For 175 cm, 70 kg and frame 1, the expected 2300 is 69.7 × 33 = 2300.1 with the fraction
		// dropped.
		Profile man = profile("Masculino", 175, 70, 1);

		// 70 / 1.75² = 22.86, inside the ideal-weight band.
		assertEquals(22.86f, man.cIMC(), 0.01f);
		assertEquals("Peso ideal", man.IMCtoString());
		// male / 175 / comp_average: ideal 69.7 kg, 33 kcal per kg at a normal IMC
		assertEquals(Integer.valueOf(2300), man.dailyCalories(resources()));
	}

	/** Each band includes its lower bound; at 100 cm the IMC is the weight. */
	@Test
	public void imcLabelBands() {
		// 18 / 1.00² = 18, which is under 18.5; in the cases at 100 cm the weight is the IMC.
		assertEquals("Abaixo do peso", profile("Masculino", 100, 18, 1).IMCtoString());
		// 74 / 2.00² is exactly 18.5, which already counts as ideal weight.
		assertEquals("Peso ideal", profile("Masculino", 200, 74, 1).IMCtoString()); // 18.5
		assertEquals("Peso ideal", profile("Masculino", 100, 24, 1).IMCtoString());
		assertEquals("Sobrepeso", profile("Masculino", 200, 100, 1).IMCtoString()); // 25.0
		assertEquals("Obesidade Grau I", profile("Masculino", 100, 30, 1).IMCtoString());
		assertEquals("Obesidade Grau II", profile("Masculino", 100, 35, 1).IMCtoString());
		assertEquals("Obesidade Mórbida", profile("Masculino", 100, 40, 1).IMCtoString());
	}

	/** Height over wrist: 2 large, 1 medium, 0 small, with other limits for women. */
	@Test
	public void frameSizeByGenre() {
		// For men, 9.5 and 9.6 give large, 10.0 gives medium, and 10.4 and 10.5 give small. For
		// women, 9.5 and 10.5 are still medium and 10.9 is already small. So the paired cases
		// probe both sides of each limit.
		assertEquals(2, profile("Masculino", 190, 70, 20).calcTamCompleicao()); // 9.5
		// 190 / 20 = 9.5, as for the man above, but a woman's result is medium.
		assertEquals(1, profile("Feminino", 190, 60, 20).calcTamCompleicao());
		assertEquals(1, profile("Masculino", 200, 70, 20).calcTamCompleicao()); // 10.0
		assertEquals(0, profile("Masculino", 210, 70, 20).calcTamCompleicao()); // 10.5
		assertEquals(1, profile("Feminino", 210, 60, 20).calcTamCompleicao());
		assertEquals(0, profile("Masculino", 208, 70, 20).calcTamCompleicao()); // 10.4
		assertEquals(0, profile("Feminino", 220, 60, 20).calcTamCompleicao()); // 11.0
		assertEquals(2, profile("Masculino", 192, 70, 20).calcTamCompleicao()); // 9.6
		assertEquals(0, profile("Feminino", 218, 60, 20).calcTamCompleicao()); // 10.9
	}

	/** Up to the next hundred, clamped to 1200..3000. */
	@Test
	public void roundedCalories() {
		// Each pair is input and expected: 1730 rounds up to 1800, an exact 1800 stays, 900 is
		// raised to the 1200 floor, 2950 rounds to 3000 and 3001 is held at the 3000 ceiling.
		String[][] cases = {{"1730", "1800"}, {"1800", "1800"}, {"900", "1200"}, {"2950", "3000"},
				{"3001", "3000"}};
		for (String[] c : cases) {
			Profile profile = new Profile();
			profile.setCalorias(c[0]);
			// The input is used as the assert message, so a failure names its case.
			assertEquals(c[0], c[1], profile.getCaloriasRedonda());
		}
	}

	/** Rate 43 below IMC 18.5 and 23 from 25; heights clamped to the table; women's table. */
	@Test
	public void dailyCaloriesRatesAndClampedHeights() {
		// 150 cm is read as 158 (male / comp_small 59.6); IMC 17.8 -> 43 kcal/kg
		assertEquals(Integer.valueOf(2562), profile("Masculino", 150, 40, 0).dailyCalories(resources()));
		// 200 cm is read as 193 (male / comp_big 88.0); IMC 30 -> 23 kcal/kg
		assertEquals(Integer.valueOf(2024), profile("Masculino", 200, 120, 2).dailyCalories(resources()));
		// female / 160 / comp_average 58.0; IMC 21.5 -> 33 kcal/kg
		assertEquals(Integer.valueOf(1914), profile("Feminino", 160, 55, 1).dailyCalories(resources()));
	}

	/** The menu for a calorie level from carte.plist; levels out of range use the nearer end. */
	@Test
	public void menuSuggestionFromCartePlist() {
		// The 1200 level gives five meal lines.
		List<String> menu = new SugestaoCardapio(resources(), "1200").getListagem();
		assertEquals(5, menu.size());
		assertTrue(menu.get(0), menu.get(0).startsWith("Café da manhã: 1 copo de leite desnatado, 1 fatia"));
		// 900 is below the lowest level, so it gets the 1200 menu.
		assertEquals(menu, new SugestaoCardapio(resources(), "900").getListagem());

		List<String> top = new SugestaoCardapio(resources(), "3500").getListagem();
		// 3500 is above the highest level and gets the 3000 menu.
		assertEquals(new SugestaoCardapio(resources(), "3000").getListagem(), top);
		assertTrue(top.get(2), top.get(2).contains("200 g de frango"));
	}

	/**
	 * Products by answers: GCA always; "yes" to every question (man 12-18) reaches every line,
	 * "no" to every one only the lines that score on a "no" (GAF); an age band outside 1..3 keeps
	 * only GCA, with every product of that line.
	 */
	@Test
	public void relativeProductsByAnswers() {
		// Product 101 is copied under id 107 in the same line, so a line holding two products must
		// return both.
		CartTest.loadProducts();
		ProductDAO dao = new ProductDAO();
		dao.open();
		Product second = dao.get("101");
		second.setmId("107");
		dao.createProduct(second);
		dao.close();

		// A man aged 12 to 18 answering yes to all twenty questions reaches every line, including
		// the copy 107.
		assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106", "107"),
				productIds(answers(true), profileAged("Masculino", "12 à 18")));
		// All-"no" answers keep 105 and 101 together with its copy 107.
		assertEquals(Arrays.asList("101", "105", "107"),
				productIds(answers(false), profileAged("Masculino", "12 à 18")));
		// The age text "Acima de 50" falls outside bands 1..3, leaving only the GCA line: 101 and
		// its copy.
		assertEquals(Arrays.asList("101", "107"),
				productIds(answers(true), profileAged("Feminino", "Acima de 50")));
	}

	private static Profile profileAged(String genre, String age) {
		Age ageRange = new Age();
		ageRange.setQuestion(age);
		Profile profile = profile(genre, 170, 65, 1);
		profile.setAgeRange(ageRange);
		return profile;
	}

	/**
	 * Twenty questions numbered from 1, all answered the same way, so only the answer value
	 * differs between cases.
	 */
	private static List<Questao> answers(boolean yes) {
		List<Questao> questoes = new ArrayList<Questao>();
		for (int numero = 1; numero <= 20; numero++) {
			Questao questao = new Questao(numero, "Pergunta " + numero);
			questao.setRespondido(true);
			questao.setResposta(yes);
			questoes.add(questao);
		}
		return questoes;
	}

	private static List<String> productIds(List<Questao> questoes, Profile profile) {
		// TreeSet sorts the ids and drops repeats, so the checks hold whatever order or duplicates
		// relativeProducts returns.
		TreeSet<String> ids = new TreeSet<String>();
		for (Product product : new RelativeProduct().relativeProducts(questoes, profile, resources()))
			ids.add(product.getmId());
		return new ArrayList<String>(ids);
	}

	/** sendEvent sends one event hit with the category and action texts and the label. */
	@Test
	public void sendEventLogsHit() {
		AnalyticsManager manager = new AnalyticsManager(RuntimeEnvironment.getApplication());
		// app_name and Carregando are resource ids; their texts must appear as the category and
		// action of the logged hit.
		manager.sendEvent(manager.getTracker(), R.string.app_name, R.string.Carregando, "rotulo");

		boolean logged = false;
		// A single log line carrying all four parts is enough to pass; on failure the whole log
		// list becomes the message.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics"))
			logged |= item.msg.contains("hit=event") && item.msg.contains("category=Teste Nutricional")
					&& item.msg.contains("action=Carregando...") && item.msg.contains("label=rotulo");
		assertTrue(String.valueOf(ShadowLog.getLogsForTag("GoogleAnalytics")), logged);
	}
}
