/*
 * Describes one counted item: Jackson reads it through the annotated keys, and toString builds the
 * outgoing JSON text by hand. That text differs from the bound fields: dates go through
 * CalendarUtils, text is escaped by json, the "enderecamento" value comes from the shared
 * ArkoFlashStorage.addressment instead of this object, and fixed values are written for marca,
 * forncedor and cod_interno.
 */
package br.com.dorterix.arkoci.persistence.beans;

import br.com.dorterix.arkoci.utils.ArkoFlashStorage;
import br.com.dorterix.arkoci.utils.CalendarUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class BaseApp extends AbstractBean {

    @JsonProperty("inventario_id")
    private int inventario;
    @JsonProperty("cod_barra")
    private String codigoBarra;
    @JsonProperty("cod_interno")
    private String codigoInterno;
    @JsonProperty("descricao_item")
    private String descricaoItem;
    private Date validade;
    private String fabricacao;
    private String lote;
    @JsonProperty("itens_embalagem")
    private int itensEmbalagem;
    @JsonProperty("usuario_id")
    private int usuario;
    @JsonProperty("enderecamento")
    private int enderecamento;
    private Date data;
    private String hora;
    private int caixa;
    /**
     * Ignored by Jackson and absent from toString, so it is kept in memory only.
     */
    @JsonIgnore
    private int total;

    public int getInventario() {
        return inventario;
    }

    public void setInventario(int inventario) {
        this.inventario = inventario;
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

    public String getDescricaoItem() {
        return descricaoItem;
    }

    public void setDescricaoItem(String descricaoItem) {
        this.descricaoItem = descricaoItem;
    }

    public Date getValidade() {
        return validade;
    }

    public void setValidade(Date validade) {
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

    public int getItensEmbalagem() {
        return itensEmbalagem;
    }

    public void setItensEmbalagem(int itensEmbalagem) {
        this.itensEmbalagem = itensEmbalagem;
    }

    public int getUsuario() {
        return usuario;
    }

    public void setUsuario(int usuario) {
        this.usuario = usuario;
    }

    public int getEnderecamento() {
        return enderecamento;
    }

    public void setEnderecamento(int enderecamento) {
        this.enderecamento = enderecamento;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public int getCaixa() {
        return caixa;
    }

    public void setCaixa(int caixa) {
        this.caixa = caixa;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // A null date becomes an empty string rather than the text null; the date format is
        // whatever CalendarUtils.convertDateToString produces.
        String dt = validade != null ? CalendarUtils.convertDateToString(validade) : "";
        // Null text fields become empty strings, and the rest are escaped so that a quote inside
        // them cannot end the JSON string early.
        String des = descricaoItem == null ? "" : json(descricaoItem);
        String fab = fabricacao == null ? "" : json(fabricacao);
        String lt = lote == null ? "" : json(lote);
        String d = data != null ? CalendarUtils.convertDateToString(data) : "";
        // hora is copied without escaping, unlike the other text fields.
        String h = hora != null ? hora : "";
        // Numbers are written unquoted, and cod_barra passes through String.valueOf, so a null
        // barcode appears as the text null inside quotes. "enderecamento" reads the static
        // ArkoFlashStorage.addressment at call time, and "cod_interno" is always the JSON literal
        // null whatever codigoInterno holds. For inventario 7 and codigoBarra ab"c the output
        // starts {"inventario_id":7, "cod_barra":"ab\"c". total is not written.
        return "{" +
                "\"inventario_id\":" +  inventario +
                ", " + "\"cod_barra\":" + "\"" + json(String.valueOf(codigoBarra)) + "\"" +
                ", " + "\"descricao_item\":" + "\"" + des + "\"" +
                ", " + "\"validade\":" +  "\"" + dt + "\"" +
                ", " + "\"fabricacao\":" + "\"" + fab + "\"" +
                ", " + "\"lote\":" + "\"" + lt + "\"" +
                ", " + "\"itens_embalagem\" :" + itensEmbalagem +
                ", " + "\"usuario_id\" :" + usuario +
                ", " + "\"enderecamento_id\" :" + enderecamento +
                ", " + "\"enderecamento\" : \"" + json(String.valueOf(ArkoFlashStorage.addressment)) + "\"" +
                ", " + "\"marca\" : " + "\"" + "\"" +
                ", " + "\"forncedor\" : " + "\"" + "\"" +
                ", " + "\"cod_interno\" : " + null +
                ", " + "\"data\":" + "\"" + d + "\"" +
                ", " + "\"hora\":" + "\"" + h + "\"" +
                ", " + "\"caixa\":" + caixa +
                '}';
    }

    /**
     * The text as the inside of a JSON string: backslashes and double quotes are escaped.
     */
    private static String json(String text) {
        // Backslashes must be doubled before quotes are escaped: for 5" this gives 5\", but the
        // reverse order would give 5\\" and end the JSON string after an escaped backslash.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
