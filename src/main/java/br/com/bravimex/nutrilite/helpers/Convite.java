/*
 * Shows a full-screen invitation screen with two image buttons: one opens the Cadastro screen and
 * the other opens MainActivity carrying a "sair" extra set to true. On displays at most 800 pixels
 * tall, the image with id textView3 first gets zero-margin wrap-content layout parameters.
 */
package br.com.bravimex.nutrilite.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.ui.common.MainActivity;
import br.com.bravimex.nutrilite.ui.test.activity.Cadastro;

public class Convite extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why the title-bar and
        // fullscreen setup come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_convite);
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only the short-screen branch replaces the layout parameters; taller screens keep what
		// activity_convite defines.
		if(dm.heightPixels<=800){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);

            // The cast means textView3 must be an ImageView in activity_convite, or a
            // ClassCastException is thrown.
            ImageView txtBlogAux = (ImageView) findViewById ( R.id.textView3 );
            txtBlogAux.setLayoutParams(lp);
		}
        ImageButton bt =(ImageButton)findViewById(R.id.imgSeta);
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getBaseContext(), Cadastro.class);
                startActivity(it);
            }
        });

        ImageButton bt2 =(ImageButton)findViewById(R.id.imgSair);
        bt2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getBaseContext(), MainActivity.class);
                // This boolean extra is the only thing that sets this launch apart from a plain
                // start of MainActivity.
                it.putExtra("sair", true);
                startActivity(it);

            }
        });

        }

}
