package br.com.bravimex.nutrilite.core.server;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.bravimex.nutrilite.core.daos.AgeDAO;
import br.com.bravimex.nutrilite.core.daos.QuestionDAO;
import br.com.bravimex.nutrilite.core.modelsdb.Age;
import br.com.bravimex.nutrilite.core.modelsdb.Question;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads age ranges and questions for the nutritional test and replaces the local age and
 * question tables.
 */
public class NutritionalTestServer extends Server {

	private static final String TAG = "NutritionalTestServer";
	private String accessToken;

	public NutritionalTestServer() {
		loadAccessToken();
	}

	private void loadAccessToken() {
		SharedPreferences preferences = getContext().getSharedPreferences("mp",
				Activity.MODE_PRIVATE);
		accessToken = preferences.getString("access_token", "");
	}

	@Override
	protected List<BasicNameValuePair> getParameters() {
		return getApiParameters();
	}

	@Override
	protected String getUrl() {
		// Uses the token read at construction.
		return newBaseUrl + "nutritional-test?access_token=" + accessToken;
	}

	@Override
	protected void parseJSON(JSONObject jsonObject) {
		try {
			if (hasError(jsonObject)) {
				tryRunOnUI(errorListener);
			} else {
				// Ages are replaced before questions. Each table is replaced only once its whole
				// array has been read; if the questions step fails, the new ages stay beside the
				// old questions.
				updateAges(jsonObject);
				updateQuestions(jsonObject);
			}
		} catch (Exception exception) {
			Log.e(TAG, "parseJSON ", exception);
			// Reaches parseResponse, which runs the error runnable instead of success.
			throw new RuntimeException(exception);
		}
	}

	private void updateQuestions(JSONObject jsonObject) throws JSONException {
		// "new_questions" is read whole before the table is cleared, so a missing key or a
		// malformed entry leaves the stored questions as they were.
		JSONArray questionsJsonArray = jsonObject.getJSONArray("new_questions");
		List<Question> questions = new ArrayList<Question>();

		for (int i = 0; i < questionsJsonArray.length(); i++) {
			JSONObject questionJsonObject = questionsJsonArray.getJSONObject(i);
			questions.add(new Question(questionJsonObject));
		}

		QuestionDAO questionDAO = new QuestionDAO(getContext());
		questionDAO.open();
		questionDAO.deleteAll();
		for (Question question : questions) {
			questionDAO.create(question);
		}
		questionDAO.close();
	}

	private void updateAges(JSONObject jsonObject) throws JSONException {
		// Read whole before the table is cleared, as in updateQuestions.
		JSONArray agesJsonArray = jsonObject.getJSONArray("new_ages");
		List<Age> ages = new ArrayList<Age>();

		for (int i = 0; i < agesJsonArray.length(); i++) {
			JSONObject ageJsonObject = agesJsonArray.getJSONObject(i);
			ages.add(new Age(ageJsonObject));
		}

		AgeDAO ageDAO = new AgeDAO(getContext());
		ageDAO.open();
		ageDAO.deleteAll();
		for (Age age : ages) {
			ageDAO.create(age);
		}
		ageDAO.close();
	}

	@Override
	public boolean isPost() {
		return true;
	}

}
