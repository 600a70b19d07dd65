/*
 * Start screen that marks the application as logged out whenever it is created or resumed. Its
 * three buttons open the login screen, Cadastro, or a registration web page in an external
 * browser.
 */
package br.com.bravimex.nutrilite.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;
import br.com.bravimex.nutrilite.ui.login.activity.LoginActivity;
import br.com.bravimex.nutrilite.ui.test.activity.Cadastro;

import butterknife.OnClick;

public class MainActivity extends BaseActivity{

    boolean sair=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        
        
        // getAppContext returns the Context stored in Nutrilite.onCreate, and this cast assumes
        // that Context is the Nutrilite instance itself.
        Nutrilite app = (Nutrilite) Nutrilite.getAppContext();
		app.isLogged=false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        Nutrilite app = (Nutrilite) Nutrilite.getAppContext();
        // Repeated here because coming back to this screen from a later one skips onCreate, so
        // without this the flag could keep a true value.
        app.isLogged=false;

    }

    @OnClick(R.id.btn_access)
    protected void actionAccess(ImageButton button) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_test)
    protected void actionTest(ImageButton button) {

        Intent intent = new Intent(this,Cadastro.class );
        startActivity(intent);
    }

    @OnClick(R.id.btn_register)
    protected void actionRegister(ImageButton button) {

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendas.example/IRE/IMCReg.aspx"));
        startActivity(browserIntent);

    }

}
