/*
 * Lets the user pick one of three options before the questionnaire, then forwards the updated
 * profile. onCreate reads the Profile from the launching intent and wires three option buttons to
 * marcar. marcar stores the chosen index in marcou and gives only that button the dark background.
 * The answer button refuses to continue until marcou holds a choice; once it does, it writes the
 * index into the profile and starts Questionario with it. The footer and profile button appear
 * only when the application reports a logged-in user.
 */
package br.com.bravimex.nutrilite.ui.test.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.helpers.calculos.Profile;
import br.com.bravimex.nutrilite.helpers.loja.Diversos;
import br.com.bravimex.nutrilite.ui.Nutrilite;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;

public class Compilacao extends BaseActivity 
{
	/**
	 * Drawable ids for the unselected (imageFundo) and selected (imageFundoC) button backgrounds,
	 * resolved by name in onCreate.
	 */
	int imageFundo;
	int imageFundoC;
	/**
	 * -1 means no option chosen yet; the three buttons set it to 0, 1 or 2, and the answer button
	 * will not proceed while it is -1.
	 */
	int marcou=-1;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws when the
		// content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
  		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  		setContentView(R.layout.activity_compilacao);
  		
  		addFontes();
  		
  		// The profile must arrive under the key "profile"; the height formatting below
  		// dereferences it immediately, so a missing extra fails here.
  		this.profile = (Profile) this.getIntent().getSerializableExtra("profile");
  		
  		this.peq=(Button)findViewById(R.id.buttonP);
  		this.med=(Button)findViewById(R.id.buttonM);
  		this.gra=(Button)findViewById(R.id.buttonG);
  		
  		// getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
  		// then just clears the button background.
  		imageFundo = getResources().getIdentifier("drawable/compfundoclaro", null, getPackageName());
      	imageFundoC = getResources().getIdentifier("drawable/compfundoescuro", null, getPackageName());
  		
  		// Builds the first character of the height's string form, a dot, then its second and third
  		// characters; a height whose string is "175" gives "1.75", and a string shorter than three
  		// characters throws.
  		String alturaFormatada = String.valueOf(profile.getHeight()).substring(0, 1) + "." +
                String.valueOf(profile.getHeight()).substring(1, 3);
  		
  		
  		
  		ImageButton calcular = (ImageButton) findViewById(R.id.imgResponder);
  		calcular.setOnClickListener(new OnClickListener() 
      	{
  			@Override
  			public void onClick(View arg0) 
  			{
  				// Guard: with no option chosen only a centered toast is shown and the activity
  				// stays open.
  				if(marcou!=-1)
  				{
	  				Intent it = new Intent(getBaseContext(),Questionario.class);
	  				// Stores the selected index (0, 1 or 2) in the profile before it is serialized
	  				// into the next intent.
	  				profile.setCompeilacao(marcou);
	  				it.putExtra("profile", profile);
	  				startActivity(it);
  				}
  				else
  				{
	                Toast toast = Toast.makeText(Compilacao.this, "    Selecione a compleição    ", Toast.LENGTH_LONG);
	                toast.setGravity(Gravity.CENTER, 0, 0);
	                toast.show();
  				}
  			}
      	});
  		
  		peq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				marcar(0);
			}
		});
  		
  		med.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				marcar(1);
			}
		});
  		
  		gra.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				marcar(2);
			}
		});
  		
  		// Logged-in users get the shop footer; otherwise both the footer and the profile button
  		// are removed from the layout.
  		if(((Nutrilite) Nutrilite.getAppContext()).isLogged){
            Diversos.configuraRodape(this, 2, findViewById(R.id.footer_shop));
            
        }else {
            findViewById(R.id.footer_shop).setVisibility(View.GONE);
            RelativeLayout rlUser =  (RelativeLayout)findViewById(R.id.btn_perfil);
            rlUser.setVisibility(View.GONE);        	
        }
  		
	}
    /**
     * Loads the Lato font from assets and applies it to the labels; the Button views can be cast
     * to TextView because Button extends it.
     */
    private void addFontes() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        ((TextView) findViewById(R.id.description)).setTypeface(tf);
        ((TextView) findViewById(R.id.CompTitulo)).setTypeface(tf);
        ((TextView) findViewById(R.id.buttonP)).setTypeface(tf);
        ((TextView) findViewById(R.id.buttonM)).setTypeface(tf);
        ((TextView) findViewById(R.id.buttonG)).setTypeface(tf);
        ((TextView) findViewById(R.id.tvPequena)).setTypeface(tf);
        ((TextView) findViewById(R.id.tvMedia)).setTypeface(tf);
        ((TextView) findViewById(R.id.tvGrande)).setTypeface(tf);
    }
    
    /**
     * Records the choice first, then repaints all three buttons so exactly one carries the
     * selected background.
     */
    private void marcar(int opcao){
    	marcou=opcao;
    	switch (opcao) {
    		case 0:
    			peq.setBackgroundResource(imageFundoC);
    			med.setBackgroundResource(imageFundo);
    			gra.setBackgroundResource(imageFundo);
    			break;
			case 1:
				peq.setBackgroundResource(imageFundo);
    			med.setBackgroundResource(imageFundoC);
    			gra.setBackgroundResource(imageFundo);
    			break;
			case 2:
				peq.setBackgroundResource(imageFundo);
    			med.setBackgroundResource(imageFundo);
    			gra.setBackgroundResource(imageFundoC);
    			break;
			// Any other value paints all three as unselected, while marcou still keeps that value.
			default:
				peq.setBackgroundResource(imageFundo);
    			med.setBackgroundResource(imageFundo);
    			gra.setBackgroundResource(imageFundo);
    			break;
		}
    }
	
	/**
	 * Deserialized from the intent in onCreate and mutated by the answer button before being
	 * passed on.
	 */
	private Profile profile;
	private Button med;
	private Button peq;
	private Button gra;
}
