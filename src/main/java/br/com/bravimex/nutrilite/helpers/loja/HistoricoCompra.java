/*
 * Holds one past purchase as strings (number, total, date) and its list of item rows. The main
 * constructor copies these from a Purchase and wraps each purchased product in a
 * HistoricoCompraItem.
 */
package br.com.bravimex.nutrilite.helpers.loja;

import br.com.bravimex.nutrilite.core.models.Purchase;
import br.com.bravimex.nutrilite.core.models.PurchasedProduct;

import java.util.ArrayList;
import java.util.List;

public class HistoricoCompra {
    private String numero;
    private String total;
    private String data;

    private List<HistoricoCompraItem> itens;

    /**
     * Items keep the order of purchase.items; a purchase with no items gives an empty list.
     */
    public HistoricoCompra(Purchase purchase) {
        this.numero = purchase.purchaseId;
        this.total = purchase.total;
        this.data = purchase.getDate();
        itens = new ArrayList<HistoricoCompraItem>();

        for (PurchasedProduct item : purchase.items) {
            itens.add(new HistoricoCompraItem(item));
        }
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<HistoricoCompraItem> getItens() {
        return itens;
    }

    public void setItens(List<HistoricoCompraItem> itens) {
        this.itens = itens;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up here.
     */
    public HistoricoCompra(String numero, String total, String data, List<HistoricoCompraItem> itens) {
        this.numero = numero;
        this.total = total;
        this.data = data;
        this.itens = itens;
    }

    /**
     * Starts with an empty item list so getItens is not null.
     */
    public HistoricoCompra() {
        itens = new ArrayList<HistoricoCompraItem>();
    }
}
