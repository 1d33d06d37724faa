/*
 * Calls the server's validation endpoint and, when the reply has a body and the task was not
 * cancelled, marks that body RETURN_OK and appends the locally ranked base items for the current
 * inventory and addressment. Every other outcome, including timeouts and I/O errors, returns a
 * fresh response with RETURN_FAIL.
 */
package br.com.dorterix.arkoci.io.tasks;

import android.content.Context;

import br.com.dorterix.arkoci.io.response.ScapeValidationResponse;
import br.com.dorterix.arkoci.io.services.ServicesList;
import br.com.dorterix.arkoci.persistence.daos.BaseAppDAO;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;
import br.com.dorterix.arkoci.utils.RetrofitInstance;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Response;

public class ScapeValidationTask extends AbstractTask<Void, Void, ScapeValidationResponse> {

    protected ScapeValidationTask(Context context) {
        super(context, AbstractTask.TASK_INTRUSIVE);
    }

    @Override
    protected ScapeValidationResponse doInBackground(Void... params) {
        try {
            ServicesList services = RetrofitInstance.getBasicTimeoutInstance(context).create(ServicesList.class);
            Call<ScapeValidationResponse> call = services.validation();
            Response<ScapeValidationResponse> response = call.execute();
            // A cancel noticed here is reported as RETURN_FAIL, not RETURN_CANCELLED.
            if (response.isSuccessful() && !isCancelled() && response.body() != null) {
                response.body().setReturnType(ScapeValidationResponse.RETURN_OK);
                // Reads the inventory code and addressment id from ArkoFlashStorage, so the
                // inventory there must be set before the task runs.
                response.body().setBaseAppList(BaseAppDAO.getRankedItems(ArkoFlashStorage.inventory.getInventario(), ArkoFlashStorage.addressmentID));
                return response.body();
            }
        } catch (SocketTimeoutException spe) {
            spe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return new ScapeValidationResponse(ScapeValidationResponse.RETURN_FAIL);
    }
}
