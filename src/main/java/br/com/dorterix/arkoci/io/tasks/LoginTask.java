/*
 * Logs a user in by CPF and password, behind the progress dialog. It first requires a configured
 * server IP preference and a network connection, then posts the credentials and reads the control
 * state and login code from the reply. On success the user is taken from the local database, or
 * stored from the reply when not yet there, and returned with RETURN_OK; other outcomes map to the
 * negative codes of UserLoggedResponse.
 */
package br.com.dorterix.arkoci.io.tasks;

import android.content.Context;

import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.io.services.ServicesList;
import br.com.dorterix.arkoci.persistence.beans.ControlEnum;
import br.com.dorterix.arkoci.persistence.beans.User;
import br.com.dorterix.arkoci.persistence.daos.UserDAO;
import br.com.dorterix.arkoci.utils.NetworkUtil;
import br.com.dorterix.arkoci.utils.RetrofitInstance;
import br.com.dorterix.arkoci.utils.UiUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Response;

public class LoginTask extends AbstractTask<String, Void, LoginTask.UserLoggedResponse> {

    protected LoginTask(Context context) {
        super(context, AbstractTask.TASK_INTRUSIVE);
    }

    @Override
    protected UserLoggedResponse doInBackground(String... params) {
        // Params must hold the CPF at index 0 and the password at index 1; fewer than two throws
        // ArrayIndexOutOfBoundsException.
        String cpf = params[0];
        String password = params[1];

        // A missing IP preference is reported with the same code as being offline,
        // RETURN_CONNECTION_FAIL.
        String ipAddr = UiUtils.getPreference(context, null, context.getString(R.string.config_ip_address), null);

        if (ipAddr == null) {
            return new UserLoggedResponse(null, UserLoggedResponse.RETURN_CONNECTION_FAIL);
        }

        if (NetworkUtil.isOnline(context)) {
            return login(cpf, password);
        } else {
            return new UserLoggedResponse(null, UserLoggedResponse.RETURN_CONNECTION_FAIL);
        }
    }

    private UserLoggedResponse login(String cpf, String password){
        try {
            ServicesList services = RetrofitInstance.getBasicTimeoutInstance(context).create(ServicesList.class);
            if (isCancelled()) {
                return new UserLoggedResponse(null, UserLoggedResponse.RETURN_CANCELLED);
            }

            Call<User> call = services.login(cpf, password);
            Response<User> response = call.execute();

            if (response.isSuccessful() && response.body() != null) {
                User user;

                // When the reply's control value is not PLAY, compared case-insensitively, login
                // stops with RETURN_INVENTORY_STOPPED, but a user built from the reply's CPF and
                // password is still returned.
                if (!ControlEnum.PLAY.toString().toUpperCase().equals(response.body().getControl().toUpperCase())) {
                    user = new User(response.body().getCpf(), response.body().getSenha());
                    return new UserLoggedResponse(user, UserLoggedResponse.RETURN_INVENTORY_STOPPED);
                }

                // Any login code other than 0 is a rejection: a reply with control PLAY and login
                // 1 gives RETURN_FAIL without touching the local database.
                if (response.body().getLogin() != 0) {
                    return new UserLoggedResponse(null, UserLoggedResponse.RETURN_FAIL);
                }

                // A matching local user is reused; only when none matches is the reply's user
                // saved, and the saved result is what gets returned.
                user = UserDAO.loginUser(cpf, password);
                if (user == null) {
                    user = UserDAO.salvar(response.body());
                }

                if (response.body().getControl().toUpperCase().equals(ControlEnum.PLAY.name().toUpperCase())) {
                    return new UserLoggedResponse(user, UserLoggedResponse.RETURN_OK);
                } else {
                    return new UserLoggedResponse(null, UserLoggedResponse.RETURN_FAIL);
                }
            } else {
                return new UserLoggedResponse(null, UserLoggedResponse.RETURN_FAIL);
            }
        } catch (SocketTimeoutException spe) {
            spe.printStackTrace();
            return new UserLoggedResponse(null, UserLoggedResponse.RETURN_CONNECTION_FAIL);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return new UserLoggedResponse(null, UserLoggedResponse.RETURN_CONNECTION_FAIL);
        }
    }

    /**
     * Unlike the other responses here, success is 0 and every failure is negative; a user is
     * passed only with RETURN_OK and RETURN_INVENTORY_STOPPED, every other outcome carries null.
     */
    public static class UserLoggedResponse {
        /**
         * Package-private, unlike the other codes; outside this package success() is the way to
         * test for it.
         */
        static final int RETURN_OK = 0;
        public static final int RETURN_FAIL = -1;
        public static final int RETURN_INVENTORY_STOPPED = -2;
        public static final int RETURN_CANCELLED = -3;
        public static final int RETURN_CONNECTION_FAIL = -4;

        private int returnType;
        private User user;

        UserLoggedResponse(User user, int returnType) {
            setUser(user);
            setReturnType(returnType);
        }

        void setUser(User user) {
            this.user = user;
        }

        public User getUser() {
            return user;
        }

        public int getReturnType() {
            return returnType;
        }

        void setReturnType(int returnType) {
            this.returnType = returnType;
        }


        public boolean success() {
            return returnType == RETURN_OK;
        }
    }
}
