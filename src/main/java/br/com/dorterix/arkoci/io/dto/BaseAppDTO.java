package br.com.dorterix.arkoci.io.dto;

/**
 * One ranked item of the local collection: barcode, description and the summed total, as
 * BaseAppDAO.getRankedItems reads them for the semi-varredura check.
 */
public class BaseAppDTO {

    private String codigoBarra;
    private String descricao;
    private int quantidade;

    public String getCodigoBarra() {
        return codigoBarra;
    }

    public void setCodigoBarra(String codigoBarra) {
        this.codigoBarra = codigoBarra;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }
}
