/*
 * Runs a sign-up form. When the register button is pressed, it reads name, surname, e-mail,
 * password and confirmation, then checks in turn that all five are non-empty, that the two
 * passwords match and that the e-mail passes validEmail. For the first check that fails it shows a
 * centred toast. When all checks pass, it fills a seven-slot parameter array with a "cadastrar"
 * request and hands it to WebService.start with a callback that reads the outcome from params[5],
 * reports it with a toast and, on success, opens MainActivity.
 */
package br.com.bravimex.nutrilite.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.helpers.calculos.WebService;
import br.com.bravimex.nutrilite.ui.common.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class Novo extends Activity {

    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_novo);

        getWindow().getDecorView();

        // Fonts are applied only after setContentView, since findViewById finds views only in the
        // layout already set.
        addFontes();
        ImageButton bt1 = (ImageButton) findViewById(R.id.btnNovoCadastrar);

        bt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String nome = ((EditText) findViewById(R.id.InicialNome)).getText().toString();
                String senha = (((EditText) findViewById(R.id.InicialSenha)).getText().toString());
                String confirma = (((EditText) findViewById(R.id.InicialSenha1)).getText().toString());
                String email =  (((EditText) findViewById(R.id.InicialEmail)).getText().toString());
                String sobrenome = (((EditText) findViewById(R.id.InicialSobreNome)).getText().toString());

                // Emptiness is tested on the raw text, so a field holding only spaces counts as
                // filled.
                if(!sobrenome.isEmpty() && !nome.isEmpty() && !senha.isEmpty() && !confirma.isEmpty() && !email.isEmpty()){

                    // The password match is tested only once every field is non-empty, so an empty
                    // form reports "Preencha todas as informações." rather than a mismatch.
                    if(senha.equals(confirma)) {


                        if(validEmail(email)){

                            final WebService ws = new WebService();
                            // Slots 0 to 4 are filled here; slot 5 is read back by the callback as
                            // the result, and slot 6 is left null.
                            final String[] params = new String[7];
                            params[0] = "cadastrar";

                            params[1] = email;
                            params[2] = senha;
                            params[3] = null;
                            // Name and surname are joined with a single space, so "Ana" and
                            // "Souza" become "Ana Souza".
                            params[4] = nome + " " + sobrenome;

                            // The loading toast is kept in a final variable so the callback can
                            // cancel it when the response arrives.
                            final Toast toastload = Toast.makeText(Novo.this,R.string.Carregando,Toast.LENGTH_LONG);
                            toastload.setGravity(Gravity.CENTER,0,0);
                            toastload.show();

                            // The request runs on its own thread; params[5] is read on the main
                            // thread once it has finished.
                            ws.start(Novo.this, params, new Runnable() {
                                @Override
                                public void run() {
                                    toastload.cancel();

                                    // Boolean.parseBoolean yields true only for the text "true" in
                                    // any letter case; null or any other value is handled as a
                                    // failed sign-up.
                                    boolean retorno = Boolean.parseBoolean(params[5]);

                                    if(retorno) {

                                        String msg = "Cadastro efetuado com sucesso.";

                                        Toast toast = Toast.makeText(Novo.this,msg,Toast.LENGTH_LONG);

                                        toast.setGravity(Gravity.CENTER,0,0);

                                        toast.show();

                                        Intent it = new Intent(getBaseContext(), MainActivity.class);
                                        startActivity(it);
                                    } else {
                                        String msg = "Não foi possível efetuar o cadastro. Verifique seus dados e tente novamente.";

                                        Toast toast = Toast.makeText(Novo.this,msg,Toast.LENGTH_LONG);

                                        toast.setGravity(Gravity.CENTER,0,0);

                                        toast.show();
                                    }
                                }
                            });
                        } else {
                            Toast toast = Toast.makeText(Novo.this,"E-mail inválido.",Toast.LENGTH_LONG);

                            toast.setGravity(Gravity.CENTER,0,0);

                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(Novo.this,"Senha e Confirmação devem ser iguais.",Toast.LENGTH_LONG);

                        toast.setGravity(Gravity.CENTER,0,0);

                        toast.show();
                    }

                } else {

                    Toast toast = Toast.makeText(Novo.this,"Preencha todas as informações.",Toast.LENGTH_LONG);

                    toast.setGravity(Gravity.CENTER,0,0);

                    toast.show();
                }



            }

        });

    }

    private void addFontes(){
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Regular.ttf");
        (((TextView) findViewById(R.id.InicialEmail))).setTypeface(tf);
        (((TextView) findViewById(R.id.InicialSenha))).setTypeface(tf);
        (((TextView) findViewById(R.id.InicialSenha1))).setTypeface(tf);
        (((TextView) findViewById(R.id.InicialNome))).setTypeface(tf);
        (((TextView) findViewById(R.id.txtCadastroTexto))).setTypeface(tf);
        (((TextView) findViewById(R.id.InicialSobreNome))).setTypeface(tf);
    }

    private boolean validEmail(String email){
        Pattern p = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@([\\w-]+\\.)+[a-zA-Z]{2,7}$");
        Matcher m = p.matcher(email);
        return m.find();
    }
}
