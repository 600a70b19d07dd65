/*
 * Runs the questionnaire and moves on to the result screen once every question has an answer.
 * onCreate sets up the views and starts loadQuestionTask, which reads all questions from
 * QuestionDAO in the background, then sorts them with QuestionComparator and binds them to a
 * QuestionAdapter on the UI thread. The activity listens to the adapter's answer changes, shows an
 * "answered of total" counter, and launches Resultado when the answer map's size reaches the
 * question count. The profile received from Compilacao is forwarded untouched.
 */
package br.com.bravimex.nutrilite.ui.test.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.daos.QuestionDAO;
import br.com.bravimex.nutrilite.core.helpers.QuestionComparator;
import br.com.bravimex.nutrilite.core.modelsdb.Question;
import br.com.bravimex.nutrilite.helpers.loja.Diversos;
import br.com.bravimex.nutrilite.helpers.questionario.QuestionAdapter;
import br.com.bravimex.nutrilite.ui.Nutrilite;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Questionario extends BaseActivity implements QuestionAdapter.OnResponseChangedListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_questionario);
    setupView();
    // One-shot task: the adapter and answer counter exist only after it finishes, so responses
    // can't arrive before setupAdapter runs.
    loadQuestionTask.execute();
  }

  private void setupView() {
    questionsList = (ListView) findViewById(R.id.questoes_list);
    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
    answered = (TextView) findViewById(R.id.qRespondidas);
    answered.setTypeface(tf);

    TextView qTitulo = (TextView) findViewById(R.id.qTitulo);
    qTitulo.setTypeface(tf);

    if(((Nutrilite) Nutrilite.getAppContext()).isLogged){
      Diversos.configuraRodape(this, 2, findViewById(R.id.footer_shop));

    }else {
      findViewById(R.id.footer_shop).setVisibility(View.GONE);
      RelativeLayout rlUser =  (RelativeLayout)findViewById(R.id.btn_perfil);
      rlUser.setVisibility(View.GONE);
    }
  }

  private void setupAdapter(List<Question> questions) {
    // The counter starts at 0 of the loaded total and is updated from the response map after that.
    answered.setText(getString(R.string.questions_answered, 0, questions.size()));
    questionAdapter = new QuestionAdapter(questions);
    questionAdapter.setOnResponseChangedListener(this);
    questionsList.setAdapter(questionAdapter);
  }

  @Override
  public void onResponseChanged(Map<Question, Boolean> response) {
    answered.setText(getString(R.string.questions_answered, response.size(),
        questionAdapter.getCount()));
    if (hasFinishedTest(response)) {
      startResultActivity();
    }
  }

  /**
   * The test counts as finished when the answer map has as many entries as the adapter has
   * questions; for example 12 answers out of 12 questions returns true.
   */
  private boolean hasFinishedTest(Map<Question, Boolean> response) {
    return response.size() == questionAdapter.getCount();
  }

  private void startResultActivity() {
    Intent intent = new Intent();
    intent.setClass(this, Resultado.class);
    // Passes the profile extra along exactly as this activity received it.
    intent.putExtra("profile", getIntent().getSerializableExtra("profile"));
    // Resultado reads these answers back as a HashMap<Question, Boolean> under the key
    // "questions".
    intent.putExtra("questions", questionAdapter.getResponse());
    startActivity(intent);
  }

  private AsyncTask<Void, Void, List<Question>> loadQuestionTask =
      new AsyncTask<Void, Void, List<Question>>() {

        @Override
        protected List<Question> doInBackground(Void... voids) {
          QuestionDAO questionDAO = new QuestionDAO(Questionario.this);
          // Runs off the UI thread; sorting and adapter setup wait for onPostExecute on the UI
          // thread.
          return questionDAO.getAll();
        }

        @Override
        protected void onPostExecute(List<Question> questions) {
          super.onPostExecute(questions);
          // Sorts the returned list in place before display, so the on-screen order comes from
          // QuestionComparator.
          Collections.sort(questions, new QuestionComparator());
          setupAdapter(questions);
        }
      };

  private ListView questionsList;
  private TextView answered;
  private QuestionAdapter questionAdapter;
}
