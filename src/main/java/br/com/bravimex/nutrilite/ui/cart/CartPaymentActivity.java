/*
 * Lets the shopper pick a card brand and an installment option for the saved cart, then hands the
 * choice to CartPaymentDataActivity. onCreate reads the cart from internal storage and the freight
 * from the "mp" preferences, and shows their sum. It fills the installment spinner with one to
 * three entries depending on that sum. The brand click listeners and the spinner listener write
 * mCard, mCardSelected and mParcelas, which the Next button packs into the intent. Next only
 * proceeds once the cart was read.
 */
package br.com.bravimex.nutrilite.ui.cart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;
import br.com.bravimex.nutrilite.helpers.loja.Carrinho;
import br.com.bravimex.nutrilite.helpers.loja.Diversos;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;

public class CartPaymentActivity extends BaseActivity {

    View mSelectedView;

    String mCard;
    /**
     * Numeric code sent as CARTAO. It starts at the value the Visa click sets, so with the default
     * mCard a Next press before any brand click sends the Visa pair.
     */
    Integer mCardSelected = 500;
    /**
     * Position of the selected spinner entry, sent as PARCELAS. Position 0 is the first entry,
     * which is present for every total.
     */
    Integer mParcelas = 0;
    /**
     * Becomes true only after the cart is read from storage. While it is false, Next does nothing.
     */
    Boolean canContinue = false;
    Spinner mList;

    ImageButton btnVisa, btnMaster, btnElo, btnAmericanExpress, btnDiners,
            btnAurora;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_payment);

        mParcelas = 0;

        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/Lato-Regular.ttf");

        // Default brand label, paired with the initial mCardSelected. No button is highlighted
        // until one is clicked, because selectButton is not called here.
        mCard = "Visa";

        btnVisa = (ImageButton) findViewById(R.id.btnVisa);
        btnVisa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each brand listener highlights its button first, then stores the label and code
                // that Next sends as BANDEIRA and CARTAO.
                selectButton(btnVisa);
                mCard = "Visa";
                mCardSelected = 500;
            }
        });

        btnMaster = (ImageButton) findViewById(R.id.btnMaster);
        btnMaster.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectButton(btnMaster);
                mCard = "Mastercard";
                mCardSelected = 501;

            }
        });

        btnElo = (ImageButton) findViewById(R.id.btnElo);
        btnElo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectButton(btnElo);
                mCard = "Elo";
                mCardSelected = 504;
            }
        });

        btnAmericanExpress = (ImageButton) findViewById(R.id.btnAmericanExpress);
        btnAmericanExpress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectButton(btnAmericanExpress);
                mCard = "AmericanExpress";
                mCardSelected = 502;
            }
        });

        btnDiners = (ImageButton) findViewById(R.id.btnDiners);
        btnDiners.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectButton(btnDiners);
                mCard = "Diners";
                mCardSelected = 503;
            }
        });

        btnAurora = (ImageButton) findViewById(R.id.btnAurora);
        btnAurora.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectButton(btnAurora);
                mCard = "Aura";
                mCardSelected = 545;
            }
        });

        // Same preferences file MainActivity writes the login reply into. Here only the "frete"
        // key is read.
        SharedPreferences sp = getSharedPreferences("mp", MODE_PRIVATE);

        TextView txtValTotal = (TextView) findViewById(R.id.txtValTotalPedido);
        txtValTotal.setTypeface(tf);

        TextView valTotal = (TextView) findViewById(R.id.txtValTotalPedidoValue);

        mList = (Spinner) findViewById(R.id.numeroparcelas);

        try {
            // A read failure lands in the catch blocks below, leaving canContinue false and the
            // spinner with no adapter and so no entries.
            Carrinho carrinho = (Carrinho) InternalStorage.readObject(this,
                    "Carrinho");
            carrinho.totalPedido();

            // Freight is stored as text and defaults to "0", so a missing key adds nothing to the
            // total.
            String totalFrete = sp.getString("frete", "0");
            canContinue = true;
            Double total = carrinho.totalPrice.doubleValue() + new Double(totalFrete);
            valTotal.setText(Diversos.formataDinheiro(total));

            ArrayList<String> list = new ArrayList<String>();

            list.add("\u00c1 VISTA");

            // Options are appended in order, so spinner position i means i + 1 installments. A
            // total of 300 gives two entries and 600 gives three, while exactly 250 still gives
            // only one because both tests are strict.
            if (total > 250) {
                list.add("2 PARCELAS");
            }

            if (total > 500) {
                list.add("3 PARCELAS");
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.lista_pagamento, list);
            mList.setAdapter(adapter);

            mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView,
                                           View view, int i, long l) {
                    // Stores the position, not the label. With the list built above, the position
                    // equals the number of installments minus one.
                    mParcelas = i;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        ImageButton btn = (ImageButton) findViewById(R.id.btnProximo);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canContinue == true) {
                    // Sends the three values under the keys CARTAO, PARCELAS and BANDEIRA to the
                    // next screen.
                    Intent it = new Intent(getBaseContext(),
                            CartPaymentDataActivity.class);
                    it.putExtra("CARTAO", mCardSelected);
                    it.putExtra("PARCELAS", mParcelas);
                    it.putExtra("BANDEIRA", mCard);
                    startActivity(it);
                }

            }
        });

                /* carrinho */

        Diversos.popularIconeCarrinho(this,
                findViewById(R.id.carrinhoButton));

                /* rodape */
        Diversos.configuraRodape(this, 3, findViewById(R.id.footer_shop));

    }

    /**
     * Resets all six buttons to their plain drawable, then swaps the one passed in, matched by
     * reference, to its highlighted variant. So at most one brand shows as chosen, and a button
     * outside the six leaves all of them plain.
     */
    public void selectButton(ImageButton button) {
        btnVisa.setImageResource(R.drawable.cardvisa);
        btnMaster.setImageResource(R.drawable.cardmaster);
        btnAurora.setImageResource(R.drawable.cardaura);
        btnDiners.setImageResource(R.drawable.carddiners);
        btnAmericanExpress.setImageResource(R.drawable.cardamericanexpress);
        btnElo.setImageResource(R.drawable.cardelo);

        if (button == btnVisa) {
            btnVisa.setImageResource(R.drawable.cardvisaerde);
        }

        if (button == btnMaster) {
            btnMaster.setImageResource(R.drawable.cardmastererde);
        }

        if (button == btnAurora) {
            btnAurora.setImageResource(R.drawable.cardauraerde);
        }

        if (button == btnDiners) {
            btnDiners.setImageResource(R.drawable.carddinerserde);
        }

        if (button == btnAmericanExpress) {
            btnAmericanExpress
                    .setImageResource(R.drawable.cardamericanexpressverde);
        }

        if (button == btnElo) {
            btnElo.setImageResource(R.drawable.cardeloerde);
        }
    }
}
