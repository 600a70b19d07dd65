/*
 * Binds each cart item to a row with its name, description, price, quantity and image, plus
 * buttons that change or remove the item. The cart is loaded from internal storage under the key
 * "Carrinho". After every change the whole cart is written back, the badge is set to the entry
 * count, and the total and points text views are refreshed from totalPedido. When the cart becomes
 * empty, the adapter returns to the shop screen.
 */
package br.com.bravimex.nutrilite.helpers.loja;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;
import br.com.bravimex.nutrilite.helpers.viewbadger.BadgeView;
import br.com.bravimex.nutrilite.ui.Nutrilite;
import br.com.bravimex.nutrilite.ui.shop.ShopActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

public class CarrinhoAdapter extends BaseAdapter {
    private String contexto = "br.com.bravimex.nutrilite";
    private int resource;
    private LayoutInflater inflater;
    private Context context;
    private Carrinho carrinho;
    public BadgeView badge;
    private Double total;
    private TextView txtTotal;
    private TextView txtScore;
    /**
     * True only when the "businessman" preference in "mp" equals "1", ignoring case; a missing
     * value reads as null, which gives false.
     */
    Boolean isBusinessman;

    public CarrinhoAdapter(Context ctx, int resourceId, BadgeView badge, TextView txtTotal, TextView txtScore) {
        this.resource = resourceId;
        this.inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        this.badge = badge;
        this.txtTotal = txtTotal;
        this.txtScore = txtScore;
        Carrinho carrinho;

        // Any read failure is replaced by a new empty cart that is saved at once, and the badge is
        // left unchanged. A stored cart that is empty still sends the user back to the shop.
        try {
            carrinho = (Carrinho) InternalStorage.readObject(ctx, "Carrinho");

            if (carrinho.getItens().size() > 0) {
                badge.setText(carrinho.contaItens().toString());
                badge.show();
            } else {
                backToShop();
            }
        } catch (Exception e) {
            carrinho = new Carrinho();
            try {
                InternalStorage.writeObject(ctx, "Carrinho", carrinho);
            } catch (Exception ex) {
                Log.e("Carrinho", ex.toString());
            }
        }

        this.carrinho = carrinho;
        this.total = 0.0;
        this.isBusinessman = "1".equalsIgnoreCase(ctx.getSharedPreferences("mp", Context.MODE_PRIVATE).getString("businessman", null));
    }

    @Override
    public int getCount() {
        return carrinho.getItens().size();
    }

    @Override
    public ItemCarrinho getItem(int i) {
        return carrinho.getItens().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int posicao, View convertView, ViewGroup parent) {
        TableLayout view = (TableLayout) inflater.inflate(resource, null);
        final ItemCarrinho item = getItem(posicao);

        Typeface tf = Typeface.createFromAsset(this.context.getAssets(),"fonts/Lato-Lig.ttf");
        final TextView prodNome = (TextView) view.findViewById(R.id.txtProdNome);
        prodNome.setText(item.getProduto().getNome());
        prodNome.setTypeface(tf);

        tf = Typeface.createFromAsset(this.context.getAssets(),"fonts/Lato-Regular.ttf");
        final TextView prodTitulo = (TextView) view.findViewById(R.id.txtProdTitulo);
        prodTitulo.setText(item.getProduto().getDescricao());
        prodTitulo.setTypeface(tf);

        tf = Typeface.createFromAsset(this.context.getAssets(),"fonts/Lato-Bold.ttf");
        final TextView prodTexto = (TextView) view.findViewById(R.id.txtProdPreco);

        // The BigDecimal price goes through a double before currency formatting. For businessman
        // users a second line shows the points with a comma decimal.
        String price = item.getProduto().getPreco().toString();
        price = Diversos.formataDinheiro(Double.parseDouble(price));

        if (isBusinessman) {
            price = price + " \n" + item.getProduto().getPoints().toString().replace(".", ",") + " PONTOS";
        }

        prodTexto.setText(price);
        prodTexto.setTypeface(tf);

        tf = Typeface.createFromAsset(this.context.getAssets(),"fonts/Lato-Regular.ttf");
        final TextView prodQuant = (TextView) view.findViewById(R.id.quantidadeitem);
        prodQuant.setText(item.getQuantidade().toString());
        prodQuant.setTypeface(tf);

        ImageView image = (ImageView) view.findViewById(R.id.imageProdFilho);
        Picasso.with(this.context).load(item.getProduto().getImagem()).into(image);

        ImageButton btnMais = (ImageButton) view.findViewById(R.id.carrinhomais);
        btnMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The limit is the product's own quantity. With 5 in the cart and a limit of 5,
                // the new value 6 is over the limit, so only a toast appears.
                ItemCarrinho item = carrinho.getItens().get(posicao);
                Integer quantidade = item.getQuantidade();
                quantidade++;
                Integer limite = item.getProduto().getQuantidade();

                if (quantidade > limite){
                    Toast.makeText(CarrinhoAdapter.this.context, "Quantidade máxima já selecionada.", Toast.LENGTH_LONG).show();
                } else {
                    carrinho.getItens().get(posicao).setQuantidade(quantidade);
                    prodQuant.setText(quantidade.toString());
                    Diversos.atualizaCarrinho(CarrinhoAdapter.this.context, carrinho);
                    // The badge shows the number of entries, so raising one item's quantity leaves
                    // the number unchanged.
                    badge.setText(carrinho.contaItens().toString());

                    carrinho.totalPedido();
                    txtTotal.setText(Diversos.formataDinheiro(carrinho.totalPrice.doubleValue()));
                    txtScore.setText(carrinho.getTotalPoints() + " PONTOS");
                }

            }
        });

        final ImageButton btnMenos = (ImageButton) view.findViewById(R.id.carrinhomenos);
        btnMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going from 1 to 0 removes the entry by index instead of storing a zero quantity.
                Integer quantidade = carrinho.getItens().get(posicao).getQuantidade();
                quantidade--;

                if (quantidade == 0) {
                    carrinho.getItens().remove(posicao);
                    // The last entry is removed: the empty cart is saved and control returns to
                    // the shop, and the early return skips the total refresh. Otherwise
                    // notifyDataSetChanged rebuilds the rows, because later entries have moved
                    // down one index.
                    if (carrinho.getItens().size() == 0) {
                        Diversos.atualizaCarrinho(CarrinhoAdapter.this.context,carrinho);
                        backToShop();
                        return;
                    } else {
                        total = 0.0;
                        notifyDataSetChanged();
                    }
                } else {
                    carrinho.getItens().get(posicao).setQuantidade(quantidade);
                    prodQuant.setText(quantidade.toString());
                }

                Diversos.atualizaCarrinho(CarrinhoAdapter.this.context,carrinho);
                badge.setText(carrinho.contaItens().toString());
                carrinho.totalPedido();
                txtTotal.setText(Diversos.formataDinheiro(carrinho.totalPrice.doubleValue()));
                txtScore.setText(carrinho.getTotalPoints() + " PONTOS");
            }
        });

        ImageButton btnExcluir = (ImageButton) view.findViewById(R.id.iconeExcluir);
        btnExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // remove(item) drops the first entry that is equal by product id, which is this
                // entry because adicionarItem keeps product ids unique.
                ItemCarrinho item = carrinho.getItens().get(posicao);
                Integer quantidade = item.getQuantidade();
                Double totalretirar = quantidade.doubleValue() * item.getProduto().getPreco().doubleValue();
                carrinho.getItens().remove(item);

                total = total - totalretirar;

                Diversos.atualizaCarrinho(CarrinhoAdapter.this.context,carrinho);
                badge.setText(carrinho.contaItens().toString());

                if (carrinho.getItens().size() == 0) {
                    backToShop();
                } else {
                    notifyDataSetChanged();
                }

                carrinho.totalPedido();
                txtTotal.setText(Diversos.formataDinheiro(carrinho.totalPrice.doubleValue()));
                txtScore.setText(carrinho.getTotalPoints() + " PONTOS");
                // Requires the adapter's context to be an Activity whose Application is Nutrilite;
                // the event records the removed product's name.
                Tracker t = ((Nutrilite) ((Activity)context).getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("CARRINHO")
                        .setAction("PRODUTO-REMOVIDO")
                        .setLabel(item.getProduto().getNome())
                        .build());
            }
        });

        // Each row that is rendered recomputes the cart totals and rewrites the shared total and
        // points views.
        carrinho.totalPedido();
        txtTotal.setText(Diversos.formataDinheiro(carrinho.totalPrice.doubleValue()));
        txtScore.setText(carrinho.getTotalPoints() + " PONTOS");

        return view;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing ShopActivity to the front and closes the
     * activities above it, reusing that instance.
     */
    private void backToShop() {
        Intent it = new Intent(context, ShopActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(it);
    }

    /**
     * Adds getLeft up the parent chain until the parent is the root view; a left of 10 inside a
     * parent at 20 that sits in the root gives 30. getRelativeTop works the same way with getTop.
     */
    private int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }
}
