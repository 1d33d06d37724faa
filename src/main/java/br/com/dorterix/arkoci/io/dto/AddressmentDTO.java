/*
 * Carries the list of addressment records returned by the addressment and status endpoints;
 * LoadBaseTask hands this list to the DAO for saving.
 */
package br.com.dorterix.arkoci.io.dto;

import br.com.dorterix.arkoci.persistence.beans.AbstractBean;
import br.com.dorterix.arkoci.persistence.beans.Addressment;

import java.util.List;

public class AddressmentDTO extends AbstractBean {

    private List<Addressment> enderecamentos;

    public List<Addressment> getEnderecamentos() {
        return enderecamentos;
    }

    public void setEnderecamentos(List<Addressment> enderecamentos) {
        this.enderecamentos = enderecamentos;
    }
}
