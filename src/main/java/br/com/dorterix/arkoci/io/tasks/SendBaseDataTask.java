/*
 * Uploads all base items collected for the current inventory and addressment, behind the progress
 * dialog, and reports whether the server still accepts work. A reply whose control value is not
 * PLAY gives RETURN_INVENTORY_STOPPED, a good reply with PLAY gives RETURN_OK, a cancel before the
 * request gives RETURN_CANCELLED, and everything else RETURN_FAIL.
 */
package br.com.dorterix.arkoci.io.tasks;

import android.content.Context;

import br.com.dorterix.arkoci.io.response.SendBaseDataResponse;
import br.com.dorterix.arkoci.io.services.ServicesList;
import br.com.dorterix.arkoci.persistence.beans.ControlEnum;
import br.com.dorterix.arkoci.persistence.daos.BaseAppDAO;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;
import br.com.dorterix.arkoci.utils.RetrofitInstance;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Response;

public class SendBaseDataTask extends AbstractTask<Void, Void, SendBaseDataResponse> {

    public SendBaseDataTask(Context context) {
        super(context, AbstractTask.TASK_INTRUSIVE);
    }

    @Override
    protected SendBaseDataResponse doInBackground(Void... voids) {
        try {
            // Large-timeout client, the same one LoadBaseTask uses.
            ServicesList services = RetrofitInstance.getLargeTimeoutInstance(context).create(ServicesList.class);
            if (isCancelled()) {
                return new SendBaseDataResponse(SendBaseDataResponse.RETURN_CANCELLED);
            }

            // Every item stored for the inventory code and addressment id held in ArkoFlashStorage
            // is sent in one request; the inventory there must already be set.
            Call<SendBaseDataResponse> call = services.sendBaseAppData(BaseAppDAO.getAllBase(ArkoFlashStorage.inventory.getInventario(), ArkoFlashStorage.addressmentID));
            Response<SendBaseDataResponse> response = call.execute();
            // A cancel noticed after the request is reported as RETURN_FAIL even though the upload
            // has already gone out.
            if (response.isSuccessful() && !isCancelled() && response.body() != null) {

                // Compared case-insensitively with PLAY's toString(), so a control value of play
                // passes and any other value gives RETURN_INVENTORY_STOPPED.
                if (!ControlEnum.PLAY.toString().toUpperCase().equals(response.body().getControl().toUpperCase())) {
                    return new SendBaseDataResponse(SendBaseDataResponse.RETURN_INVENTORY_STOPPED);
                }

                // A fresh response is returned, so the items and other fields of the server's body
                // are not passed on.
                return new SendBaseDataResponse(SendBaseDataResponse.RETURN_OK);
            }
        } catch (SocketTimeoutException spe) {
            spe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return new SendBaseDataResponse(SendBaseDataResponse.RETURN_FAIL);
    }
}
