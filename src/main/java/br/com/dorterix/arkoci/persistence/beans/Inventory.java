/*
 * Holds an inventory's settings as received from JSON, where each optional capture field is
 * switched on by the text "SIM". The is...On methods turn those texts into booleans with a
 * null-safe comparison, so an absent or differently written value counts as off. toString gives a
 * readable summary, not JSON.
 */
package br.com.dorterix.arkoci.persistence.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("ALL")
public class Inventory extends AbstractBean {

    /**
     * The int inventory key; numero holds the separate "numero_inventario" text.
     */
    @JsonProperty("inventario_id")
    private int inventario;
    @JsonProperty("tipo_inventario")
    private String tipoInventario;
    /**
     * A "SIM"/other flag kept as text, not a date, unlike the Date of the same name in BaseApp.
     */
    private String validade;
    @JsonProperty("validade_por_meses")
    private String validadeMeses;
    private String fabricacao;
    private String lote;
    @JsonProperty("itens_embalagem")
    private String itensEmbalagem;
    private String fornecedor;
    @JsonProperty("inventario_status")
    private String status;
    @JsonProperty("numero_inventario")
    private String numero;
    private String descricao;

    public int getInventario() {
        return inventario;
    }

    public void setInventario(int inventario) {
        this.inventario = inventario;
    }

    public String getTipoInventario() {
        return tipoInventario;
    }

    public void setTipoInventario(String tipoInventario) {
        this.tipoInventario = tipoInventario;
    }

    public String getValidade() {
        return validade;
    }

    public void setValidade(String validade) {
        this.validade = validade;
    }

    public String getFabricacao() {
        return fabricacao;
    }

    public void setFabricacao(String fabricacao) {
        this.fabricacao = fabricacao;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public String getItensEmbalagem() {
        return itensEmbalagem;
    }

    public void setItensEmbalagem(String itensEmbalagem) {
        this.itensEmbalagem = itensEmbalagem;
    }

    private String getValidadeMeses() {
        return validadeMeses;
    }

    public void setValidadeMeses(String validadeMeses) {
        this.validadeMeses = validadeMeses;
    }

    public String getFornecedor() {
        return fornecedor;
    }

    public void setFornecedor(String fornecedor) {
        this.fornecedor = fornecedor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Constant-first equals returns false for null, so a missing key counts as off; the match is
     * case-sensitive, so "sim" is also off.
     */
    public boolean isDescricaoOn() {
        return "SIM".equals(getDescricao());
    }

    public boolean isValidadeOn() {
        return "SIM".equals(getValidade());
    }

    public boolean isValidadeMesesOn() {
        return "SIM".equals(getValidadeMeses());
    }

    public boolean isFabricacaoOn() {
        return "SIM".equals(getFabricacao());
    }

    public boolean isLoteOn() {
        return "SIM".equals(getLote());
    }

    /**
     * Reads itensEmbalagem; there is no separate quantity field.
     */
    public boolean isQuantidadeOn() {
        return "SIM".equals(getItensEmbalagem());
    }

    @Override
    public String toString() {
        // Uses key=value pairs with single-quoted text, so the result cannot be parsed as JSON;
        // null fields print as null and base-class fields are omitted.
        return  "{" +
                "inventario=" + inventario +
                ", tipoInventario='" + tipoInventario + '\'' +
                ", validade='" + validade + '\'' +
                ", validadeMeses='" + validadeMeses + '\'' +
                ", fabricacao='" + fabricacao + '\'' +
                ", lote='" + lote + '\'' +
                ", itensEmbalagem='" + itensEmbalagem + '\'' +
                ", fornecedor='" + fornecedor + '\'' +
                ", status='" + status + '\'' +
                ", numero='" + numero + '\'' +
                ", descricao='" + descricao + '\'' +
                '}';
    }
}
