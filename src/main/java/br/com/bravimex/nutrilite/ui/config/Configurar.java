/*
 * Configuration menu screen that sends each button tap to another screen or an outside page.
 * onCreate loads the layout, fills the cart icon and attaches one click listener per button. The
 * history and FAQ buttons open their screens, the exit button relaunches MainActivity with an
 * extra, and the share button opens a Facebook sharer link. irMeusDados opens the personal-data
 * screen when called with the tapped view.
 */
package br.com.bravimex.nutrilite.ui.config;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.helpers.loja.Diversos;
import br.com.bravimex.nutrilite.ui.MainActivity;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;
import br.com.bravimex.nutrilite.ui.faq.FaqActivity;

public class Configurar extends BaseActivity{
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configurar);
		getResources();
		
		// Fills the cart icon in the header before any listener exists, so it is already drawn
		// when the screen first shows.
		Diversos.popularIconeCarrinho(this, findViewById(R.id.carrinhoButton));
		
		ImageButton btnCli = (ImageButton)findViewById(R.id.btnConfigHistorico);
		btnCli.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(Configurar.this.getBaseContext(), Historico.class);
				startActivity(it);	
			}
		});

		ImageButton btnFaq = (ImageButton)findViewById(R.id.btn_faq);
		btnFaq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(Configurar.this.getBaseContext(), FaqActivity.class);
				startActivity(it);	
			}
		});
		
		ImageButton btnSair = (ImageButton)findViewById(R.id.btnConfigSair);
		btnSair.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(Configurar.this.getBaseContext(), MainActivity.class);
				// This is the only launch here that carries an extra, so the receiving screen can
				// tell an exit request from a plain start.
				it.putExtra("sair", true);
				startActivity(it);	

			}
		});

		ImageButton btnFacebook = (ImageButton)findViewById(R.id.btn_share);
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String myurl = "https://www.facebook.com/sharer/sharer.php?u=https://www.facebook.com/examplebrand";
				// The link is handed to whatever app handles ACTION_VIEW for it, usually a
				// browser.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myurl));
				startActivity(browserIntent);
			}
		});		
		
		// Passes footer position 4, the same value Historico and MeusDados pass.
		Diversos.configuraRodape(this, 4, findViewById(R.id.footer_shop));
	}
	
	public void irMeusDados(View v) {
		Intent it = new Intent(Configurar.this.getBaseContext(), MeusDados.class);
		startActivity(it);	
	}
}
