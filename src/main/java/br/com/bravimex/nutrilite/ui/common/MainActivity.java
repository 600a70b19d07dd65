/*
 * Login screen that lets the user sign in with e-mail and password or through a Facebook session,
 * request a password reset, or open the Novo screen. Both sign-in paths send a "logar" request
 * through WebService with a String array that the call fills with reply fields. They save those
 * fields into the "mp" preferences and refresh products through ProductServer. They then open
 * either the terms screen or the shop, depending on the saved terms flag. Facebook session changes
 * reach onSessionStateChanged through the status callback and directly from onResume, and the foi
 * flag keeps the Facebook path from navigating more than once. Lifecycle calls are forwarded to
 * UiLifecycleHelper, which drives the Facebook session.
 */
package br.com.bravimex.nutrilite.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.helpers.PaymentHelper;
import br.com.bravimex.nutrilite.core.server.PaymentBraspagServer;
import br.com.bravimex.nutrilite.core.server.ProductServer;
import br.com.bravimex.nutrilite.helpers.Novo;
import br.com.bravimex.nutrilite.helpers.loja.ItemCarrinho;
import br.com.bravimex.nutrilite.helpers.calculos.WebService;
import br.com.bravimex.nutrilite.ui.login.activity.Termo_Uso;
import br.com.bravimex.nutrilite.ui.shop.ShopActivity;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class MainActivity extends Activity {
    /**
     * Created in onCreate with the status callback below. Every lifecycle override in this class
     * forwards to it.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * Forwards each session state change to onSessionStateChanged, the same handler onResume calls
     * directly.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            onSessionStateChanged(session, state, exception);
        }
    };

    /**
     * The "mp" preferences, which receive the login reply fields and are read back for the terms
     * flag.
     */
    SharedPreferences sp;
    /**
     * Startup loading toast, cancelled at the end of onSessionStateChanged. The click and Facebook
     * handlers use their own local toasts of the same name.
     */
    Toast toastload;

    /**
     * Set from the "sair" intent extra. When true, onResume closes the active Facebook session
     * instead of processing it.
     */
    boolean sair = false;
    boolean conectado = false;

    final Context context = this;
    /**
     * Set on the first successful Facebook login so the product refresh and navigation run once
     * only, even though onResume and the session callback can both reach that code.
     */
    boolean foi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Started before anything else; its outcome is only logged.
        PaymentBraspagServer braspag = new PaymentBraspagServer();
        // The anti-fraud start gets an empty item list and the payment helper for this context.
        braspag.items = new ArrayList<ItemCarrinho>();
        braspag.mPaymentHelper = PaymentHelper.getPayment(this);

        braspag.startAntiFraud(new Runnable() {

            @Override
            public void run() {

                Log.d("Tag 1", "Success");

            }
        }, new Runnable() {

            @Override
            public void run() {

                Log.d("Tag 1", "Error");

            }
        });

        // Without a usable connection the dialog appears, but onCreate carries on building the
        // screen behind it. The dialog's only button ends the process.
        this.conectado = verificaConexao();

        if (!this.conectado) {
            String botao = "OK";
            String msg = "É necessário estar conectado a Internet para utilizar a app. Verifique sua conexão e tente novamente.";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg);
            builder.setPositiveButton(botao,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    });
            builder.show();
        }

        // Shown before the window is set up and kept until onSessionStateChanged cancels it.
        toastload = Toast.makeText(this, R.string.Carregando,
                Toast.LENGTH_LONG);
        toastload.setGravity(Gravity.CENTER, 0, 0);
        toastload.show();

        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is set, which is why this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // permitAll keeps StrictMode from rejecting disk and network work on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.activity_main);
        // Same preferences file the cart screen reads the freight value from.
        sp = getSharedPreferences("mp", MODE_PRIVATE);

        // Read once here, and checked by onResume on every resume.
        sair = getIntent().getBooleanExtra("sair", false);

        // uiHelper.onCreate receives the same Bundle that onSaveInstanceState below fills through
        // uiHelper.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        // Facebook
        LoginButton lb = (LoginButton) findViewById(R.id.loginface);
        // The button asks for these permissions when it opens a session. The resulting state
        // change arrives through the callback.
        lb.setPublishPermissions(Arrays.asList("email", "public_profile",
                "user_friends"));
        lb.setBackgroundResource(R.drawable.face);
        lb.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        getWindow().getDecorView();
        addFontes();

        ImageButton btie = (ImageButton) findViewById(R.id.Inicialentrar);
        btie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: both fields filled, then e-mail format. Only then is the
                // request sent, and each failed check shows its own toast.
                EditText userInput = (EditText) findViewById(R.id.InicialEmail);
                String emailStr = userInput.getText().toString();
                EditText userinpass = (EditText) findViewById(R.id.InicialSenha);
                String senha = userinpass.getText().toString();
                if (!emailStr.isEmpty() && !senha.isEmpty()) {
                    if (validEmail(emailStr)) {
                        final WebService ws = new WebService();
                        // Slot 0 is the action, and 1 and 2 are the credentials. The reply is read
                        // from slot 5 onward, with 5 the success flag and 6 to 19 the user fields
                        // saved below.
                        final String[] params = new String[26];
                        params[0] = "logar";
                        params[1] = emailStr;
                        params[2] = senha;
                        final Toast toastload = Toast.makeText(MainActivity.this,
                                R.string.Carregando, Toast.LENGTH_LONG);
                        toastload.setGravity(Gravity.CENTER, 0, 0);
                        toastload.show();

                        // The request runs on its own thread; params is read on the main thread
                        // once it has filled the reply fields.
                        ws.start(MainActivity.this, params, new Runnable() {
                            @Override
                            public void run() {
                                toastload.cancel();

                                // Boolean.valueOf is true only for "true", ignoring case. Null or
                                // any other text, such as "1", counts as a failed login.
                                boolean retorno = Boolean.valueOf(params[5]);
                                if (retorno) {

                                    SharedPreferences.Editor editor = sp.edit();


                                    editor.putString("email", params[1]);
                                    editor.putString("user_id", params[6]);
                                    editor.putString("terms_accepted", params[7]);
                                    editor.putString("businessman", params[8]);
                                    editor.putString("name", params[9]);
                                    editor.putString("last_name", params[10]);
                                    editor.putString("ecommerce_id", params[11]);
                                    editor.putString("complement", params[12]);
                                    editor.putString("state", params[13]);
                                    editor.putString("phone", params[14]);
                                    editor.putString("postal", params[15]);
                                    editor.putString("street", params[16]);
                                    editor.putString("country", params[17]);
                                    editor.putString("city", params[18]);
                                    editor.putString("token", params[19]);
                                    // commit returns after the write, and the terms flag is then
                                    // read back from the same preferences.
                                    editor.commit();

                                    final String terms = sp.getString("terms_accepted", null);

                                    // The same loading toast is shown again while ProductServer
                                    // refreshes the products.
                                    toastload.show();

                                    ProductServer updaterProduct = new ProductServer();

                                    // Navigation happens only in the first Runnable; null is
                                    // passed as the second argument.
                                    updaterProduct.start(new Runnable() {

                                        @Override
                                        public void run() {
                                            toastload.cancel();

                                            // A missing flag or "0" opens the terms screen. Any
                                            // other value, for example "1", opens the shop.
                                            if (terms == null) {
                                                Intent it = new Intent(getBaseContext(),
                                                        Termo_Uso.class);
                                                startActivity(it);
                                            } else if (terms.equals("0")) {
                                                Intent it = new Intent(getBaseContext(),
                                                        Termo_Uso.class);
                                                startActivity(it);
                                            } else {
                                                Intent it = new Intent(getBaseContext(),
                                                        ShopActivity.class);
                                                startActivity(it);
                                            }
                                        }
                                    }, null);


                                } else {
                                    // A false or unreadable success flag keeps the user on this
                                    // screen with an error toast.
                                    Toast toast = Toast.makeText(MainActivity.this,
                                            "E-mail e/ou senha inválidos.",
                                            Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        });
                    } else {
                        Toast toast = Toast.makeText(MainActivity.this,
                                "Digite um e-mail válido.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(MainActivity.this,
                            "Preencha o e-mail e a senha.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        ImageButton bt1 = (ImageButton) findViewById(R.id.btnQuero);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Novo directly, with no input checks.
                Intent it = new Intent(getBaseContext(), Novo.class);
                startActivity(it);
            }
        });
        TextView tv1 = (TextView) findViewById(R.id.InicialEsqueci);

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A fresh dialog is inflated each time the link is tapped.
                LayoutInflater li = LayoutInflater.from(context);
                final View promptsView = li.inflate(R.layout.prompt, null);
                final Dialog dialog = new Dialog(context);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(promptsView);

                Typeface tf = Typeface.createFromAsset(getAssets(),
                        "fonts/helveticaneueltpro-bd.otf");

                EditText userInput = (EditText) promptsView
                        .findViewById(R.id.txtpromptEmail);

                userInput.setTypeface(tf);

                ImageButton bte = (ImageButton) promptsView
                        .findViewById(R.id.btnpentrar);
                bte.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EditText userInput = (EditText) promptsView
                                .findViewById(R.id.txtpromptEmail);
                        String emailStr = userInput.getText().toString();
                        // An empty field just closes the dialog. An invalid address keeps it open
                        // with a toast.
                        if (emailStr.isEmpty()) {
                            dialog.dismiss();

                        } else {
                            if (validEmail(emailStr)) {
                                final WebService ws = new WebService();
                                // 0 is the action and 1 the e-mail; the call writes its result
                                // into 2, on its own thread, and it is read on the main thread.
                                final String[] params = new String[3];
                                params[0] = "esqueci";
                                params[1] = emailStr;
                                final Toast toastload = Toast.makeText(MainActivity.this,
                                        R.string.Carregando, Toast.LENGTH_LONG);
                                toastload.setGravity(Gravity.CENTER, 0, 0);
                                toastload.show();
                                ws.start(MainActivity.this, params, new Runnable() {
                                    @Override
                                    public void run() {
                                        toastload.cancel();
                                        // Success dismisses the dialog. Failure leaves it open so
                                        // the address can be corrected and sent again.
                                        boolean retorno = Boolean.valueOf(params[2]);
                                        if (retorno) {
                                            Toast toast = Toast.makeText(
                                                    MainActivity.this,
                                                    "Senha enviada com sucesso, verifique seu e-mail.",
                                                    Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            dialog.dismiss();

                                        } else {
                                            Toast toast = Toast
                                                    .makeText(
                                                            MainActivity.this,
                                                            "Não foi possível realizar a operação. Verifique seu e-email e tente novamente.",
                                                            Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }

                                    }
                                });
                            } else {
                                Toast toast = Toast.makeText(MainActivity.this,
                                        "Digite um e-mail válido.",
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }
                });

                dialog.show();
            }
        });
    }

    private boolean validEmail(String email) {
        Pattern p = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@([\\w-]+\\.)+[a-zA-Z]{2,7}$");
        Matcher m = p.matcher(email);
        return m.find();
    }

    /**
     * Only the two login fields get this font; other views keep the typeface from the layout.
     */
    private void addFontes() {
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/Lato-Regular.ttf");

        TextView tv = (TextView) findViewById(R.id.InicialEmail);
        tv.setTypeface(tf);

        tv = (TextView) findViewById(R.id.InicialSenha);
        tv.setTypeface(tf);

    }

    @Override
    protected void onResume() {
        // With sair false, an already open session goes straight through the Facebook login path.
        // With sair true, the session is closed and not processed.
        Session session = Session.getActiveSession();
        if (!this.sair) {
            super.onResume();
            onSessionStateChanged(session, session.getState(), null);
            uiHelper.onResume();
        } else {
            session.close();
            super.onResume();
            uiHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        uiHelper.onSaveInstanceState(bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the Facebook helper, which is how a login started by the
        // LoginButton completes and reaches the status callback.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onSessionStateChanged(Session session, SessionState state,
                                      Exception exception) {
        // Nothing happens unless the session is open. The Graph request then fetches the user and
        // runs its callback asynchronously.
        if (session != null && session.isOpened()) {
            Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    // A user without an id ends this path with no message.
                    if (user != null && user.getId() != null) {
                        final Toast toastload = Toast.makeText(MainActivity.this,
                                R.string.Carregando, Toast.LENGTH_LONG);
                        toastload.setGravity(Gravity.CENTER, 0, 0);
                        toastload.show();
                        final WebService ws = new WebService();
                        // Slots 0 to 4 carry the action, the Facebook e-mail, no password, the
                        // Facebook id and the name. The reply uses slots 5 to 18 as in the e-mail
                        // login.
                        final String[] params = new String[25];
                        params[0] = "logar";

                        params[1] = user.asMap().get("email").toString();
                        params[2] = null;
                        params[3] = user.getId();
                        params[4] = user.getName();
                        // As for the e-mail login, the request runs on its own thread.
                        ws.start(MainActivity.this, params, new Runnable() {
                            @Override
                            public void run() {
                                toastload.cancel();

                                // parseBoolean treats the text the same way as valueOf in the
                                // e-mail login.
                                boolean retorno = Boolean.parseBoolean(params[5]);
                                if (retorno) {

                                    SharedPreferences.Editor editor = sp.edit();

                                    // Unlike the e-mail login, email and token are not written
                                    // here, so earlier values under those keys stay in place.
                                    editor.putString("user_id", params[6]);
                                    editor.putString("terms_accepted", params[7]);
                                    editor.putString("businessman", params[8]);
                                    editor.putString("name", params[9]);
                                    editor.putString("last_name", params[10]);
                                    editor.putString("ecommerce_id", params[11]);
                                    editor.putString("complement", params[12]);
                                    editor.putString("state", params[13]);
                                    editor.putString("phone", params[14]);
                                    editor.putString("postal", params[15]);
                                    editor.putString("street", params[16]);
                                    editor.putString("country", params[17]);
                                    editor.putString("city", params[18]);
                                    editor.commit();

                                    // foi stays true after the first pass. Later session callbacks
                                    // still save the fields but no longer refresh products or open
                                    // another screen.
                                    if (!foi) {
                                        foi = true;

                                        // Read back after commit, so it reflects the flag just
                                        // saved.
                                        final String terms = sp.getString("terms_accepted", null);

                                        toastload.show();

                                        ProductServer updaterProduct = new ProductServer();

                                        updaterProduct.start(new Runnable() {

                                            @Override
                                            public void run() {
                                                toastload.cancel();

                                                if (terms == null) {
                                                    Intent it = new Intent(
                                                            getBaseContext(),
                                                            Termo_Uso.class);
                                                    startActivity(it);
                                                } else if (terms.equals("0")) {
                                                    Intent it = new Intent(
                                                            getBaseContext(),
                                                            Termo_Uso.class);
                                                    startActivity(it);
                                                } else {
                                                    Intent it = new Intent(
                                                            getBaseContext(),
                                                            ShopActivity.class);
                                                    startActivity(it);
                                                }
                                            }
                                        }, null);

                                    }
                                } else {
                                    Toast toast = Toast.makeText(MainActivity.this,
                                            "Não foi possível efetuar o Login. Tente novamente.",
                                            Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        });
                    }
                }
            }).executeAsync();
        }
        // Runs whether or not a request was started, so the startup toast is cancelled on the
        // first resume or session change. The local toasts inside the callbacks are separate
        // objects.
        toastload.cancel();
    }

    /**
     * Connected only when an active network exists and reports both available and connected. No
     * active network gives false.
     */
    public boolean verificaConexao() {
        boolean conectado;
        ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (conectivtyManager.getActiveNetworkInfo() != null
                && conectivtyManager.getActiveNetworkInfo().isAvailable()
                && conectivtyManager.getActiveNetworkInfo().isConnected()) {
            conectado = true;
        } else {
            conectado = false;
        }
        return conectado;
    }

}
