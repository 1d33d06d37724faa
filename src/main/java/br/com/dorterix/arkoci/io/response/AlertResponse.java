package br.com.dorterix.arkoci.io.response;

import br.com.dorterix.arkoci.persistence.beans.AbstractBean;

/**
 * Returned by the "alerta" endpoint. AlertTask sets the return type: 1 for OK, 0 for fail, -1 for
 * cancelled.
 */
public class AlertResponse extends AbstractBean {
    public static final int RETURN_OK = 1;

    private int returnType;

    public int getReturnType() {
        return returnType;
    }

    public void setReturnType(int returnType) {
        this.returnType = returnType;
    }

    public boolean success() {
        return returnType == RETURN_OK;
    }
}
