/*
 * Result of the load task: a return code, where only RETURN_OK counts as success, plus the
 * inventory fetched from the server.
 */
package br.com.dorterix.arkoci.io.response;

import br.com.dorterix.arkoci.persistence.beans.Inventory;

public class LoadBaseResponse {
    public static final int RETURN_OK = 1;
    public static final int RETURN_FAIL = 0;
    public static final int RETURN_CANCELLED = -1;

    /**
     * Defaults to 0, which equals RETURN_FAIL, when the no-argument constructor is used.
     */
    private int returnType;
    /**
     * Set by LoadBaseTask as soon as the inventory step succeeds, so it can be present even when a
     * later step fails and the code is RETURN_FAIL.
     */
    private Inventory inventory;

    public LoadBaseResponse() {
    }

    public LoadBaseResponse(int returnType) {
        super();
        this.returnType = returnType;
    }

    public int getReturnType() {
        return returnType;
    }

    public void setReturnType(int returnType) {
        this.returnType = returnType;
    }

    public boolean success() {
        return returnType == RETURN_OK;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}
