package br.com.bravimex.nutrilite.core.server;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.bravimex.nutrilite.core.daos.AgeDAO;
import br.com.bravimex.nutrilite.core.daos.QuestionDAO;
import br.com.bravimex.nutrilite.core.modelsdb.Age;
import br.com.bravimex.nutrilite.core.modelsdb.Question;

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
				// Ages are replaced before questions. If the questions step fails, the new ages
				// stay beside an emptied or partial question table.
				updateAges(jsonObject);
				updateQuestions(jsonObject);
			}
		} catch (Exception exception) {
			Log.e(TAG, "parseJSON ", exception);
		}
	}

	private void updateQuestions(JSONObject jsonObject) throws JSONException {
		QuestionDAO questionDAO = new QuestionDAO(getContext());
		questionDAO.open();
		// The table is cleared before "new_questions" is read, so a missing key leaves it empty.
		questionDAO.deleteAll();
		JSONArray questionsJsonArray = jsonObject.getJSONArray("new_questions");

		for (int i = 0; i < questionsJsonArray.length(); i++) {
			JSONObject questionJsonObject = questionsJsonArray.getJSONObject(i);
			questionDAO.create(new Question(questionJsonObject));
		}

		questionDAO.close();
	}

	private void updateAges(JSONObject jsonObject) throws JSONException {
		AgeDAO ageDAO = new AgeDAO(getContext());
		ageDAO.open();
		// Cleared before "new_ages" is read, so a missing key leaves the table empty.
		ageDAO.deleteAll();
		JSONArray agesJsonArray = jsonObject.getJSONArray("new_ages");

		for (int i = 0; i < agesJsonArray.length(); i++) {
			JSONObject ageJsonObject = agesJsonArray.getJSONObject(i);
			ageDAO.create(new Age(ageJsonObject));
		}

		ageDAO.close();
	}

	@Override
	public boolean isPost() {
		return true;
	}

}
