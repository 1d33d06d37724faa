/*
 * Inventory types whose toString returns display text; for SEMIVARREDURA it contains a space,
 * "SEMI VARREDURA", unlike the constant name.
 */
package br.com.dorterix.arkoci.persistence.beans;

public enum InventoryTypeEnum {

    VARREDURA("VARREDURA"), SEMIVARREDURA("SEMI VARREDURA");

    private final String description;

    InventoryTypeEnum(String description) {
        this.description = description;
    }

    @Override
    public String toString(){
        return this.description;
    }
}
