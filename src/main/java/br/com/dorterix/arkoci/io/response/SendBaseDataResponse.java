/*
 * Result of uploading collected base items: a return code, where only RETURN_OK is success, and an
 * item list field.
 */
package br.com.dorterix.arkoci.io.response;

import br.com.dorterix.arkoci.persistence.beans.AbstractBean;
import br.com.dorterix.arkoci.persistence.beans.BaseApp;

import java.util.List;

public class SendBaseDataResponse extends AbstractBean {

    public static final int RETURN_OK = 1;
    public static final int RETURN_FAIL = 0;
    public static final int RETURN_CANCELLED = -2;
    /**
     * Set by SendBaseDataTask when the control value in the server's reply is not PLAY; cancel is
     * -2 here, while the other responses use -1 for cancel.
     */
    public static final int RETURN_INVENTORY_STOPPED = -1;
    private int returnType;
    private List<BaseApp> itens;

    public SendBaseDataResponse() {

    }

    public SendBaseDataResponse(int returnType) {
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

    public List<BaseApp> getItens() {
        return itens;
    }

    public void setItens(List<BaseApp> itens) {
        this.itens = itens;
    }

}
