/*
 * Common base for the JSON beans: Jackson binds the keys "id", "controle", "retorno" and
 * "registro_enviado" to renamed fields, while a separate numeric id stays outside JSON.
 */
package br.com.dorterix.arkoci.persistence.beans;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class AbstractBean {
    private String _id;
    private String err;
    /**
     * Ignored by Jackson, so the JSON key "id" fills arkoId instead of this field.
     */
    @JsonIgnore
    private Long id;
    @JsonProperty("id")
    private String arkoId;
    @JsonProperty("controle")
    private String control;
    @JsonProperty("retorno")
    private boolean success;
    @JsonProperty("registro_enviado")
    private int registroEnviado;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getArkoId() {
        return arkoId;
    }

    public void setArkoId(String arkoId) {
        this.arkoId = arkoId;
    }

    public int getRegistroEnviado() {
        return registroEnviado;
    }

    public String getControl() {
        return control;
    }
}
