/*
 * Sends an alert to the server for the logged-in user, using the id and name kept in
 * ArkoFlashStorage, behind the progress dialog. The result only says whether the server answered:
 * RETURN_OK for a successful reply with a body, 0 for a bad reply or I/O error, and -1 if the task
 * was cancelled meanwhile.
 */
package br.com.dorterix.arkoci.io.tasks;

import android.content.Context;

import br.com.dorterix.arkoci.io.response.AlertResponse;
import br.com.dorterix.arkoci.io.services.ServicesList;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;
import br.com.dorterix.arkoci.utils.RetrofitInstance;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Response;

public class AlertTask extends AbstractTask<Void, Void, AlertResponse> {

    protected AlertTask(Context context) {
        super(context, AbstractTask.TASK_INTRUSIVE);
    }

    @Override
    protected AlertResponse doInBackground(Void... params) {
        AlertResponse alertResp = new AlertResponse();
        try {
            ServicesList services = RetrofitInstance.getBasicTimeoutInstance(context).create(ServicesList.class);
            Call<AlertResponse> call = services.alert(ArkoFlashStorage.userID, ArkoFlashStorage.username);
            Response<AlertResponse> response = call.execute();
            // Checked only after the call returns, so the alert has already been sent even when
            // the result reports a cancel.
            if (isCancelled()) {
                alertResp.setReturnType(-1);
            } else {
                if (response.isSuccessful() && response.body() != null) {
                    alertResp.setReturnType(AlertResponse.RETURN_OK);
                } else {
                    alertResp.setReturnType(0);
                }
            }
        } catch (SocketTimeoutException spe) {
            spe.printStackTrace();
            alertResp.setReturnType(0);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            alertResp.setReturnType(0);
        }
        return alertResp;
    }
}
