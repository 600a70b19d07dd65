/*
 * Shows which account type applies, then lets the user open the external login page in a browser
 * to complete registration. LoginActivity opens it when a login succeeds but no e-mail is stored
 * in the "mp" preferences. One of the two mode buttons is highlighted according to the
 * "businessman" preference.
 */
package br.com.bravimex.nutrilite.ui.login.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;

import butterknife.InjectView;
import butterknife.OnClick;

/**
 * Class for completing the login when the user data lacks required information
 *
 */
public class LoginFinishRegisterActivity extends BaseActivity
{

	
	@InjectView(R.id.btn_business) Button vBusiness;
	@InjectView(R.id.btn_client) Button vClient;
	@InjectView(R.id.text) TextView vText;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_finish_register_activity);
		
		SharedPreferences sp = getSharedPreferences("mp", MODE_PRIVATE);
		// "1", compared case-insensitively, highlights the business button. Any other value,
		// including the "" returned when the key is missing, highlights the client button.
		String isClient = sp.getString("businessman", "");
		if (isClient.equalsIgnoreCase("1")) {
			vBusiness.setBackgroundResource(R.drawable.btn_access_background);
			vClient.setBackgroundColor(Color.TRANSPARENT);
		} else {
			vClient.setBackgroundResource(R.drawable.btn_access_background);
			vBusiness.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// Both buttons only display the mode here, so they are made unclickable.
		vBusiness.setClickable(false);
		vClient.setClickable(false);
		
		RelativeLayout perfil = (RelativeLayout) findViewById(R.id.btn_perfil);
		// The shared layout's profile button is hidden here as well.
		perfil.setVisibility(View.GONE);
	}
	
	
	/**
	 * Access the ecommerce site to complete the register
	 */
	@OnClick(R.id.btn_access)
	protected void actionAccess(View v) {
		// Opens the page in whichever app handles the view intent. This activity is not finished,
		// so it stays on the back stack.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store.example/AccessControl/Login.aspx"));
    	startActivity(browserIntent );
	}

}
