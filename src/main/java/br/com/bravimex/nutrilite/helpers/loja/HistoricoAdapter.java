/*
 * Fills one row per purchase-history item with its product, quantity, price and points. The row
 * layout is inflated fresh for each position and set in the Lato Regular font. When an item has no
 * points, that line is hidden.
 */
package br.com.bravimex.nutrilite.helpers.loja;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;

import java.util.List;

public class HistoricoAdapter extends BaseAdapter {

    public List<HistoricoCompraItem> lista;
    private int resource;
    private LayoutInflater inflater;
    private Context context;
    private String contexto = "br.com.bravimex.nutrilite";

    public HistoricoAdapter(Context ctx, int resourceId, List<HistoricoCompraItem> objects) {
        this.resource = resourceId;
        this.inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        this.lista = objects;

    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public HistoricoCompraItem getItem(int i) {
        return lista.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int posicao, View convertView, ViewGroup parent) {
        LinearLayout view = (LinearLayout) inflater.inflate(resource, null);
        HistoricoCompraItem item = getItem(posicao);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");

        final TextView txtProd = (TextView) view.findViewById(R.id.txthproduto);
        txtProd.setText(item.getProduto());
        txtProd.setTypeface(tf);

        final TextView txtQtde = (TextView) view.findViewById(R.id.txthquantidade);
        txtQtde.setText("QTDE: " + item.getQtde());
        txtQtde.setTypeface(tf);

        final TextView txtPreco = (TextView) view.findViewById(R.id.txthpreco);
        // The price string is shown as received, after an "R$" prefix, with no currency
        // formatting.
        txtPreco.setText("R$" + item.getPreco());
        txtPreco.setTypeface(tf);

        final TextView txtPontos = (TextView) view.findViewById(R.id.txthpontos);
        if (item.getPontos() != null){
            txtPontos.setText("PONTOS: " + item.getPontos());
            txtPontos.setTypeface(tf);
        } else {
            // Hiding with GONE does not carry over to other rows, because each row is inflated
            // new.
            txtPontos.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Sums getLeft through each parent until the parent is the root view, giving the x offset from
     * the root. getRelativeTop does the same for y.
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
