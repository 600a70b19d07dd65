/*
 * Fills shop rows from a list of Product records, each with name, description, image and a price
 * chosen by whether the user is flagged as businessman; that case also gets points appended. The
 * flag is read from shared preferences at construction, and setBusinessMan can overwrite it. An
 * add to the cart reads the stored cart object, appends a one-unit item built with the same price
 * choice, sends an analytics event and writes the cart back. It then bumps the shared badge and
 * shows a prompt placed by the row's price. Users who are not logged in see a sign-up view
 * instead.
 */
package br.com.bravimex.nutrilite.helpers.loja;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.modelsdb.Price;
import br.com.bravimex.nutrilite.core.modelsdb.Product;
import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;
import br.com.bravimex.nutrilite.helpers.viewbadger.BadgeView;
import br.com.bravimex.nutrilite.ui.Nutrilite;
import br.com.bravimex.nutrilite.ui.cart.CartActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProdutoAdapter extends BaseAdapter {
	private static final String TAG = "ProdutoAdapter";
	/**
	 * Shared with the caller; each add that is saved increments it by one and shows it if it is
	 * hidden.
	 */
	public BadgeView badge;
	private String contexto = "br.com.bravimex.nutrilite";
	private Context context;
	private Boolean isBusinessman = false;
	private int resource;
	private LayoutInflater inflater;
	/**
	 * Read directly by getCount and getItem, so row positions index this list.
	 */
	public List<Product> lista;
	
	public ProdutoAdapter(Context ctx, int resourceId, List<Product> objects, BadgeView badge) {
		this.resource = resourceId;
		this.inflater = LayoutInflater.from(ctx);
		this.context = ctx;
		this.lista = objects;
		this.badge = badge;
		this.checkBusinessman(ctx);
	}

	public void setBusinessMan(boolean businessMan){
		this.isBusinessman = businessMan;
	}

	private void checkBusinessman(Context ctx){

		try {

			// With no "businessman" key, getString returns the null default, so equalsIgnoreCase
			// throws and the catch logs it. The flag then keeps its current value, which is false
			// on a new adapter. Only the value "1" sets true; any other stored string sets false.
			isBusinessman = ctx.getSharedPreferences("mp", Context.MODE_PRIVATE).getString("businessman", null).equalsIgnoreCase("1")? true: false;

		}catch (Exception e){

			Log.e(TAG, "ProdutoAdapter ");

		}

	}
	
	@Override
	public int getCount() {
		return this.lista.size();
	}

	@Override
	public Product getItem(int i) {
		return this.lista.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the item id.
		return i;
	}

	@Override
	public View getView(int posicao, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so the listeners below are always bound to this
		// position's item.
		View view = inflater.inflate(resource, null);

		final Product item = getItem(posicao);

		Price prices = item.getmPrice();

	     Typeface tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/Lato-Lig.ttf");
	     TextView prodNome = (TextView) view.findViewById(R.id.txtProdNome);
	     prodNome.setText(item.getmShortDescription());
	     prodNome.setTypeface(tf);
	    
	     Typeface lato = Typeface.createFromAsset(this.context.getAssets(), "fonts/Lato-Regular.ttf");
	     TextView prodTitulo = (TextView) view.findViewById(R.id.txtProdTitulo);
	     prodTitulo.setText(item.getmName());
	     prodTitulo.setTypeface(tf);
	     
	     
	     TextView txtLojaDT = (TextView) view.findViewById(R.id.txtLojaDetalhetexto);
	     txtLojaDT.setTypeface(tf);
	     
	     Typeface tfBold = Typeface.createFromAsset(this.context.getAssets(), "fonts/Lato-Bold.ttf");
	     final TextView prodTexto = (TextView) view.findViewById(R.id.txtProdPreco);

		// Same choice as Produto's two-argument constructor, so the price shown matches the price
		// that goes into the cart.
		String price = isBusinessman ? prices.getmEmploy() :
				prices.getmClient();

		// The chosen price text must parse as a double before formatting; if it does not, the
		// exception leaves getView.
		price = Diversos.formataDinheiro(Double.parseDouble(price));

		if (isBusinessman) {

			// Points keep their text with dots turned to commas, so "12.5" shows as "12,5 PONTOS"
			// on a new line under the price.
			price += " \n" + item.getPoints().replace(".", ",") + " PONTOS";

		}

	     prodTexto.setText(price);
	     prodTexto.setTypeface(tfBold);
	     
	     
	     ImageView image = (ImageView)view.findViewById(R.id.imageProdFilho);
	     Picasso.with(this.context).load(item.getmImage()).into(image);
	     
	     final LinearLayout lldetalhe = (LinearLayout) view.findViewById(R.id.lojaDetalheproduto);	    
		 final LinearLayout lldetalhepai = (LinearLayout) view.findViewById(R.id.llLojaDetalhe);	
	     final ImageButton btnDetalhe = (ImageButton) view.findViewById(R.id.lojaDetalhebotao);
	     	     
	     // Expanding shows the description block, hides this button and stacks the row vertically;
	     // tapping the description text undoes all three.
	     btnDetalhe.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
            	 lldetalhe.setVisibility(LinearLayout.VISIBLE);
            	 btnDetalhe.setVisibility(LinearLayout.GONE);
            	 lldetalhepai.setOrientation(LinearLayout.VERTICAL);
             }
         });
	     
	     txtLojaDT.setText(item.getmDescription());
	     
	     txtLojaDT.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
            	 lldetalhe.setVisibility(LinearLayout.GONE);
            	 btnDetalhe.setVisibility(LinearLayout.VISIBLE);
            	 lldetalhepai.setOrientation(LinearLayout.HORIZONTAL);            	 
             }
         });
	 
	  // Rows start collapsed.
	  lldetalhe.setVisibility(LinearLayout.GONE);
	  
	  final View viewCadastrar= view.findViewById(R.id.viewCadastrar);
	 
	    Button btnCadastrar = (Button)view.findViewById(R.id.btnCadastrar);
	    btnCadastrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store.example/IRE/IMCReg.aspx"));
				context.startActivity(browserIntent);
			}
		});
	    
	    final ImageButton btnAC = (ImageButton) view.findViewById(R.id.lojaAdicionarCarrinho);
	    
		btnAC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {

					// Any exception in this block ends the add at that step; the catch only prints
					// and logs it.
					boolean isLogged = ((Nutrilite) Nutrilite.getAppContext()).isLogged;
					
					if(isLogged){
						
					viewCadastrar.setVisibility(View.GONE);
					// The cart is a stored object under the key "Carrinho". It is read here,
					// changed in memory and written back below, so the stored copy changes only if
					// that write succeeds.
					Carrinho carrinho = (Carrinho)InternalStorage.readObject(context, "Carrinho");

					// Each tap passes one unit of this product to Carrinho.adicionarItem, priced
					// by the flag as it stands now.
					Produto prod = new Produto(item, isBusinessman);
					carrinho.adicionarItem(new ItemCarrinho(prod, Integer.valueOf(1)));
					
					// The context must be an Activity whose application is Nutrilite; otherwise
					// the casts throw into the outer catch.
					Tracker t = ((Nutrilite) ((Activity) context).getApplication()).getTracker();
					t.send(new HitBuilders.EventBuilder().setCategory("CARRINHO").setAction("PRODUTO-ADICIONADO").setLabel(prod.getNome()).build());
					
		    		// A failed write is logged, and then nothing is counted or shown.
		    		try {
		    			InternalStorage.writeObject(context, "Carrinho", carrinho);
		        	}
		        	catch (Exception e) {
		        		Log.e("Carrinho", e.toString());
		        		return;
		        	}
		        	
		        	badge.increment(1);
		        	if(!badge.isShown()){
		        		badge.show();       		
		        	}
		        	   	           
		              LayoutInflater li = LayoutInflater.from(context);
		              View promptsView = li.inflate(R.layout.prompt_lojaadicionar, null);
		              final Dialog dialog = new Dialog(ProdutoAdapter.this.context);
		              
		              final Window win = dialog.getWindow();
		              // requestFeature has to run before setContentView, and the order below keeps
		              // that.
		              win.requestFeature(Window.FEATURE_NO_TITLE);
		              
		          
		              
		              WindowManager.LayoutParams wmlp = win.getAttributes();
		              
		              // Show the prompt at the top, aligned with the product's price
		              wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		              // getRelativeTop gives the price text's top offset, summed up through its
		              // ancestors to the root view.
		              wmlp.y = getRelativeTop(prodTexto);

		              wmlp.alpha = 0.9f;
		              
		              dialog.setContentView(promptsView);
		              
		              Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Lig.ttf");
		              TextView txtAC = (TextView) promptsView.findViewById(R.id.txtlojaAdicionadoCar);
		              txtAC.setTypeface(tf);
		                
		                ImageButton bte = (ImageButton) promptsView.findViewById(R.id.btnContinharComprando);
		                bte.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View view) {           
		                        dialog.dismiss();
		                    }
		                });
		                
		                ImageButton bte1 = (ImageButton) promptsView.findViewById(R.id.btnFinalizarCompra);
		                bte1.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View view) {
		                        Intent it = new Intent(context, CartActivity.class);
		                        context.startActivity(it);
		                        dialog.dismiss();
		                        
		                    }
		                });
		                
		                dialog.show();
		                
				}else{
					viewCadastrar.setVisibility(View.VISIBLE);
				}
				}catch (Exception e) {
	                e.printStackTrace();
	                Log.e("Error", e.toString());
	            }
			}
		});
	   
	    // Only a non-null quantity other than the exact text "0" shows the add button. So "5"
	    // shows it, while null or "0" hides it.
	    if(item.getQuantity() != null && !item.getQuantity().equals("0")){
	    	btnAC.setVisibility(View.VISIBLE);
	    }else{
	    	btnAC.setVisibility(View.GONE);
	    }
	    
		return view;
	}
	
	/**
	 * Adds up getLeft from the view and each ancestor until the parent is the root view, giving
	 * the left offset within that root.
	 */
	private int getRelativeLeft(View myView) {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getLeft();
	    else
	        return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	/**
	 * Same walk for the top. A view at top 10, inside a parent at top 40 whose parent is the root,
	 * returns 50. Every parent on the way must be a View, or the cast throws.
	 */
	private int getRelativeTop(View myView) {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getTop();
	    else
	        return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
}
