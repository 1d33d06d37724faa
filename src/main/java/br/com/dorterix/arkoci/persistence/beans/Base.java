/*
 * Holds one product of an inventory's base as the server sends it. Jackson maps the snake_case
 * keys named in the @JsonProperty annotations, such as cod_barra or valor_custo, onto the fields.
 * The cost is a double taken straight from the JSON number. The inventory id has only a getter, so
 * among the shown code only Jackson's field access sets it.
 */
package br.com.dorterix.arkoci.persistence.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Product of the inventory's base, answered by the "base" call and kept in the local base table.
 */
public class Base extends AbstractBean {

    /**
     * There is no setter, so a Base built by hand keeps 0 here.
     */
    @JsonProperty("inventario_id")
    private int inventario;
    @JsonProperty("cod_barra")
    private String codigoBarra;
    @JsonProperty("cod_interno")
    private String codigoInterno;
    @JsonProperty("valor_custo")
    private double valorCusto;
    @JsonProperty("descricao_item")
    private String descricaoItem;
    /**
     * Local count filled by BaseDAO.getRankedItems; not part of the JSON.
     */
    private int quantidade;

    public int getInventario() {
        return inventario;
    }

    public String getCodigoBarra() {
        return codigoBarra;
    }

    public void setCodigoBarra(String codigoBarra) {
        this.codigoBarra = codigoBarra;
    }

    public String getCodigoInterno() {
        return codigoInterno;
    }

    public void setCodigoInterno(String codigoInterno) {
        this.codigoInterno = codigoInterno;
    }

    public double getValorCusto() {
        return valorCusto;
    }

    public void setValorCusto(double valorCusto) {
        this.valorCusto = valorCusto;
    }

    public String getDescricaoItem() {
        return descricaoItem;
    }

    public void setDescricaoItem(String descricaoItem) {
        this.descricaoItem = descricaoItem;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }
}
