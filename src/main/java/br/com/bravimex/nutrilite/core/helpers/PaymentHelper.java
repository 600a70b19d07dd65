/*
 * Keeps a single payment record serialized in internal storage under the key "Payment". getPayment
 * loads it, or creates and writes an empty one when nothing usable is read. Callers change its
 * fields and then persist them with savePayment.
 */
package br.com.bravimex.nutrilite.core.helpers;

import android.content.Context;

import br.com.bravimex.nutrilite.helpers.calculos.InternalStorage;

import java.io.IOException;
import java.io.Serializable;

public class PaymentHelper implements Serializable {

    public String purchaseId;
    public String antiFraudDecision;
    public Boolean success;
    public String braspagTransactionId;
    private String braspagRequestId;

    public String getBraspagRequestId() {
        return braspagRequestId;
    }

    public void setBraspagRequestId(String braspagRequestId) {
        this.braspagRequestId = braspagRequestId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public static PaymentHelper getPayment(Context ct) {
        PaymentHelper paymentHelper = null;
        try {
            paymentHelper = (PaymentHelper) InternalStorage.readObject(ct, "Payment");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached with null after either caught exception or a null read, so a blank record is
        // created and written over the stored one.
        if(paymentHelper == null) {
            paymentHelper = newPayment(ct);
        }
        return paymentHelper;
    }

    private static PaymentHelper newPayment(Context ct) {
        PaymentHelper paymentHelper =  new PaymentHelper();
        savePayment(ct, paymentHelper);
        return paymentHelper;
    }

    /**
     * Write failures are only printed, so callers cannot tell whether the record reached storage.
     */
    public static void savePayment(Context ct, PaymentHelper paymentHelper) {
        try {
            InternalStorage.writeObject(ct, "Payment", paymentHelper );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
