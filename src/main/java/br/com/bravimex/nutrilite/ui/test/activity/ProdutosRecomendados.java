/*
 * Shows the products suggested by a test result. onCreate reads a NutritionalTestResult
 * parcelable, then runs suggestedProductsTask. That task shows a non-cancelable progress dialog,
 * queries the local ProductDAO in the background for the result's suggested products, and on the
 * UI thread dismisses the dialog and hands the list to loadHosts. loadHosts binds it through a
 * ProdutoAdapter tied to the cart badge. The result field must be set before the task starts,
 * because doInBackground reads it.
 */
package br.com.bravimex.nutrilite.ui.test.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.daos.ProductDAO;
import br.com.bravimex.nutrilite.core.models.NutritionalTestResult;
import br.com.bravimex.nutrilite.core.modelsdb.Product;
import br.com.bravimex.nutrilite.helpers.loja.Diversos;
import br.com.bravimex.nutrilite.helpers.loja.ProdutoAdapter;
import br.com.bravimex.nutrilite.helpers.viewbadger.BadgeView;
import br.com.bravimex.nutrilite.ui.Nutrilite;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;

import java.util.List;

/**
 * Activity onde se exibe a lista de produtos sugeridos pelo teste nutricional.
 */
public class ProdutosRecomendados extends BaseActivity {

    /**
     * Intent key under which Resultado puts the NutritionalTestResult parcelable.
     */
    public static final String EXTRA_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_produto);
        lista = (ListView) findViewById(R.id.lista);
        // Assigned before loadSuggestedProducts, since the background query reads it.
        this.result = getIntent().getParcelableExtra(EXTRA_RESULT);

        loadSuggestedProducts();

        Diversos.popularIconeCarrinho(this, findViewById(R.id.carrinhoButton));

        if(((Nutrilite) Nutrilite.getAppContext()).isLogged){
            Diversos.configuraRodape(this, 2, findViewById(R.id.footer_shop));

        }else {
            findViewById(R.id.footer_shop).setVisibility(View.GONE);
            RelativeLayout rlUser =  (RelativeLayout)findViewById(R.id.btn_perfil);
            rlUser.setVisibility(View.GONE);
        }
    }

    private NutritionalTestResult result;

    private ListView lista;

    private void loadSuggestedProducts() {
        // An AsyncTask instance can execute only once, so this is called a single time per
        // activity instance; a second call would throw IllegalStateException.
        suggestedProductsTask.execute();
    }

    /**
     * A null list leaves the screen empty; the first non-null list creates the adapter, later ones
     * only refresh the existing adapter.
     */
    private void loadHosts(List<Product> products) {
        if (products != null) {
            if (lista.getAdapter() == null) {
                // Fetches the cart badge again so the adapter receives the same badge view shown
                // on the cart icon.
                BadgeView badge = Diversos.popularIconeCarrinho(this, findViewById(R.id.carrinhoButton));
                ProdutoAdapter adapter = new ProdutoAdapter(this, R.layout.loja_list, products,
                        badge);
                adapter.setBusinessMan(false);
                lista.setAdapter(adapter);
            } else {
                ((ProdutoAdapter) lista.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    private AsyncTask<Void, Void, List<Product>> suggestedProductsTask = new AsyncTask<Void, Void, List<Product>>() {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and non-cancelable, so the user waits until onPostExecute dismisses
            // it.
            progressDialog = ProgressDialog.show(ProdutosRecomendados.this, null,
                    getString(R.string.message_loading), true, false);
        }

        @Override
        protected List<Product> doInBackground(Void... voids) {
            // Opens the DAO just for this lookup and closes it before returning the products to
            // onPostExecute.
            ProductDAO productDAO = new ProductDAO();
            productDAO.open();
            List<Product> products = productDAO.getById(result.getSuggestedProducts());
            productDAO.close();
            return products;
        }

        @Override
        protected void onPostExecute(List<Product> products) {
            super.onPostExecute(products);
            // Dismissed before binding so the dialog is gone whether or not any products came
            // back.
            progressDialog.dismiss();
            loadHosts(products);
        }
    };
}
