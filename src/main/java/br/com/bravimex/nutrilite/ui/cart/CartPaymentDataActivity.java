/*
 * Collects the card and holder data for the current cart and runs the payment in three chained
 * steps: PaymentBraspagServer authorizes, its capture follows, and only after a successful capture
 * does PaymentServer record the purchase in the store. The cart comes from InternalStorage, and
 * the buyer's identity and address come from the "mp" preferences filled by earlier screens. The
 * total is computed the same way for the screen and for the charge. toastload is shown from the
 * click until the branch that ends the flow, success or failure, cancels it.
 */
package br.com.bravimex.nutrilite.ui.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.core.helpers.PaymentHelper;
import br.com.bravimex.nutrilite.core.server.PaymentBraspagServer;
import br.com.bravimex.nutrilite.core.server.PaymentServer;
import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;
import br.com.bravimex.nutrilite.helpers.loja.Carrinho;
import br.com.bravimex.nutrilite.helpers.loja.Diversos;
import br.com.bravimex.nutrilite.ui.Nutrilite;
import br.com.bravimex.nutrilite.ui.common.BaseActivity;
import br.com.bravimex.nutrilite.ui.shop.ShopActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.UUID;

/**
 * Last cart step. Takes the card data, has the gateway authorize and capture the order total
 * (cart plus freight), then records the purchase in the store and empties the cart.
 */
public class CartPaymentDataActivity extends BaseActivity {

    /**
     * The gateway's payment method code, the spinner position of the installments (0 is one
     * payment) and the brand's name, as CartPaymentActivity sends them.
     */
    Integer mCard;
    /**
     * A position, not a count: pagar sends mParcelas + 1, so position 2 means 3 payments.
     */
    Integer mParcelas;
    String mBandeira;

    EditText edtNumero, edtNome, edtMes, edtAno, edtCodigo, edtCpf;

    /**
     * Read once in onCreate and used by pagar; stays null if the read failed.
     */
    Carrinho carrinho;
    /**
     * The freight as the text stored under "frete", e.g. "15.00"; it is parsed as a Double for
     * display and as a BigDecimal for the charge.
     */
    String totalFrete;

    private SharedPreferences sp;

    private PaymentHelper mPaymentHelper;
    private PaymentServer mPaymentServer;
    private PaymentBraspagServer mBraspagServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_payment_data);

        // The "mp" preferences hold the freight, the user's session and the delivery data that
        // earlier screens saved; each value read from them has an empty or zero default.
        sp = getSharedPreferences("mp", MODE_PRIVATE);

        // With no "PARCELAS" extra, the order is a single payment.
        mCard = getIntent().getIntExtra("CARTAO", 500);
        mParcelas = getIntent().getIntExtra("PARCELAS", 0);
        mBandeira = getIntent().getStringExtra("BANDEIRA");

        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/Lato-Regular.ttf");

        edtNumero = (EditText) findViewById(R.id.edtCartaoNumero);
        edtNome = (EditText) findViewById(R.id.edtCartaoNome);
        edtMes = (EditText) findViewById(R.id.edtCartaoMes);
        edtAno = (EditText) findViewById(R.id.edtCartaoAno);
        edtCodigo = (EditText) findViewById(R.id.edtCartaoCodigo);
        edtCpf = (EditText) findViewById(R.id.edtCartaoCpf);

        TextView txtValTotal = (TextView) findViewById(R.id.txtValTotalPedido);
        txtValTotal.setTypeface(tf);

        TextView valTotal = (TextView) findViewById(R.id.txtValTotalPedidoValue);

        try {
            carrinho = (Carrinho) InternalStorage.readObject(this,
                    "Carrinho");
            // Called before totalPrice is read, because both the shown total and the charged total
            // use that field.
            carrinho.totalPedido();

            // The same total as the previous screen: the cart plus the "frete" string of "mp".
            totalFrete = sp.getString("frete", "0");
            // Display only: pagar computes the charge again with BigDecimal from the same two
            // values, so both agree, e.g. 99.90 + "10.00" shows 109.90.
            Double total = carrinho.totalPrice.doubleValue() + new Double(totalFrete);
            valTotal.setText(Diversos.formataDinheiro(total));

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        ImageButton btn = (ImageButton) findViewById(R.id.btnPagar);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagar();
            }
        });

                /* carrinho */

        Diversos.popularIconeCarrinho(this,
                findViewById(R.id.carrinhoButton));

                /* rodape */
        Diversos.configuraRodape(this, 3, findViewById(R.id.footer_shop));

    }

    // ----------------------------------------------------Metodos de acoes----------------------------------------------------------------------------------

    /**
     * An empty field stops here with the forms' message and nothing is sent.
     */
    public void pagar() {
        String numero = edtNumero.getText().toString();
        String nome = edtNome.getText().toString();
        String mes = edtMes.getText().toString();
        String ano = edtAno.getText().toString();
        String codigo = edtCodigo.getText().toString();
        String cpf = edtCpf.getText().toString();

        // Only emptiness is checked; the card number, the dates and the CPF go to the gateway as
        // typed.
        if (numero.equals("") || nome.equals("") || mes.equals("") || ano.equals("")
                || codigo.equals("") || cpf.equals("")) {
            Toast toast = Toast.makeText(CartPaymentDataActivity.this, "Preencha todas as informações.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        toastload.show();

        // The helper holds this attempt's request id and, after recording, the purchase id that
        // savePayment stores.
        mPaymentHelper = PaymentHelper.getPayment(this);

        // A new id for each attempt; the gateway uses it as both request and order id.
        String requestId = UUID.randomUUID().toString();
        // The same id goes to the helper and to the gateway server, which ties the saved payment
        // to this attempt.
        mPaymentHelper.setBraspagRequestId(requestId);

        // The charged total, e.g. cart 240.00 + "15.00" = 255.00, sent to the gateway in cents
        // (25500).
        BigDecimal total = carrinho.totalPrice.add(new BigDecimal(totalFrete));
        String numberOfPayments = String.valueOf(mParcelas + 1);

        mPaymentServer = new PaymentServer();
        mPaymentServer.setUserId(sp.getString("user_id", ""));
        mPaymentServer.setToken(sp.getString("token", ""));
        // The same list goes to both servers, so the store records exactly the lines the gateway
        // was sent.
        mPaymentServer.setItems(carrinho.getItens());
        mPaymentServer.setTotal(total.toPlainString());
        mPaymentServer.setFreight(totalFrete);
        // "address" and "city_id" are what CartAddressActivity stored for this order.
        mPaymentServer.setAddress(sp.getString("address", ""));
        mPaymentServer.setCityId(sp.getString("city_id", ""));
        // state and postal are read again below for the gateway, so both requests carry the same
        // address.
        mPaymentServer.setState(sp.getString("state", ""));
        mPaymentServer.setPostal(sp.getString("postal", ""));
        mPaymentServer.setCardBrand(mBandeira);
        mPaymentServer.setInstallments(numberOfPayments);

        mBraspagServer = new PaymentBraspagServer();
        // paymentUpdater lets the gateway server set the transaction id and capture answer on
        // mPaymentServer before registrarCompra starts it.
        mBraspagServer.mPaymentHelper = mPaymentHelper;
        mBraspagServer.paymentUpdater = mPaymentServer;
        mBraspagServer.requestId = requestId;
        // mCard is the gateway's method code, while credCardName and the store's card_brand get
        // the brand's name.
        mBraspagServer.credCard = String.valueOf(mCard);
        mBraspagServer.credCardName = mBandeira;
        mBraspagServer.credCardNumber = numero;
        mBraspagServer.credCardHolderName = nome;
        mBraspagServer.credCardSecurityCode = codigo;
        mBraspagServer.credCardExpirationDateMonth = mes;
        mBraspagServer.credCardExpirationDateYear = ano;
        // Month and year are sent both separately and joined, e.g. "05" and "27" also as "05/27".
        mBraspagServer.credCardExpirationDate = mes + "/" + ano;
        mBraspagServer.cpf = cpf;
        mBraspagServer.amount = String.valueOf(total.multiply(new BigDecimal(100)).intValue());
        mBraspagServer.numberOfPayments = numberOfPayments;
        mBraspagServer.items = carrinho.getItens();

        // The client fields come from the profile in "mp"; a missing key is sent as an empty
        // string.
        mBraspagServer.clientID = sp.getString("user_id", "");
        mBraspagServer.clientFirstName = sp.getString("name", "");
        mBraspagServer.clientLastName = sp.getString("last_name", "");
        // With no stored last name this ends in a space: a first name alone gives that name
        // followed by a space.
        mBraspagServer.clientName = sp.getString("name", "") + " " + sp.getString("last_name", "");
        mBraspagServer.clientEmail = sp.getString("email", "");
        mBraspagServer.street = sp.getString("street", "");
        mBraspagServer.streetComplement = sp.getString("complement", "");
        mBraspagServer.city = sp.getString("city", "");
        mBraspagServer.state = sp.getString("state", "");
        mBraspagServer.zipCode = sp.getString("postal", "");
        mBraspagServer.phoneNumber = sp.getString("phone", "");

        // A failure inside the gateway call comes on its thread. A capture that fails records
        // nothing either.
        final Runnable naoAutorizado = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pagamentoNaoAutorizado();
                    }
                });
            }
        };
        // naoAutorizado is the error path of both the authorization and the capture, so any
        // gateway failure shows the same message. start's success only means the authorization
        // passed; nothing is recorded until startCaptureCredit succeeds too.
        mBraspagServer.start(new Runnable() {
            @Override
            public void run() {
                // Authorized: the capture answers on the gateway's thread, so the recording goes
                // back to the UI thread.
                mBraspagServer.startCaptureCredit(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Recording starts only after the capture, so a purchase is never
                                // recorded in the store for an order that was not captured.
                                registrarCompra();
                            }
                        });
                    }
                }, naoAutorizado);
            }
        }, naoAutorizado);
    }

    /**
     * Declined: nothing is recorded and the cart stays.
     */
    private void pagamentoNaoAutorizado() {
        // Cancelled first, so the progress toast does not sit over the dialog.
        toastload.cancel();
        new AlertDialog.Builder(CartPaymentDataActivity.this)
                .setTitle("Atenção!")
                .setMessage("O pagamento não foi autorizado.")
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Records the captured purchase. A store error shows the Server's "Erro" dialog.
     */
    private void registrarCompra() {
        mPaymentServer.start(new Runnable() {
            @Override
            public void run() {
                // Null when the answer lacked "purchase_id"; it is then saved as null and shown as
                // "null" in the dialog.
                String purchaseId = mPaymentServer.purchaseId;

                mPaymentHelper.setPurchaseId(purchaseId);
                // Saved before the cart is emptied, so the payment record is written even if a
                // later step throws.
                PaymentHelper.savePayment(CartPaymentDataActivity.this, mPaymentHelper);

                // The cart is replaced by an empty Carrinho only after the store answered, so a
                // failed recording leaves the cart as it was.
                Diversos.atualizaCarrinho(CartPaymentDataActivity.this, new Carrinho());

                ((Nutrilite) getApplication()).sendPurchaseLocation(purchaseId);

                toastload.cancel();

                new AlertDialog.Builder(CartPaymentDataActivity.this)
                        .setTitle("Sucesso!")
                        .setMessage("Compra realizada com sucesso.\nPEDIDO N.: " + purchaseId)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Back to the shop, closing the cart steps above it.
                                Intent it = new Intent(getBaseContext(), ShopActivity.class);
                                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(it);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            }
        }, new Runnable() {
            @Override
            public void run() {
                toastload.cancel();
            }
        });
    }
}
