/*
 * Shows every product from the local database in the shop list. The cart icon badge is built first
 * and handed to the list adapter, then the footer is set up.
 */
package br.com.bravimex.nutrilite.ui.shop;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.daos.ProductDAO;
import br.com.bravimex.nutrilite.core.modelsdb.Product;
import br.com.bravimex.nutrilite.helpers.loja.Diversos;
import br.com.bravimex.nutrilite.helpers.loja.ProdutoAdapter;
import br.com.bravimex.nutrilite.helpers.viewbadger.BadgeView;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;

import butterknife.InjectView;

import java.util.List;

public class ShopActivity extends BaseActivity {
    @InjectView(R.id.lojaLista) ListView vList;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // The badge is created before the adapter because the adapter is given it.
        BadgeView cartBadge = Diversos.popularIconeCarrinho(this,findViewById(R.id.carrinhoButton));

        ProductDAO daoProduct = new ProductDAO();
        // The DAO is opened before the query and closed once the list has been read.
        daoProduct.open();
        List<Product> products = daoProduct.getAllProducts();
        // Logs the whole product list at debug level.
        Log.d("DEBUG", products.toString());
        daoProduct.close();

        vList.setAdapter(new ProdutoAdapter(this, R.layout.loja_list, products,cartBadge));
        Diversos.configuraRodape(this,1,findViewById(R.id.footer_shop));
    }
}
