/*
 * Holds one shop product as a serializable value built from a Product record, turning its text
 * price, points and stock fields into BigDecimal and Integer. The one-argument constructor always
 * takes the client price. The two-argument one takes the employ price when the flag is true. Both
 * parse the other fields the same way. Quantity can be read but has no setter.
 */
package br.com.bravimex.nutrilite.helpers.loja;

import br.com.bravimex.nutrilite.core.modelsdb.Product;

import java.io.Serializable;
import java.math.BigDecimal;

public class Produto implements Serializable {
	private BigDecimal preco;
	private String id;
	private String nome;
	private String descricao;
	private String imagem;
	private BigDecimal points;
	private Integer mQuantidade;

	public Produto(){

	}

	public Produto(Product product) {

		this.id = String.valueOf(product.getmId());
		this.nome = product.getmName();
		this.descricao = product.getmShortDescription();
		this.imagem = product.getmImage();
		// new BigDecimal(String) throws NumberFormatException on text that is not a decimal
		// number, and Integer.parseInt below needs a whole number. So "12.50" works for the price,
		// but "3.0" would fail for the quantity.
		this.preco = new BigDecimal(product.getmPrice().getmClient());
		this.points = new BigDecimal(product.getPoints());
		this.mQuantidade = Integer.parseInt(product.getQuantity());

	}

	public Produto(Product product, Boolean isBusinessman) {

		this.id = String.valueOf(product.getmId());
		this.nome = product.getmName();
		this.descricao = product.getmShortDescription();
		this.imagem = product.getmImage();
		// Unboxing isBusinessman means a null flag throws before any price is read.
		String price = isBusinessman ? product.getmPrice().getmEmploy() : product.getmPrice().getmClient();
		this.preco = new BigDecimal(price);
		this.points = new BigDecimal(product.getPoints());
		this.mQuantidade = Integer.parseInt(product.getQuantity());

	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNome() {
		return this.nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public BigDecimal getPreco() {
		return this.preco;
	}

	public void setPreco(BigDecimal preco) {
		this.preco = preco;
	}

	public String getDescricao() {
		return this.descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getImagem() {
		return this.imagem;
	}

	public void setImagem(String imagem) {
		this.imagem = imagem;
	}

	public BigDecimal getPoints() {
		return points;
	}

	public void setPoints(BigDecimal points) {
		this.points = points;
	}

	public Integer getQuantidade() {
		return mQuantidade;
	}

}
