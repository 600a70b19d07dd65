/*
 * Shows the user's past orders as an expandable list, with one group per order (number, total,
 * date) and one child row per item in it. onCreate starts a PurchaseHistoryServer using the token
 * and user id stored in the "mp" preferences. On success it copies the purchases, popularHistorico
 * wraps each in a HistoricoCompra, and loadHosts either installs the adapter or refreshes it. The
 * same two calls also run right after the request starts, so the list is set up from whatever
 * purchases holds at that moment. The inner adapter reads the activity's historicoCompras field
 * directly, so the field must be rebuilt before the adapter is notified.
 */
package br.com.bravimex.nutrilite.ui.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.models.Purchase;
import br.com.bravimex.nutrilite.core.server.PurchaseHistoryServer;
import br.com.bravimex.nutrilite.helpers.loja.Diversos;
import br.com.bravimex.nutrilite.helpers.loja.HistoricoCompra;
import br.com.bravimex.nutrilite.helpers.loja.HistoricoCompraItem;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Historico extends BaseActivity {
	
	/**
	 * Package prefix used with getIdentifier to look up the +/- drawables by name.
	 */
	private String contexto = "br.com.bravimex.nutrilite";
	private int PaiClickStatus = -1;
	private ExpandableListView lista;
	private Context ctx;
	SharedPreferences sp;

	private List<HistoricoCompra> historicoCompras;
	private List<Purchase> purchases;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historio_compra);
		// Same "mp" preferences file that MeusDados reads user_id from.
		sp = getSharedPreferences("mp", Context.MODE_PRIVATE);
		getResources();
		ctx = this;		
		
		lista = (ExpandableListView)findViewById(R.id.lista);
		// The loading toast stays up until one of the two server callbacks cancels it.
		toastload.show();


			PurchaseHistoryServer server = new PurchaseHistoryServer();
			// A missing key sends an empty string rather than null.
			server.setToken(sp.getString("token", ""));
			server.setUserId(sp.getString("user_id", ""));

			// The first Runnable handles a result. The second only hides the toast, leaving the
			// list as it was.
			server.start(new Runnable() {
				public void run() {
					// Order matters: purchases must be set before popularHistorico rebuilds the
					// list, and the list must be rebuilt before loadHosts refreshes the adapter.
					purchases = server.purchases;
					popularHistorico();
					loadHosts();
					toastload.cancel();
				}},
			new Runnable() {
				public void run() {
					toastload.cancel();
				}
			});
		
		// When purchases is still null this builds an empty list, so the adapter gets installed
		// and isEmpty reports true.
		popularHistorico();
		loadHosts();
		
		Diversos.configuraRodape(this, 4, findViewById(R.id.footer_shop));
	}

	private void popularHistorico(){
		
		// Each call replaces the list with a new one instead of appending, so calling twice never
		// duplicates orders.
		historicoCompras = new ArrayList<HistoricoCompra>();
		
		if(purchases != null){
			for (Purchase purchase : purchases) {
				historicoCompras.add(new HistoricoCompra(purchase));
			}
		}		
	}	

	private void loadHosts() {
        if (historicoCompras == null) return;

        // The first call installs the adapter, and every later call only notifies it of the new
        // contents.
        if (lista.getExpandableListAdapter() == null) {
            MyExpandableListAdapter mAdapter = new MyExpandableListAdapter();
            lista.setAdapter(mAdapter);
        }
        else
            ((MyExpandableListAdapter)lista.getExpandableListAdapter()).notifyDataSetChanged();
  
     }
	
    private class MyExpandableListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;

        public MyExpandableListAdapter() {
            // Create layout inflaters in order to be able to inflate
            // custom views for group and child views.
            inflater = LayoutInflater.from(Historico.this);
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup PaiView) {

        	// A fresh row is inflated on every call, and convertView is never reused.
        	HistoricoCompra item = historicoCompras.get(groupPosition);
        	View view = inflater.inflate(R.layout.linhahistoricopai, PaiView, false);
      		
      		/* Ajustando fontes */
      		Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
      		
      		/* Pedido */
      		TextView hpedido = (TextView) view.findViewById(R.id.txthpedido);
      		hpedido.setTypeface(tf1);
            hpedido.setText("PEDIDO N.: " + item.getNumero());

            /* Total */
      		TextView htotal = (TextView) view.findViewById(R.id.txthtotal);
      		htotal.setTypeface(tf1);
            // The total arrives as a string and is parsed as a double, so a non-numeric value
            // throws NumberFormatException here.
            htotal.setText("TOTAL: " + Diversos.formataDinheiro(Double.parseDouble( item.getTotal())));
            
            /* Data */
      		TextView hdata = (TextView) view.findViewById(R.id.txthdata);
      		hdata.setTypeface(tf1);
            hdata.setText(item.getData());
            
            

            /* Icone +/- */
            ImageView image = (ImageView) view
      				.findViewById(R.id.recomendadosmaismenos);
  			
  			// Shows the plus icon while the group is collapsed and the minus icon while it is
  			// expanded.
  			if (isExpanded == false)
  				image.setImageResource(getResources().getIdentifier(
  						contexto + ":drawable/" + "recomendadosmais", null,
  						null));
  			else
  				image.setImageResource(getResources().getIdentifier(
  						contexto + ":drawable/" + "menos_restratil", null,
  						null));
            
            
            return view;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup PaiView) {
            LinearLayout linhaView;

            // Inflated with no parent. Rows at odd child positions (1, 3, 5…) get the grey
            // background, giving alternating stripes.
            linhaView = (LinearLayout)inflater.inflate(R.layout.lista_historicoitem, null);

            /* Cor fundo */
    		if (childPosition % 2 == 1)
    			linhaView.setBackgroundResource(R.color.cinzabranco);
    		
    		HistoricoCompraItem item = getChild(groupPosition, childPosition);
    		
    		/* Fonte */
    		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
            
    		/* 1~Produto: */
            TextView txtProd = (TextView) linhaView.findViewById(R.id.txthproduto);
    		txtProd.setText(item.getProduto());
    		txtProd.setTypeface(tf);
    		
    		/* 2~Quantidade */
            TextView txtQtde  = (TextView) linhaView.findViewById(R.id.txthquantidade);
    		txtQtde.setText("QTDE: " + item.getQtde() + " UNIDADES");
    		txtQtde.setTypeface(tf);
    		
    		/* 3~Preco */
            TextView txtPreco = (TextView) linhaView.findViewById(R.id.txthpreco);
    		txtPreco.setText(Diversos.formataDinheiro(Double.parseDouble(item.getPreco())));
    		txtPreco.setTypeface(tf);
    		
    		 /* 4~Pontos */
            TextView txtPontos = (TextView) linhaView.findViewById(R.id.txthpontos);
            
            // Points appear only when present and above zero. For example, "0" hides the row,
            // while "3.5" shows "PONTOS: 3,50".
            if (item.getPontos() != null && Double.valueOf(item.getPontos()) > 0.00) {
	    		txtPontos.setText("PONTOS: " + pointsFormat(item.getPontos()));
	    		txtPontos.setTypeface(tf);
            } else {
            	txtPontos.setVisibility(View.GONE);
            }
            
            return linhaView;
        }

        /**
         * Assumes the order's item list is not null. getChildrenCount reports 0 for a null list,
         * so the list view never asks for a child in that case.
         */
        public HistoricoCompraItem getChild(int groupPosition, int childPosition) {
            return historicoCompras.get(groupPosition).getItens().get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * A null item list counts as zero children rather than failing.
         */
        public int getChildrenCount(int groupPosition) {
        	int qtd = 0;
        	
        	if (historicoCompras.get(groupPosition).getItens() != null)
            	qtd = historicoCompras.get(groupPosition).getItens().size();
            
        	return qtd; 
        }

        public Object getGroup(int groupPosition) {
            return historicoCompras.get(groupPosition);
        }

        public int getGroupCount() {
            return historicoCompras.size();
        }

        /**
         * Returns the group position as the id. As a side effect it stores the position in
         * PaiClickStatus, with position 0 stored as -1.
         */
        public long getGroupId(int groupPosition) {
            PaiClickStatus = groupPosition;
            
            if (PaiClickStatus == 0)
            	PaiClickStatus = -1;

            return groupPosition;
        }
        public void notifyDataSetChanged() {
            // Refresh the list.
            super.notifyDataSetChanged();
        }

        /**
         * Also returns true while the list has not been built yet.
         */
        public boolean isEmpty() { return ((historicoCompras == null) || historicoCompras.isEmpty()); }

        /**
         * Item rows are display-only, so taps on them are not treated as selection.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean areAllItemsEnabled ()
        {
            return true;
        }
        
        /**
         * Rounds to two decimals half-up and swaps the decimal point for a comma. For example,
         * "12.345" becomes 12.35 and then "12,35", and "7" becomes "7,00". A non-numeric string
         * throws NumberFormatException.
         */
        public String pointsFormat(String points) {

        	int decimalPlaces = 2;
        	
        	BigDecimal totalPoints = new BigDecimal(points);
			totalPoints = totalPoints.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
    		
    		return totalPoints.toPlainString().replace(".", ",");
        }
    }
}
