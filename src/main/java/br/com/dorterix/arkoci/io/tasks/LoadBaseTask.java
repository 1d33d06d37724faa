/*
 * Downloads the session's reference data in three ordered requests: inventory, then the user's
 * addressments, then the base list, each replacing its local table with the server's copy. The
 * steps stop at the first failure, so tables from earlier steps are already replaced while later
 * ones keep their old rows. The result is RETURN_OK only when all three requests and saves
 * succeed, and any exception becomes RETURN_FAIL. The fetched inventory is attached to the result
 * as soon as it is stored.
 */
package br.com.dorterix.arkoci.io.tasks;

import android.content.Context;

import br.com.dorterix.arkoci.io.dto.AddressmentDTO;
import br.com.dorterix.arkoci.io.response.LoadBaseResponse;
import br.com.dorterix.arkoci.io.services.ServicesList;
import br.com.dorterix.arkoci.persistence.beans.Base;
import br.com.dorterix.arkoci.persistence.beans.Inventory;
import br.com.dorterix.arkoci.persistence.daos.AddressmentDAO;
import br.com.dorterix.arkoci.persistence.daos.BaseDAO;
import br.com.dorterix.arkoci.persistence.daos.InventoryDAO;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;
import br.com.dorterix.arkoci.utils.RetrofitInstance;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LoadBaseTask extends AbstractTask<Integer, Void, LoadBaseResponse> {

    protected LoadBaseTask(Context context) {
        super(context, AbstractTask.TASK_INTRUSIVE);
    }

    @Override
    protected LoadBaseResponse doInBackground(Integer... params) {
        LoadBaseResponse loadResp = new LoadBaseResponse();

        try {
            // Uses the large-timeout client, as SendBaseDataTask does, while login, alert and
            // validation use the basic one.
            ServicesList services = RetrofitInstance.getLargeTimeoutInstance(context).create(ServicesList.class);
            // Cancellation is checked only here, before the first request; the later steps do not
            // look at it again.
            if (isCancelled()) {
                loadResp.setReturnType(LoadBaseResponse.RETURN_CANCELLED);
                return loadResp;
            }

            Call<Inventory> callInv = services.inventory();
            Response<Inventory> responseInv = callInv.execute();
            if (!responseInv.isSuccessful() || responseInv.body() == null) {
                loadResp.setReturnType(LoadBaseResponse.RETURN_FAIL);
                return loadResp;
            }else{
                // Old inventories are cleared before the lookup, and the save happens only when no
                // row with this inventario value is found.
                InventoryDAO.deleteAll();
                Inventory inventory = responseInv.body();
                if (InventoryDAO.getInventory(inventory.getInventario()) == null ) InventoryDAO.salvar(inventory);
                loadResp.setInventory(inventory);
            }

            // Asks for the addressments of the user id currently held in ArkoFlashStorage.
            Call<AddressmentDTO> callAddress = services.addressment(ArkoFlashStorage.userID);
            Response<AddressmentDTO> resAddress = callAddress.execute();
            if (!resAddress.isSuccessful() || resAddress.body() == null) {
                loadResp.setReturnType(LoadBaseResponse.RETURN_FAIL);
                return loadResp;
            }else{
                AddressmentDAO.deleteAll();
                // A failed save stops here, like a failed request; otherwise the base step below
                // sets the final return type.
                if (AddressmentDAO.salvar(resAddress.body().getEnderecamentos())) {
                    loadResp.setReturnType(LoadBaseResponse.RETURN_OK);
                } else {
                    loadResp.setReturnType(LoadBaseResponse.RETURN_FAIL);
                    return loadResp;
                }
            }


            Call<List<Base>> callBase = services.base();
            Response<List<Base>> resBase = callBase.execute();
            if (!resBase.isSuccessful() || resBase.body() == null) {
                loadResp.setReturnType(LoadBaseResponse.RETURN_FAIL);
                return loadResp;
            }else{
                // The old base rows are deleted before saving, so if the save then fails they are
                // already gone.
                BaseDAO.deleteAll();
                if (BaseDAO.salvar(resBase.body())) {
                    loadResp.setReturnType(LoadBaseResponse.RETURN_OK);
                } else {
                    loadResp.setReturnType(LoadBaseResponse.RETURN_FAIL);
                }
            }

        } catch (SocketTimeoutException spe) {
            spe.printStackTrace();
            loadResp.setReturnType(LoadBaseResponse.RETURN_FAIL);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            loadResp.setReturnType(LoadBaseResponse.RETURN_FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            loadResp.setReturnType(LoadBaseResponse.RETURN_FAIL);
        }
        return loadResp;
    }
}
