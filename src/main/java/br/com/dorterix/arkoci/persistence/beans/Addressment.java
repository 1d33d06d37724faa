/*
 * Holds one addressing entry read from JSON, plus an internal status that Jackson never touches
 * and a yes/no exception flag kept as text. Callers read the flag through isExcecao, and toString
 * gives a readable summary rather than JSON.
 */
package br.com.dorterix.arkoci.persistence.beans;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Addressment extends AbstractBean {

    /**
     * Bound from the key "enderamento_id" exactly as spelled here.
     */
    @JsonProperty("enderamento_id")
    private int enderecamento;
    @JsonProperty("inventario_id")
    private int inventario;
    private String status;
    private String descricao;
    private boolean alterado;
    @JsonProperty("descricao_proprietario")
    private String descricaoProprietario;
    private String excecao;
    /**
     * Ignored by Jackson in both directions, so it exists only in memory, and toString also leaves
     * it out.
     */
    @JsonIgnore
    private String statusInterno;

    public boolean isAlterado() {
        return alterado;
    }

    public String getStatusInterno() {
        return statusInterno;
    }

    public void setStatusInterno(String statusInterno) {
        this.statusInterno = statusInterno;
    }

    public int getEnderecamento() {
        return enderecamento;
    }

    public void setEnderecamento(int enderecamento) {
        this.enderecamento = enderecamento;
    }

    public int getInventario() {
        return inventario;
    }

    public void setInventario(int inventario) {
        this.inventario = inventario;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getExcecao() {
        return excecao;
    }

    public void setExcecao(String excecao) {
        this.excecao = excecao;
    }

    public String getDescricaoProprietario() {
        return descricaoProprietario;
    }

    public void setDescricaoProprietario(String descricaoProprietario) {
        this.descricaoProprietario = descricaoProprietario;
    }

    /**
     * True only for the exact text "SIM", case-sensitive; equals is called on the field itself, so
     * excecao must be set before this is used.
     */
    public boolean isExcecao() {
        return this.excecao.equals("SIM");
    }

    /**
     * Returns the same value as isAlterado; both accessors read the one field.
     */
    public boolean getAlterado() {
        return alterado;
    }

    public void setAlterado(boolean alterado) {
        this.alterado = alterado;
    }

    @Override
    public String toString() {
        // Keys are unquoted and text sits in single quotes, so the result is not JSON; a null text
        // field prints as null, and statusInterno and the base-class fields are omitted.
        return "{" +
                "enderecamento:" + enderecamento +
                ", inventario:" + inventario +
                ", descricao:'" + descricao + '\'' +
                ", alterado:" + alterado +
                ", descricaoProprietario:'" + descricaoProprietario + '\'' +
                ", excecao:'" + excecao + '\'' +
                ", status:'" + status + '\'' +
                '}';
    }
}
