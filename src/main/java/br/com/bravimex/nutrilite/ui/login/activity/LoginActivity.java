/*
 * Runs the login screen. The user picks business or client mode, enters a number and password, and
 * must tick the terms box before access is attempted. Access first refreshes products through
 * ProductServer, then logs in through the server class for the chosen mode. Success records an
 * analytics event and opens either the shop or, when no e-mail is stored,
 * LoginFinishRegisterActivity. The loading toast shown at the start is cancelled on each shown
 * success or failure path. Mode lives in isClient, and user data lives in the private "mp"
 * preferences.
 */
package br.com.bravimex.nutrilite.ui.login.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.server.LoginBusinessServer;
import br.com.bravimex.nutrilite.core.server.LoginClientServer;
import br.com.bravimex.nutrilite.core.server.ProductServer;
import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;
import br.com.bravimex.nutrilite.helpers.loja.Carrinho;
import br.com.bravimex.nutrilite.ui.Nutrilite;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;
import br.com.bravimex.nutrilite.ui.login.fragment.LoginHelpBusinessFragment;
import br.com.bravimex.nutrilite.ui.login.fragment.LoginHelpClientFragment;
import br.com.bravimex.nutrilite.ui.shop.ShopActivity;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

/**
 * Class for showing the login and password screen
 *
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Mode flag read by help and login: false means business, true means client. It starts false
	 * in onCreate, so business mode applies until the client button is pressed.
	 */
	Boolean isClient;
	/**
	 * The same private "mp" file the login callbacks write through and LoginFinishRegisterActivity
	 * reads.
	 */
	SharedPreferences sp;

	@InjectView(R.id.btn_business) Button vBusiness;
	@InjectView(R.id.btn_client) Button vClient;
	@InjectView(R.id.btn_help) ImageButton vHelp;
	@InjectView(R.id.btn_forget) ImageButton vForgetPassword;
	@InjectView(R.id.btn_access) ImageButton vAccess;
	@InjectView(R.id.btn_terms) ImageButton vTerms;
	@InjectView(R.id.edt_number) EditText vNumber;
	@InjectView(R.id.edt_password) EditText vPassword;
	@InjectView(R.id.checkbox) CheckBox vCheckTerms;
	@InjectView(R.id.ll_password) LinearLayout vViewPassword;
	@InjectView(R.id.ll_forget) LinearLayout vViewForget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		isClient = false;
		sp = getSharedPreferences("mp", MODE_PRIVATE);
		try {
			// Writes a new Carrinho under "Carrinho" each time this screen is created. If the
			// write fails, the error is only printed and the screen still opens.
			InternalStorage.writeObject(this, "Carrinho", new Carrinho());
		} catch (IOException e) {
			e.printStackTrace();
		}
		RelativeLayout perfil = (RelativeLayout) findViewById(R.id.btn_perfil);
		// Hides the profile button of the shared layout on this screen.
		perfil.setVisibility(View.GONE);
	}
	
	/**
	 * Login as a business person 
	 */
	@OnClick(R.id.btn_business)
	public void actionBusiness(View v) {
		// Highlights the business button, clears the client background and switches the number
		// hint. Any text already typed is kept.
		isClient = false;
		vBusiness.setBackgroundResource(R.drawable.btn_access_background);
		vClient.setBackgroundColor(Color.TRANSPARENT);
		vNumber.setHint(getString(R.string.numero_empresario));
	}
	
	/**
	 * Login as a client 
	 */
	@OnClick(R.id.btn_client)
	public void actionClient(View v) {
		isClient = true;
		vClient.setBackgroundResource(R.drawable.btn_access_background);
		vBusiness.setBackgroundColor(Color.TRANSPARENT);
		vNumber.setHint(getString(R.string.numero_cliente));
	}
	
	/**
	 * Help
	 */
	@OnClick(R.id.btn_help)
	public void actionHelp(View v) {
		// Help opens the fragment that matches the current mode.
		if(isClient) {
			showHelpClient();
		} else {
			showHelpBusiness();
		}
	}
	
	public void showHelpBusiness() {
		// The fragment is added over the whole content view and put on the back stack, so Back
		// removes it and returns to the login form.
		getSupportFragmentManager()
		.beginTransaction()
		.add(android.R.id.content,LoginHelpBusinessFragment.newInstance())
		.addToBackStack("LoginHelpBusinessFragment")
		.commit();
	}
	public void showHelpClient() {
		getSupportFragmentManager()
		.beginTransaction()
		.add(android.R.id.content,LoginHelpClientFragment.newInstance())
		.addToBackStack("LoginHelpClientFragment")
		.commit();
	}
	
	/**
	 * Forget password
	 */
	@OnClick(R.id.btn_forget)
	public void actionForgetPassword(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store.example/AccessControl/Login.aspx"));
    	startActivity(browserIntent);
	}
	
	/**
	 * Access the system 
	 */
	@OnClick(R.id.btn_access)
	public void actionAccess(View v) {
		// The terms box gates access: if it is unchecked, a warning dialog appears and no server
		// call is made.
		if (!vCheckTerms.isChecked()) {
			new AlertDialog.Builder(this).setTitle("Atenção").setMessage("Você deve aceitar os termos de uso.").setPositiveButton(android.R.string.ok, null)
			.setIcon(android.R.drawable.ic_dialog_alert).show();
		} else {
			loadProductsAndLogin();
		}
	}

	/**
	 * View the terms
	 */
	@OnClick(R.id.btn_terms)
	public void actionTerms(View v) {
		Intent it = new Intent(getBaseContext(), Termo_Uso.class);
		startActivity(it);
	}
	
	/**
	 * Open the registration site
	 */
	@OnClick(R.id.btn_register)
	public void actionRegister(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store.example/IRE/IMCReg.aspx"));
    	startActivity(browserIntent);
	}
	
	/**
	 * Do the login
	 */
	private void doLogin() {
		// The fields are read only now, after products have loaded, so the values present at that
		// moment are the ones sent.
		String number = vNumber.getText().toString();
		String password = vPassword.getText().toString();
		if (isClient) {
			doLoginClient(number,password);		
		} else {
			doLoginBusiness(number,password);		
		}
	}
	
	private void doLoginBusiness(String number, String password) {
		LoginBusinessServer busOp = new LoginBusinessServer(number, password);
		busOp.start(new Runnable() {

			@Override
			public void run() {
				// sucesso
				successLogin();
			}
		}, new Runnable() {

			@Override
			public void run() {
				// fail
				toastload.cancel();

			}
		});
	}

	/**
	 * number is final so the constructor's runnable can capture it.
	 */
	private void doLoginClient(final String number, String password) {
		// The runnable given to the constructor saves the typed number as ecommerce_id, then opens
		// password registration instead of the shop.
		LoginClientServer busOp = new LoginClientServer(number, password, new Runnable() {

			@Override
			public void run() {
				Nutrilite app = (Nutrilite)Nutrilite.getAppContext();
				// Preferences come from the app's current activity. Because the name and private
				// mode match, this is the same "mp" file that sp reads.
				SharedPreferences sp = app.getCurrentActivity().getSharedPreferences("mp", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("ecommerce_id", number);
				// commit writes synchronously, so the value is stored before registerPassword
				// starts the next screen.
				editor.commit();
				registerPassword();
			}
		});
		busOp.start(new Runnable() {

			@Override
			public void run() {
				// sucesso
				successLogin();
			}
		}, new Runnable() {

			@Override
			public void run() {
				// fail
				toastload.cancel();

			}
		});
	}

	/**
	 * Load the products from the server and then do the login
	 */
	private void loadProductsAndLogin() {
		// The toast shown here is cancelled by the product failure callback, or later by whichever
		// login outcome follows.
		toastload.show();
		ProductServer updaterProduct = new ProductServer();
		updaterProduct.start(new Runnable() {

			@Override
			public void run() {
				// Login runs only after products load. If loading fails, the failure callback just
				// cancels the toast and no login is attempted.
				doLogin();
			}
		}, new Runnable() {

			@Override
			public void run() {
				// fail
				toastload.cancel();

			}
		});
	}
	
	/**
	 * Register the password for the first time
	 */
	private void registerPassword() {
        toastload.cancel();
        Intent it = new Intent(getBaseContext(), PasswordRegisterActivity.class);
        startActivity(it);
	}
	
	/**
	 * Track the login. If the user has no e-mail then open LoginFinishRegisterActivity, else open ShopActivity
	 */
	private void successLogin() {
		toastload.cancel();
		// Logs a USUARIO/LOGIN event labelled with the stored user_id. The label is empty if no
		// user_id is stored.
		Tracker t = ((Nutrilite)getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder()
        .setCategory("USUARIO")
        .setAction("LOGIN")
        .setLabel(sp.getString("user_id", ""))
        .build());
        String email = sp.getString("email", "");
        // A non-empty stored e-mail marks the app as logged in and sends the login location before
        // opening the shop. An absent e-mail reads as "" and goes to LoginFinishRegisterActivity
        // without setting isLogged.
        if (email != null && email.length() > 0) {
        	((Nutrilite)Nutrilite.getAppContext()).isLogged = true;
        	((Nutrilite)Nutrilite.getAppContext()).sendLoginLocation();
        	Intent it = new Intent(getBaseContext(), ShopActivity.class);
        	startActivity(it);
        } else {
        	Intent it = new Intent(getBaseContext(), LoginFinishRegisterActivity.class);
        	startActivity(it);
        }
	}
}
