/*
 * Flattens one PurchasedProduct into four read-only texts, copied once at construction, so later
 * reassignments of the source's fields do not reach this item.
 */
package br.com.bravimex.nutrilite.helpers.loja;

import br.com.bravimex.nutrilite.core.models.PurchasedProduct;

/**
 * One product line of a past purchase. Values are kept as the text the server sent; points may be
 * null.
 */
public class HistoricoCompraItem {

    private String produto;
    private String qtde;
    private String preco;
    private String pontos;

    /**
     * A null item throws NullPointerException.
     */
    public HistoricoCompraItem(PurchasedProduct item) {
        this.produto = item.name;
        this.qtde = item.quantity;
        this.preco = item.price;
        this.pontos = item.points;
    }

    public String getProduto() {
        return produto;
    }

    public String getQtde() {
        return qtde;
    }

    public String getPreco() {
        return preco;
    }

    public String getPontos() {
        return pontos;
    }
}
