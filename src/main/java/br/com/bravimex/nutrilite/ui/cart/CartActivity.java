/*
 * Shows the saved Carrinho. onCreate loads the layout, opens the 'mp' preferences, styles and
 * fills the total and points labels, then gives the list a CarrinhoAdapter together with the cart
 * badge and both labels, and sets up the shared footer. The close-purchase button moves on to
 * CartAddressActivity.
 */
package br.com.bravimex.nutrilite.ui.cart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;
import br.com.bravimex.nutrilite.helpers.loja.Carrinho;
import br.com.bravimex.nutrilite.helpers.loja.CarrinhoAdapter;
import br.com.bravimex.nutrilite.helpers.loja.Diversos;
import br.com.bravimex.nutrilite.helpers.viewbadger.BadgeView;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;

import butterknife.InjectView;
import butterknife.OnClick;

import java.io.IOException;

public class CartActivity extends BaseActivity {

    @InjectView(R.id.lojaLista)
    ListView vList;

    @InjectView(R.id.carrinhoSomatorio)
    TextView vCartPrice;

    @InjectView(R.id.score)
    TextView vCartPoints;

    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart);

        // Must be opened before populateValues runs, because that method reads the businessman
        // flag from sp.
        sp = getSharedPreferences("mp", MODE_PRIVATE);

        // customizeUI and populateValues both use vCartPrice and vCartPoints, so those views must
        // already be bound when these calls run.
        customizeUI();
        populateValues();

        BadgeView badge = Diversos.popularIconeCarrinho(this, findViewById(R.id.carrinhoButton));

        // The two labels that populateValues fills are also handed to the adapter, along with the
        // badge.
        vList.setAdapter(new CarrinhoAdapter(this, R.layout.carrinho_list, badge, vCartPrice, vCartPoints));

        // ------------------------------------------------Rodape----------------------------------------------------------------------------------------------

        Diversos.configuraRodape(this, 3, findViewById(R.id.footer_shop));
    }

    // ----------------------------------------------------Metodos genericos----------------------------------------------------------------------------------
    private void populateValues() {
        // Only a 'businessman' entry in 'mp' of "1", in any case, counts as businessman; a missing
        // one does not.
        Boolean isBusinessman = "1".equalsIgnoreCase(sp.getString("businessman", null));

        // Read failures are only logged, which leaves both labels as the layout defined them.
        try {
            Carrinho carPedido = (Carrinho) InternalStorage.readObject(this, "Carrinho");
            carPedido.totalPedido();

            vCartPrice.setText(Diversos.formataDinheiro(Double.valueOf(carPedido.totalPrice.doubleValue())));

            if (isBusinessman) {
                vCartPoints.setText(carPedido.getTotalPoints() + " PONTOS");
            } else {
                // GONE rather than INVISIBLE, so the label takes no space for users who are not
                // businessman.
                vCartPoints.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void customizeUI() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");

        vCartPrice.setTypeface(tf);
        vCartPoints.setTypeface(tf);
    }

    // ----------------------------------------------------Metodos de acoes----------------------------------------------------------------------------------

    @OnClick(R.id.btnCarrinhoFecharCompra)
    public void actionNextStep(View view) {
        // Moves on without passing any data, because CartAddressActivity reads the cart from
        // storage again on its own.
        Intent it = new Intent(this, CartAddressActivity.class);
        startActivity(it);
    }

}
