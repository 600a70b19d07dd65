/*
 * A cart entry pairing a product with a quantity. It is serializable so it can be stored inside
 * Carrinho, and equality depends only on the product id.
 */
package br.com.bravimex.nutrilite.helpers.loja;

import java.io.Serializable;

public class ItemCarrinho implements Serializable
{

    /**
     * Two entries are equal when their product ids are equal or both null, whatever their
     * quantities; both products must be non-null. hashCode uses the same id, or 0 when it is null.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof ItemCarrinho)) return false;

        ItemCarrinho that = (ItemCarrinho) o;

        if (getProduto().getId() != null ? !getProduto().getId().equals(that.getProduto().getId()) : that.getProduto().getId() != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return getProduto().getId() != null ? getProduto().getId().hashCode() : 0;
    }

    private Produto produto;
    private Integer quantidade;

    public ItemCarrinho() {}

    public ItemCarrinho(Produto produto, Integer quantidade)
    {
        this.produto = produto;
        this.quantidade = quantidade;
    }

    public Integer getQuantidade()
    {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public Produto getProduto() {
        return produto;
    }

    public void setProduto(Produto prod) {
        this.produto = prod;
    }

}
