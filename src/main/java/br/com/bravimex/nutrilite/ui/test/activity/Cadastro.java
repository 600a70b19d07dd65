/*
 * Collects a user's questionnaire profile (name, email, weight, height, age range and sex), checks
 * it and saves it before opening Compilacao with it. onCreate starts loadData, which chains
 * authentication, then the nutritional test server, then a background read of age ranges. These
 * are sorted and put into the age spinner behind a title row. The carga1 and carga2 flags skip the
 * first selection event of each spinner, so only real choices move focus from age to sex to
 * height. An analytics event is sent when the screen opens.
 */
package br.com.bravimex.nutrilite.ui.test.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.daos.AgeDAO;
import br.com.bravimex.nutrilite.core.helpers.AgeComparator;
import br.com.bravimex.nutrilite.core.modelsdb.Age;
import br.com.bravimex.nutrilite.core.server.AuthenticationServer;
import br.com.bravimex.nutrilite.core.server.NutritionalTestServer;
import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;
import br.com.bravimex.nutrilite.helpers.calculos.Mask;
import br.com.bravimex.nutrilite.helpers.calculos.Profile;
import br.com.bravimex.nutrilite.helpers.loja.Diversos;
import br.com.bravimex.nutrilite.helpers.util.ErrorDisplayer;
import br.com.bravimex.nutrilite.ui.Nutrilite;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class Cadastro extends BaseActivity {

    /**
     * Shown by loadData and dismissed by both the success callback and the error callback.
     */
    private ProgressDialog progressDialog;
    private AuthenticationServer authenticationServer;
    /**
     * Stays null until authentication succeeds. The error listener uses this to decide which
     * server's error to show.
     */
    private NutritionalTestServer nutritionalTestServer;
    /**
     * Has no adapter until the ages load, so until then its selected item is null.
     */
    private Spinner faixaEtaria;
    /**
     * While true, the next selection event on the age spinner is treated as initial or
     * programmatic and does not move focus. The send and clear buttons set it back to true.
     */
    boolean carga1 = true;
    /**
     * Works the same way as carga1, but for the sex spinner.
     */
    boolean carga2 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cadastro);
        loadData();

        Tracker t = ((Nutrilite) getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("WORKFLOW")
                .setAction("PAGE_OPEN")
                .setLabel("questionary-user-form")
                .build());


        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        EditText tve = (EditText)findViewById(R.id.CadAltura);
        tve.setTypeface(tf);
        // The comma typed through the mask is turned into a dot when the form is sent, so "1,75"
        // becomes "1.75".
        tve.addTextChangedListener(Mask.insert("#,##", tve));

        TextView tv = (TextView)findViewById(R.id.CadEmail);
        tv.setTypeface(tf);


        tv = (TextView)findViewById(R.id.CadNome);
        tv.setTypeface(tf);

        tv = (TextView)findViewById(R.id.CadPeso);
        tv.setTypeface(tf);

        this.faixaEtaria = (Spinner) findViewById(R.id.faixa);
        faixaEtaria.setFocusable(true);
        faixaEtaria.setFocusableInTouchMode(true);

        // Spinner reports its initial selection through onItemSelected once it is laid out. The
        // carga1 check lets that first call pass without opening the sex spinner.
        faixaEtaria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(!carga1){
                    Spinner txtEdit1 = (Spinner) findViewById(R.id.sexo); txtEdit1.requestFocus(); txtEdit1.performClick();
                }
                carga1 = false; // carga inicial OK
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                if(!carga1){
                    Spinner txtEdit1 = (Spinner) findViewById(R.id.sexo); txtEdit1.requestFocus(); txtEdit1.performClick();
                }
                carga1 = false; // carga inicial OK
            }
        });

        Spinner sex = (Spinner) findViewById(R.id.sexo);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
                R.array.sexos, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sex.setAdapter(adapter2);
        sex.setFocusable(true);
        sex.setFocusableInTouchMode(true);

        // After the first event, a sex choice moves focus to the height field.
        sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(!carga2){
                    EditText txtEdit1 = (EditText) findViewById(R.id.CadAltura); txtEdit1.requestFocus();
                }
                carga2 = false; // carga inicial OK
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                if(!carga2){
                    EditText txtEdit1 = (EditText) findViewById(R.id.CadAltura); txtEdit1.requestFocus();
                }
                carga2 = false; // carga inicial OK
            }
        });

        // Read failures are only printed; the form still opens empty.
        try {
            completeProfile(); // le o perfil salvo
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        EditText txtEdit = (EditText) findViewById(R.id.CadEmail);

        // Leaving the email field opens the age spinner and hides the keyboard.
        txtEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    Spinner txtEdit = (Spinner) findViewById(R.id.faixa); txtEdit.requestFocus(); txtEdit.performClick();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        ImageButton bt = (ImageButton)findViewById(R.id.btnEnviarCadastro);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the age flag is reset here; the sex flag keeps its current value.
                carga1 = true;
                String vazio  = "";
                Spinner ageRangeSpinner = (Spinner) findViewById(R.id.faixa);
                Age ageRange = (Age)ageRangeSpinner.getSelectedItem();
                // Position 0 of the age spinner is the title row added by addTitle, and with no
                // ages loaded nothing is selected. Position 0 of the sex spinner is also treated
                // as "not chosen".
                String ageRangePosition = String.valueOf(ageRangeSpinner.getSelectedItemPosition());
                TextView tvPeso  = (TextView)findViewById(R.id.CadPeso);
                String peso  = tvPeso.getText().toString();
                TextView tvEmail = (TextView)findViewById(R.id.CadEmail);
                String email = tvEmail.getText().toString();
                TextView tvNome  = (TextView)findViewById(R.id.CadNome);
                String nome  = tvNome.getText().toString();
                TextView tvAltura  = (TextView)findViewById(R.id.CadAltura);
                String altura = tvAltura.getText().toString().replace(",","."); //fixa formato do campo
                Spinner spinnerGenre = (Spinner)findViewById(R.id.sexo);
                String genre = spinnerGenre.getSelectedItem().toString();
                String genrePosition = String.valueOf(spinnerGenre.getSelectedItemPosition());

                // Any blank text field, an age or sex left on position 0, or ages not yet loaded
                // blocks sending. For example, an empty weight shows the toast.
                if(ageRange == null || ageRangePosition.equals("0") || peso.equals(vazio) || email.equals(vazio) || nome.equals(vazio) || altura.equals(vazio) || genrePosition.equals("0")){
                    Toast toast = Toast.makeText(Cadastro.this, "    Preencha todas as informações    ", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else
                {
                    // Heights above 2.15 are capped, so "2.40" becomes "2.15"; lower values are
                    // kept.
                    if(Double.valueOf(altura) > 2.15) {
                        altura = "2.15";
                    }

                    Profile profile = new Profile();

                    profile.setAgeRange(ageRange);
                    // Weight must parse as a whole number. Integer.valueOf throws
                    // NumberFormatException otherwise, for example on "72.5".
                    profile.setWeight(Integer.valueOf(peso));
                    profile.setEmail(email);
                    profile.setName(nome);
                    profile.setHeight(Float.valueOf(altura));
                    String genreConverted = convertGender(genre);
                    profile.setGenre(genreConverted);

                    // A failed save is ignored, and the profile still reaches Compilacao through
                    // the intent extra.
                    try {
                        InternalStorage.writeObject(Cadastro.this, "Profile", profile);
                    } catch (IOException e) {
                    }

                    Intent it = new Intent(getBaseContext(), Compilacao.class);
                    it.putExtra("profile", profile);
                    startActivity(it);
                }
            }
        });

        ImageButton btl = (ImageButton)findViewById(R.id.btnLimparCadastro);
        btl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are reset so that the setSelection(0) calls below do not move focus.
                carga1 = true;
                carga2 = true;
                String vazio  = "";
                Spinner ageRangeSpinner = (Spinner) findViewById(R.id.faixa);
                ageRangeSpinner.setSelection(0);
                TextView tvPeso  = (TextView)findViewById(R.id.CadPeso);
                tvPeso.setText(vazio);
                TextView tvEmail = (TextView)findViewById(R.id.CadEmail);
                tvEmail.setText(vazio);
                TextView tvNome  = (TextView)findViewById(R.id.CadNome);
                tvNome.setText(vazio);
                TextView tvAltura  = (TextView)findViewById(R.id.CadAltura);
                tvAltura.setText(vazio);
                Spinner spinnerGenre = (Spinner)findViewById(R.id.sexo);
                spinnerGenre.setSelection(0);
            }
        });

        // Logged-in users get the footer with index 2. Everyone else has both the footer and the
        // profile button hidden.
        Nutrilite app = (Nutrilite)Nutrilite.getAppContext();
        if(app.isLogged) {
            Diversos.configuraRodape(this,2,findViewById(R.id.footer_shop));
        } else {
            findViewById(R.id.footer_shop).setVisibility(View.GONE);
            RelativeLayout perfil = (RelativeLayout)findViewById(R.id.btn_perfil);
            perfil.setVisibility(View.GONE);
        }

    }

    /**
     * Matches "Feminino" in any letter case to "female". Every other label, whatever it is, maps
     * to "male".
     */
    @NonNull
    private String convertGender(String sexo) {
        if(sexo.equalsIgnoreCase("Feminino")) {
            return "female";
        } else {
            return "male";
        }
    }

    private void loadData() {
        // The dialog is indeterminate and cannot be cancelled. Only the callbacks below dismiss
        // it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.message_loading), true, false);

        authenticationServer = new AuthenticationServer();
        // The nutritional test server starts only after authentication succeeds. Both steps share
        // one error listener.
        authenticationServer.start(new Runnable() {
            @Override
            public void run() {
                nutritionalTestServer = new NutritionalTestServer();
                nutritionalTestServer.start(onNutritionalTestServerSuccess, onServerErrorListener);
            }
        }, onServerErrorListener);
    }

    /**
     * An AsyncTask can run only once, so a second call to this Runnable would make
     * agesTask.execute throw IllegalStateException.
     */
    private Runnable onNutritionalTestServerSuccess = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();
            agesTask.execute();
        }
    };

    private AsyncTask<Void, Void, List<Age>> agesTask = new AsyncTask<Void, Void, List<Age>>() {
        @Override
        protected List<Age> doInBackground(Void... voids) {
            // The age ranges are read off the main thread.
            AgeDAO ageDao = new AgeDAO(Cadastro.this);
            return ageDao.getAll();
        }

        @Override
        protected void onPostExecute(List<Age> ages) {
            super.onPostExecute(ages);

            // Sorting happens before the title row is added, so the title always ends up at
            // position 0 whatever the sort order is.
            Collections.sort(ages, new AgeComparator());

            setAgeAdapter(ages);
        }
    };

    /**
     * Changes the list it is given by inserting the title row at its front.
     */
    private void setAgeAdapter(List<Age> ages) {
        addTitle(ages);

        ArrayAdapter<Age> adapter = new ArrayAdapter<Age>(this,
                android.R.layout.simple_spinner_item, ages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        faixaEtaria.setAdapter(adapter);
    }

    private void addTitle(List<Age> ages) {
        Age title = new Age();
        title.setOrder(0);
        title.setQuestion(getString(R.string.age_default));

        ages.add(0, title);
    }

    private Runnable onServerErrorListener = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();

            ErrorDisplayer errorDisplayer = new ErrorDisplayer();
            // Uses the nutritional test server's error once that server exists, otherwise the
            // authentication error. A null error falls back to the generic connection message.
            String error = nutritionalTestServer != null ? nutritionalTestServer.getError() : authenticationServer.getError();
            if (error == null) {
                errorDisplayer.displayError(Cadastro.this, getString(R.string.error_connection));
            } else {
                errorDisplayer.displayError(Cadastro.this, error);
            }
        }
    };

    /**
     * Reads the object that the send button stored under "Profile". A read failure comes back to
     * the caller as one of the declared exceptions.
     */
    public void completeProfile() throws ClassNotFoundException, IOException {
        Profile profile;

        profile = (Profile)InternalStorage.readObject(this, "Profile");
    }
}
