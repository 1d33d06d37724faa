/*
 * Two states, ATIVA and INATIVA, whose toString returns text identical to the constant name, so
 * name() and toString() agree.
 */
package br.com.dorterix.arkoci.persistence.beans;

public enum ScapeValidationEnum {

    ATIVA("ATIVA"), INATIVA("INATIVA");

    private final String description;

    ScapeValidationEnum(String description) {
        this.description = description;
    }

    @Override
    public String toString(){
        return this.description;
    }
}
