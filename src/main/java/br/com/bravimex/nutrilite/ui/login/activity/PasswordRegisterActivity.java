/*
 * Lets a user set a password by typing it twice. If both entries match, it sends the password and
 * the stored ecommerce id to a PasswordRegisterServer, and on success shows a dialog whose OK
 * button opens LoginActivity. onCreate loads the ecommerce id from the "mp" preferences into a
 * field that actionSendPassword reads later. The views come from ButterKnife annotations, and the
 * access button is bound to actionSendPassword.
 */
package br.com.bravimex.nutrilite.ui.login.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.server.PasswordRegisterServer;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;

import butterknife.InjectView;
import butterknife.OnClick;

public class PasswordRegisterActivity extends BaseActivity {
    @InjectView(R.id.btn_client) Button vClient;
    @InjectView(R.id.btn_business) Button vBusiness;
    @InjectView(R.id.edt_number) EditText vNumber;
    @InjectView(R.id.edt_password) EditText vPassword;

    /**
     * Read once in onCreate. It is an empty string when the preference is missing, and that value
     * is sent as is.
     */
    String ecommerceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_register_activity);

        SharedPreferences prefs = getSharedPreferences("mp",Context.MODE_PRIVATE);
        prefs.getString("businessman","");
        ecommerceId = prefs.getString("ecommerce_id","");

        // The client button is drawn as the selected option and the business button as blank. Both
        // are made unclickable, so the choice is shown only and cannot be changed here.
        vClient.setBackgroundResource(R.drawable.btn_access_background);
        vBusiness.setBackgroundColor(Color.TRANSPARENT);

        vBusiness.setClickable(false);
        vClient.setClickable(false);

        // Hides the profile button on this screen.
        RelativeLayout perfil = (RelativeLayout)findViewById(R.id.btn_perfil);
        perfil.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_access) protected void actionSendPassword(View view) {
        // vNumber holds the password and vPassword holds its confirmation, whatever the field
        // names suggest.
        String password = vNumber.getText().toString();
        String confirmationPassword = vPassword.getText().toString();

        // Animacao de loading na tela
        toastload.show();

        // The comparison is exact and case-sensitive. Two empty entries are equal, so "" and "" go
        // on to the server.
        if(password.equals(confirmationPassword)) {

            PasswordRegisterServer passwordRegisterServer = new PasswordRegisterServer();
            passwordRegisterServer.password = password;
            passwordRegisterServer.ecommerceId = ecommerceId;
            // The first Runnable is the success path and the second the failure path. Both cancel
            // the loading toast; on failure nothing else is shown.
            passwordRegisterServer.start(new Runnable() {
                @Override
                public void run() {
                    toastload.cancel();

                    new AlertDialog.Builder(PasswordRegisterActivity.this)
                            .setTitle("Sucesso!")
                            .setMessage("Senha cadastrada com sucesso.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This activity is not finished, so it stays below
                                    // LoginActivity in the back stack.
                                    Intent it = new Intent(getBaseContext(), LoginActivity.class);
                                    startActivity(it);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                }
            }, new Runnable() {
                @Override
                public void run() {
                    toastload.cancel();
                }
            });


        }else {
            // Fim animacao loading tela
            toastload.cancel();
            // On a mismatch no server call is made; the dialog's OK button just closes it.
            new AlertDialog.Builder(PasswordRegisterActivity.this)
                    .setTitle("Atenção!")
                    .setMessage("Senha e confirmação devem ser iguais.")
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

}
