/*
 * Personal-data screen that shows the stored name and lets the user submit an ecommerce id.
 * onCreate reads the "mp" preferences, applies the Lato font to the labels and wires the save
 * button. Saving shows a progress dialog and sends the typed id together with the stored user_id
 * through UserInfoServer. On success the id is written back to preferences as "ecommerce_id". Both
 * the success and failure callbacks close the dialog.
 */
package br.com.bravimex.nutrilite.ui.config;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.server.UserInfoServer;
import br.com.bravimex.nutrilite.helpers.loja.Diversos;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;

public class MeusDados extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meus_dados);
		
		final SharedPreferences sp = getSharedPreferences("mp", Context.MODE_PRIVATE);
		
		/* Fontes */
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

		TextView txt = (TextView)findViewById(R.id.txtMdNome);
        txt.setTypeface(tf); 
        // The defaults are null, so a missing name shows the literal text "null".
        txt.setText(
			sp.getString("name", null) + " " + sp.getString("last_name", null)
        );
        
		txt = (TextView)findViewById(R.id.txtMDconclua);
        txt.setTypeface(tf); 

		txt = (TextView)findViewById(R.id.txtMDseranecessario);
        txt.setTypeface(tf); 
        
		txt = (TextView)findViewById(R.id.txtMDabaixo);
        txt.setTypeface(tf); 
        
		// This view is also the EditText read on save. The cast works because EditText extends
		// TextView.
		txt = (TextView)findViewById(R.id.txtMDcoloqueaqui);
        txt.setTypeface(tf); 

		txt = (TextView)findViewById(R.id.txtMDcasonao);
        txt.setTypeface(tf); 
        
		txt = (TextView)findViewById(R.id.txtMDQueroser);
        txt.setTypeface(tf); 

		Diversos.popularIconeCarrinho(this, findViewById(R.id.carrinhoButton));
        Diversos.configuraRodape(this, 4, findViewById(R.id.footer_shop));    
		
		ImageButton button = (ImageButton)findViewById(R.id.btnMDsalvardados);
		button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				final ProgressDialog progress; 
				// An indeterminate dialog with no title or message. It stays open until a callback
				// dismisses it.
				progress = ProgressDialog.show(MeusDados.this, null, null, true);


		        final UserInfoServer updater = new UserInfoServer();
		        
		        EditText id = (EditText)findViewById(R.id.txtMDcoloqueaqui); 
		        
		        updater.mEcommerceId = id.getText().toString();
		        // Uses a null default, so a missing user id is sent as null.
		        updater.mUserId = sp.getString("user_id", null);
		        
				updater.start(new Runnable() {
					public void run() {
						
						SharedPreferences.Editor editor = sp.edit();
						// Stores whatever updater.mEcommerceId holds once the call succeeds.
						editor.putString("ecommerce_id", updater.mEcommerceId);
						// commit writes synchronously, so the value is saved before the dialog
						// closes.
						editor.commit();
						
						progress.dismiss();
					}},
				new Runnable() {
					public void run() {
						progress.dismiss();
					}
				});
			}
		});
	}
		
	private void configuraTela(String tipo) {
		
	}
	
	public void irCadastrarEmpresario(View v) {
		
	}
	
	public void irCadastrarCliente(View v) {
		
	}
	
	public void irSalvarDados(View v) {
		
	}
}
