/*
 * Posts a status for one addressment without showing a dialog, taking the addressment id and the
 * status as its two string params. The reply's content is ignored: the task reports RETURN_OK only
 * when the request succeeded with a body and the task was not cancelled, and RETURN_FAIL in every
 * other case, including timeouts and I/O errors.
 */
package br.com.dorterix.arkoci.io.tasks;

import android.content.Context;

import br.com.dorterix.arkoci.io.dto.AddressmentDTO;
import br.com.dorterix.arkoci.io.services.ServicesList;
import br.com.dorterix.arkoci.utils.RetrofitInstance;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Response;

public class StatusAddressTask extends AbstractTask<String, Void, StatusAddressTask.EndStatusResponse> {

    protected StatusAddressTask(Context context) {
        // Unintrusive, so no progress dialog is shown and nothing can cancel the task through one.
        super(context, AbstractTask.TASK_UNINTRUSIVE);
    }

    @Override
    protected EndStatusResponse doInBackground(String... params) {
        try {
            ServicesList services = RetrofitInstance.getBasicTimeoutInstance(context).create(ServicesList.class);
            // params[0] is the addressment id and params[1] the status; the order matters because
            // both are plain strings.
            Call<AddressmentDTO> call = services.statusaddress(params[0], params[1]);
            Response<AddressmentDTO> response = call.execute();
            if (response.isSuccessful() && !isCancelled() && response.body() != null) {
                return new EndStatusResponse(EndStatusResponse.RETURN_OK);
            }
        } catch (SocketTimeoutException spe) {
            spe.printStackTrace();
            return new EndStatusResponse(EndStatusResponse.RETURN_FAIL);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return new EndStatusResponse(EndStatusResponse.RETURN_FAIL);
        }
        return new EndStatusResponse(EndStatusResponse.RETURN_FAIL);
    }

    /**
     * A non-static inner class, so every instance belongs to a StatusAddressTask, and even the
     * no-argument constructor needs an enclosing task to be called.
     */
    public class EndStatusResponse {
        static final int RETURN_OK = 1;
        public static final int RETURN_FAIL = 0;
        public static final int RETURN_CANCELLED = -1;

        /**
         * Defaults to 0, equal to RETURN_FAIL, when built with the no-argument constructor.
         */
        private int returnType;

        public EndStatusResponse() {
        }

        EndStatusResponse(int returnType) {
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
    }
}
