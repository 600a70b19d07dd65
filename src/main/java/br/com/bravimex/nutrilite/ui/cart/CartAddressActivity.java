/*
 * Second checkout step. It shows the delivery address saved in the 'mp' preferences, offers city
 * suggestions fetched for the saved state, and asks DeliveryServer for the shipping charge so it
 * can show the order, shipping and total values. When the user continues, street and complement
 * are joined, the typed city is matched to an id from the fetched list, both values are written to
 * two preference stores, and CartPaymentActivity starts. Both server requests are asynchronous, so
 * cityArrayList and the value labels stay unset until their callbacks run.
 */
package br.com.bravimex.nutrilite.ui.cart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.models.City;
import br.com.bravimex.nutrilite.core.server.CityServer;
import br.com.bravimex.nutrilite.core.server.DeliveryServer;
import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;
import br.com.bravimex.nutrilite.helpers.loja.Carrinho;
import br.com.bravimex.nutrilite.helpers.loja.Diversos;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;

import butterknife.InjectView;
import butterknife.OnClick;

import java.io.IOException;
import java.util.ArrayList;

public class CartAddressActivity extends BaseActivity {

    @InjectView(R.id.txtEndCidade)
    AutoCompleteTextView vCity;

    @InjectView(R.id.txtEndRua)
    TextView vStreet;

    @InjectView(R.id.txtEndBairro)
    TextView vComplement;

    @InjectView(R.id.txtEndUF)
    TextView vUF;

    @InjectView(R.id.txtEndCep)
    TextView vCEP;

    @InjectView(R.id.txtEndereco)
    TextView vEndereco;

    @InjectView(R.id.btn_access)
    ImageButton vAcess;

    @InjectView(R.id.txtValPedido)
    TextView vValPedido;

    @InjectView(R.id.txtValPedidoValue)
    TextView vValPedidoValue;

    @InjectView(R.id.txtValFrete)
    TextView vValFrete;

    @InjectView(R.id.txtValFreteValue)
    TextView vValFreteValue;

    @InjectView(R.id.txtValTotalPedido)
    TextView vValTotalPedido;

    @InjectView(R.id.txtValTotalPedidoValue)
    TextView vValTotalPedidoValue;

    /**
     * Filled by the CityServer callback and null until then, which actionNextStep checks for.
     */
    public ArrayList<City> cityArrayList;
    public String[] cities;

    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart_address);

        // Opened first because customizeUI and every populate call read from sp.
        sp = getSharedPreferences("mp", MODE_PRIVATE);

        customizeUI();

        // The address fields are filled at once from preferences, while cities and prices arrive
        // later through server callbacks.
        populateAddress();
        populateCities();
        populateValues();

        Diversos.popularIconeCarrinho(this, findViewById(R.id.carrinhoButton));

        // ------------------------------------------------Rodape----------------------------------------------------------------------------------------------

        Diversos.configuraRodape(this, 3, findViewById(R.id.footer_shop));
    }

    private void customizeUI() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        vValPedido.setTypeface(tf);
        vValFrete.setTypeface(tf);
        vValTotalPedido.setTypeface(tf);

        vStreet.setTypeface(tf);
        vComplement.setTypeface(tf);
        vCity.setTypeface(tf);
        vUF.setTypeface(tf);
        vCEP.setTypeface(tf);

        // Only 'businessman' "1" in 'mp' counts. Anyone else, also with no entry, gets a phone
        // instruction instead and loses the button that opens the sales site.
        Boolean isBusinessman = "1".equalsIgnoreCase(sp.getString("businessman", null));

        if (!isBusinessman) {
            vEndereco.setText("Para altera\u00e7\u00e3o do Endere\u00e7o de Entrega ligue para a Exemplar atrav\u00e9s do n\u00famero 0800 00 00 000");
            vAcess.setVisibility(View.GONE);
        }
    }

    // ----------------------------------------------------Metodos genericos----------------------------------------------------------------------------------

    private void populateAddress() {
        // A missing key gives null, which setText shows as an empty field.
        vStreet.setText(sp.getString("street", null));
        vComplement.setText(sp.getString("complement", null));
        vCity.setText(sp.getString("city", null));
        vUF.setText(sp.getString("state", null));
        vCEP.setText(sp.getString("postal", null));
    }

    private void populateValues(){
        try {

            final Carrinho carrinho = (Carrinho) InternalStorage.readObject(this, "Carrinho");
            carrinho.totalPedido();

            DeliveryServer serverDeliveryServer = new DeliveryServer();

            // Sends the stored user id, or "" when none is stored, and the cart's totalPrice as
            // text.
            serverDeliveryServer.setUserId(sp.getString("user_id", ""));
            serverDeliveryServer.setTotalShop(carrinho.totalPrice.toString());

            serverDeliveryServer.start(new Runnable() {
                @Override
                public void run() {
                    // Both callbacks cancel toastload, so the loading notice closes on either
                    // outcome that start reports.
                    toastload.cancel();

                    // The charge is read back from preferences and defaults to "0". For example, a
                    // cart of 100.5 with a frete of "15" shows 100.5, 15 and 115.5, each formatted
                    // by formataDinheiro.
                    String totalFrete = sp.getString("frete", "0");

                    vValPedidoValue.setText(Diversos.formataDinheiro(Double.valueOf(carrinho.totalPrice.doubleValue())));
                    vValFreteValue.setText(Diversos.formataDinheiro(new Double(totalFrete)));
                    vValTotalPedidoValue.setText(Diversos.formataDinheiro(Double.valueOf(carrinho.totalPrice.doubleValue() + new Double(totalFrete).doubleValue())));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    toastload.cancel();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void populateCities() {
        final CityServer serverCities = new CityServer();

        // Cities are requested for the saved state, or for "" when no state is stored.
        serverCities.state = sp.getString("state", "");

        serverCities.start(new Runnable() {
            @Override
            public void run() {
                // Keeps both the City objects, which are needed later to look up an id, and the
                // plain names, which the suggestion adapter shows.
                cityArrayList = serverCities.cityArrayList;

                cities = serverCities.cities;

                ArrayAdapter<String> adp = new ArrayAdapter<String>(CartAddressActivity.this,
                        android.R.layout.simple_list_item_1, cities);
                vCity.setAdapter(adp);
            }
        }, null);
    }

    // ----------------------------------------------------Metodos de acoes----------------------------------------------------------------------------------
    @OnClick(R.id.btn_next)
    public void actionNextStep(View v) {
        Intent it = new Intent(getBaseContext(), CartPaymentActivity.class);

        // Street and complement are joined with no separator, so "Rua A" and "Centro" give "Rua
        // ACentro".
        String address = vStreet.getText().toString() + vComplement.getText().toString();

        String city_id = null;

        // The match ignores case on the typed text. If several cities share the name the last one
        // wins; if none match, or the list has not arrived yet, city_id stays null.
        if (cityArrayList != null) {
            for (City city : cityArrayList) {
                if (city.name.equalsIgnoreCase(vCity.getText().toString())) {
                    city_id = city.id;
                }
            }
        }

        // The same pair goes to 'mp' and to the store returned by BaseActivity's
        // getSharedPreferences(), so code reading either one finds it. commit writes
        // synchronously, before the next screen starts.
        saveToAppSharedPreferences(address, city_id);
        saveToPackageSharedPreferences(address, city_id);

        startActivity(it);
    }

    private void saveToAppSharedPreferences(String address, String city_id) {
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("address", address);
        // A null city_id passed to putString removes the key rather than keeping an old id.
        editor.putString("city_id", city_id);

        editor.commit();
    }

    private void saveToPackageSharedPreferences(String address, String city_id) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        editor.putString("address", address);
        editor.putString("city_id", city_id);

        editor.commit();
    }

    @OnClick(R.id.btn_access)
    public void actionAccessSite(View view) {
        // Opens the sales site login page in an external browser; customizeUI hides this button
        // for users who are not businessman.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendas.example/AccessControl/Login.aspx"));
        startActivity(browserIntent);
    }
}
