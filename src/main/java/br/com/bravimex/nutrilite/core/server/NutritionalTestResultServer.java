/*
 * Submits a finished nutritional test. Profile fields and one yes/no answer per question are
 * posted to newBaseUrl plus "nutritional-test/save", with the access token from "mp" in the query
 * string, and the reply becomes a NutritionalTestResult handed to the registered listener. The
 * token and user id are read once in the constructor, so a token that AuthenticationServer stores
 * later is not seen by this instance. The listener must be set before the reply is parsed, or a
 * successful result is dropped.
 */
package br.com.bravimex.nutrilite.core.server;

import android.app.Activity;
import android.content.SharedPreferences;

import br.com.bravimex.nutrilite.core.models.NutritionalTestResult;
import br.com.bravimex.nutrilite.core.modelsdb.Question;
import br.com.bravimex.nutrilite.helpers.calculos.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NutritionalTestResultServer extends Server {

	private static final String TAG = "NutritionalTestResult";
	private Profile profile;
	/**
	 * Answers keyed by question; every value must be non-null, because it is unboxed when the
	 * parameters are built.
	 */
	private HashMap<Question, Boolean> response;
	private String accessToken;
	private OnTestResultFinishedListener onTestResultFinishedListener;
	private String userId;

	public NutritionalTestResultServer(Profile profile,
			HashMap<Question, Boolean> response) {
		this.profile = profile;
		this.response = response;

		loadAccessToken();
	}

	private void loadAccessToken() {
		SharedPreferences preferences = getContext().getSharedPreferences("mp",
				Activity.MODE_PRIVATE);
		// Missing keys default to empty strings; an empty user id is then left out of the
		// parameters.
		accessToken = preferences.getString("access_token", "");
		userId = preferences.getString("user_id", "");
	}

	@Override
	protected List<BasicNameValuePair> getParameters() {
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

		// Profile fields come first, then the answers; the answers follow the HashMap's iteration
		// order, which is not fixed.
		addProfileParameters(parameters);
		addQuestionsParameters(parameters);

		return parameters;
	}

	private void addQuestionsParameters(List<BasicNameValuePair> parameters) {
		Set<Question> questions = response.keySet();

		for (Question question : questions) {
			Boolean isTrueResponse = response.get(question);

			// Example: question id 12 answered true becomes the pair questions[12]=1, and answered
			// false becomes questions[12]=0.
			parameters
					.add(new BasicNameValuePair("questions["
							+ question.getId() + "]",
							isTrueResponse ? "1" : "0"));
		}
	
	}

	private void addProfileParameters(List<BasicNameValuePair> parameters) {
		parameters.add(new BasicNameValuePair("name", profile.getName()));
		parameters.add(new BasicNameValuePair("email", profile.getEmail()));
		// Age is sent as the id of the profile's age range.
		parameters.add(new BasicNameValuePair("age", String.valueOf(profile
				.getAgeRange().getId())));
		parameters.add(new BasicNameValuePair("gender", profile.getGenre()));
		parameters.add(new BasicNameValuePair("height", String.valueOf(profile
				.getHeight())));
		parameters.add(new BasicNameValuePair("weight", String.valueOf(profile
				.getWeight())));
		parameters.add(new BasicNameValuePair("wrist", profile
				.getCompeilacaoForResult()));

		// user_id, written by either login server, is sent only when a login has stored one; a
		// null or empty value skips it.
		if (userId != null && !userId.isEmpty()) {
			parameters.add(new BasicNameValuePair("user_id", userId));

		}

	}

	@Override
	protected String getUrl() {
		return newBaseUrl + "nutritional-test/save?access_token=" + accessToken;
	}

	@Override
	protected void parseJSON(JSONObject jsonObject) {
		// Replies that hasError flags run errorListener and never reach the listener; otherwise
		// the result is built from the whole reply object.
		if (hasError(jsonObject)) {
			tryRunOnUI(errorListener);
		} else {
			NutritionalTestResult nutritionalTestResult = new NutritionalTestResult(
					jsonObject);

			if (onTestResultFinishedListener != null) {
				onTestResultFinishedListener
						.onTestResultFinished(nutritionalTestResult);
			}
		}
	}

	public void setOnTestResultFinishedListener(
			OnTestResultFinishedListener onTestResultFinishedListener) {
		this.onTestResultFinishedListener = onTestResultFinishedListener;
	}

	public interface OnTestResultFinishedListener {
		void onTestResultFinished(NutritionalTestResult nutritionalTestResult);
	}

}
