/*
 * Keeps a serializable shopping cart as a list of items plus cached totals. adicionarItem merges
 * items by product id; totalPedido recomputes price and points and caches both in the public
 * fields; getTotalPoints formats the cached points, so it depends on totalPedido having run first.
 */
package br.com.bravimex.nutrilite.helpers.loja;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Carrinho implements Serializable {

    private List<ItemCarrinho> itens = new ArrayList<ItemCarrinho>();
    public BigDecimal frete;
    public BigDecimal totalPrice;
    public BigDecimal totalPoints;

    public List<ItemCarrinho> getItens() {
        return itens;
    }

    public void setItens(List<ItemCarrinho> itens) {
        this.itens = itens;
    }

    /**
     * Counts entries, not units, so one item with quantity 3 gives 1.
     */
    public Integer contaItens() {
        Integer qtde = 0;

        for (ItemCarrinho item : this.itens){
            qtde++;
        }

        return qtde;
    }

    /**
     * Sums quantity times price and quantity times points for every item; for example 3 at 10.50
     * plus 1 at 4.00 gives 35.50.
     */
    public BigDecimal totalPedido() {

        BigDecimal total = new BigDecimal(0);
        BigDecimal points = new BigDecimal(0);

        for (ItemCarrinho item : this.itens) {
            BigDecimal quantity = new BigDecimal(item.getQuantidade());
            BigDecimal value = quantity.multiply(item.getProduto().getPreco());
            total = total.add(value);

            value = quantity.multiply(item.getProduto().getPoints());
            points = points.add(value);
        }

        totalPoints = points;
        totalPrice = total;

        return total;
    }

    public BigDecimal totalPedidoFrete() {
        return totalPedido().add(frete);
    }

    /**
     * A match by product id gains exactly one unit, whatever quantity novo carries; with no match,
     * novo itself is appended.
     */
    public void adicionarItem(ItemCarrinho novo) {

        Boolean achou = false;

        for (ItemCarrinho item : this.itens) {

            if (novo.equals(item)){
                Integer q = item.getQuantidade();
                q++;
                item.setQuantidade(q);
                achou = true;
                break;
            }

        }

        if (!achou){
            itens.add(novo);
        }

    }

    /**
     * Rounds half up to two places and writes that back into totalPoints, then swaps the point for
     * a comma, so 12.345 becomes "12,35".
     */
    public String getTotalPoints(){
        int decimalPlaces = 2;
        int roundingMode = BigDecimal.ROUND_HALF_UP;
        totalPoints = totalPoints.setScale(decimalPlaces, roundingMode);
        return totalPoints.toPlainString().replace(".", ",");
    }

}
