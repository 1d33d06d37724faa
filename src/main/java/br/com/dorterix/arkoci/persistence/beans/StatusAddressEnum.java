/*
 * Address processing statuses in which each toString equals its constant name, so name() and
 * toString() give the same text.
 */
package br.com.dorterix.arkoci.persistence.beans;

public enum StatusAddressEnum {

    PENDENTE("PENDENTE"), ERRO("ERRO"), INICIADO("INICIADO"), CONCLUIDO("CONCLUIDO");

    private final String description;

    StatusAddressEnum(String description) {
        this.description = description;
    }

    @Override
    public String toString(){
        return this.description;
    }
}
