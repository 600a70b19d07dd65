/*
 * Shows the terms-of-use text saved under "terms" in the "mp" preferences, in a full-screen,
 * untitled, scrollable text view, and closes when its button is tapped.
 */
package br.com.bravimex.nutrilite.ui.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;

public class Termo_Uso extends Activity {
    String business = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws a
        // runtime exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_termo__uso);

        SharedPreferences prefs = getSharedPreferences("mp",Context.MODE_PRIVATE);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helveticaneueltpro-bd.otf");
        TextView tv = (TextView)findViewById(R.id.termoText);
        tv.setTypeface(tf);
        // Shows an empty view if no terms have been saved yet.
        tv.setText(prefs.getString("terms",""));
        Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        // Lets the TextView scroll its own text without being wrapped in a ScrollView.
        tv.setMovementMethod(new ScrollingMovementMethod());

        ImageButton bt = (ImageButton)findViewById(R.id.btnTermoUso);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing returns to whatever screen opened this one.
                finish();
            }
        });

    }


}
