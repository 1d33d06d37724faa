/*
 * Validation result built from the server's reply body, holding a return code and status text, to
 * which ScapeValidationTask appends the locally ranked base items before handing it back.
 */
package br.com.dorterix.arkoci.io.response;

import br.com.dorterix.arkoci.io.dto.BaseAppDTO;
import br.com.dorterix.arkoci.persistence.beans.AbstractBean;

import java.util.ArrayList;
import java.util.List;

public class ScapeValidationResponse extends AbstractBean {
    public static final int RETURN_OK = 1;
    public static final int RETURN_FAIL = 0;
    public static final int RETURN_CANCELLED = -1;

    /**
     * Stays 0, equal to RETURN_FAIL, until set; ScapeValidationTask sets RETURN_OK on the parsed
     * body itself.
     */
    private int returnType;

    /**
     * Final and created here, so this list is never null; the getter hands out this same instance,
     * and changes made through it show in the response.
     */
    private final List<BaseAppDTO> baseAppList = new ArrayList<>();

    private String status;

    public ScapeValidationResponse() {
    }

    public ScapeValidationResponse(int returnType) {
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<BaseAppDTO> getBaseAppList() {
        return baseAppList;
    }

    /**
     * Adiciona os itens recebidos à lista existente
     *
     * @param baseAppList
     */
    public void setBaseAppList(List<BaseAppDTO> baseAppList) {
        // Appends instead of replacing, so two calls with two items each leave four entries in the
        // list.
        this.baseAppList.addAll(baseAppList);
    }
}
