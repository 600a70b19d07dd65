/*
 * Shared store helpers: load and save the cart under the key "Carrinho" in internal storage, show
 * the cart count badge, set up the four-button footer, and format money for Brazil.
 * configuraRodape highlights the current screen's button, wires navigation on the other three and
 * then refreshes the badge. The cart adapter uses atualizaCarrinho and formataDinheiro after each
 * change.
 */
package br.com.bravimex.nutrilite.helpers.loja;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;
import br.com.bravimex.nutrilite.helpers.viewbadger.BadgeView;
import br.com.bravimex.nutrilite.ui.cart.CartActivity;
import br.com.bravimex.nutrilite.ui.config.Configurar;
import br.com.bravimex.nutrilite.ui.shop.ShopActivity;
import br.com.bravimex.nutrilite.ui.test.activity.Cadastro;

import java.text.NumberFormat;
import java.util.Locale;

public class Diversos {

    /**
     * Builds a badge on view v and shows it only when the stored cart has entries, using the entry
     * count. If reading fails, an empty cart is saved in its place and the badge stays hidden. The
     * badge is returned either way.
     */
    public static BadgeView popularIconeCarrinho(Context ctx,View v) {

        Carrinho carrinho;
        BadgeView badge = new BadgeView(ctx, v);

        try {
            carrinho = (Carrinho) InternalStorage.readObject(ctx,"Carrinho");
            if (carrinho.getItens().size() > 0) {
                badge.setText(carrinho.contaItens().toString());
                badge.show();
            }
        } catch (Exception e) {
            carrinho = new Carrinho();
            try {
                InternalStorage.writeObject(ctx,"Carrinho",carrinho);
            } catch (Exception ex) {
                Log.e("Carrinho", ex.toString());
            }
        }

        return badge;
    }

    /**
     * Errors while saving are only logged, so a failed save leaves the stored cart out of date
     * without the caller knowing.
     */
    public static void atualizaCarrinho(Context ctx, Carrinho carrinho){
        try {
            InternalStorage.writeObject(ctx,"Carrinho",carrinho);
        } catch (Exception ex) {
            Log.e("Carrinho", ex.toString());
        }
    }

    public static void configuraRodape(Context ctx, int icone, View v) {

        Resources res = ctx.getResources();

        // Values 1 to 4 select the footer button that gets its green drawable. Any other value
        // highlights nothing, and acaoBotoes then wires all four buttons.
        switch (icone)
        {

            case 1:
                ImageButton troca = (ImageButton) v.findViewById(R.id.lojaButton);
                Drawable verde = res.getDrawable(R.drawable.lojaverde);
                troca.setImageDrawable(verde);
                break;
            case 2:
                troca = (ImageButton) v.findViewById(R.id.testeButton);
                verde = res.getDrawable(R.drawable.testeverde);
                troca.setImageDrawable(verde);
                break;
            case 3:
                troca = (ImageButton) v.findViewById(R.id.carrinhoButton);
                verde = res.getDrawable(R.drawable.carrinhoverde);
                troca.setImageDrawable(verde);
                break;
            case 4:
                troca = (ImageButton) v.findViewById(R.id.configButton);
                verde = res.getDrawable(R.drawable.configurarverde);
                troca.setImageDrawable(verde);
                break;
        }

        acaoBotoes(ctx, v, icone);

        // The badge that this creates is discarded; creating it is enough to attach it to the cart
        // button.
        popularIconeCarrinho(ctx, v.findViewById(R.id.carrinhoButton));
    }

    /**
     * Every button except the one matching icone opens its screen, so tapping the current screen's
     * button does nothing new.
     */
    public static void acaoBotoes(final Context context,View v, int icone) {
        final Context ctx = context;
        if (icone != 1) {
            ImageButton btn = (ImageButton) v.findViewById(R.id.lojaButton);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(ctx, ShopActivity.class);
                    ctx.startActivity(it);
                }
            });
        }

        if (icone != 2) {
            ImageButton btn = (ImageButton) v.findViewById(R.id.testeButton);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(ctx, Cadastro.class);
                    ctx.startActivity(it);
                }
            });
        }

        if (icone != 3) {
            ImageButton btn = (ImageButton) v.findViewById(R.id.carrinhoButton);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(ctx, CartActivity.class);
                    ctx.startActivity(it);
                }
            });
        }

        if (icone != 4) {
            ImageButton btn = (ImageButton) v.findViewById(R.id.configButton);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(ctx, Configurar.class);
                    ctx.startActivity(it);
                }
            });
        }


    }

    /**
     * Formats with the pt-BR currency format, so 1234.5 comes out as R$ then 1.234,50, with dot
     * grouping and comma decimals.
     */
    public static String formataDinheiro(Double valor) {

        Locale meuLocal = new Locale( "pt", "BR" );

        NumberFormat nf = NumberFormat.getCurrencyInstance(meuLocal);

        String moeda = nf.format(valor);

        return moeda;

    }

}
