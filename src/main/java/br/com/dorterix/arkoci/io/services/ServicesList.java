/*
 * Retrofit interface declaring the server endpoints the tasks call: validation, login, the user's
 * addressments, alerts, base data, upload of collected items, addressment status and the
 * inventory. Each method returns a Call that the tasks run synchronously with execute() on their
 * background thread. Form-encoded POSTs send their arguments as named form fields, and most
 * requests carry a no-cache header so each read reflects current server state.
 */
package br.com.dorterix.arkoci.io.services;

import br.com.dorterix.arkoci.io.dto.AddressmentDTO;
import br.com.dorterix.arkoci.io.response.AlertResponse;
import br.com.dorterix.arkoci.io.response.ScapeValidationResponse;
import br.com.dorterix.arkoci.io.response.SendBaseDataResponse;
import br.com.dorterix.arkoci.persistence.beans.Base;
import br.com.dorterix.arkoci.persistence.beans.BaseApp;
import br.com.dorterix.arkoci.persistence.beans.Inventory;
import br.com.dorterix.arkoci.persistence.beans.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ServicesList {

    @GET("validacao")
    @Headers("Cache-Control: no-cache")
    Call<ScapeValidationResponse> validation();

    @FormUrlEncoded
    @POST("login")
    @Headers("Cache-Control: no-cache")
    Call<User> login(@Field("cpf") String cpf,
                     @Field("password") String password);

    @FormUrlEncoded
    @POST("enderecamento")
    @Headers("Cache-Control: no-cache")
    Call<AddressmentDTO> addressment(@Field("usuario_id") int usuario_id);

    /**
     * Unlike most endpoints here, sent without the no-cache header.
     */
    @FormUrlEncoded
    @POST("alerta")
    Call<AlertResponse> alert(@Field("usuario_id") int usuario_id,
                              @Field("usuario_nome") String usuario_nome);

    /**
     * Returns the base records as a plain list with no wrapper object; LoadBaseTask saves it after
     * clearing the local rows.
     */
    @GET("base")
    Call<List<Base>> base();

    /**
     * Retrofit sends one itens form field per list element, each turned into a string by the
     * configured converter, which is toString when none is registered.
     */
    @FormUrlEncoded
    @POST("coleta")
    @Headers("Cache-Control: no-cache")
    Call<SendBaseDataResponse> sendBaseAppData(@Field("itens") List<BaseApp> baseApp);

    /**
     * Returns an AddressmentDTO, but StatusAddressTask only checks that the body is non-null and
     * ignores its content.
     */
    @FormUrlEncoded
    @POST("end_status")
    @Headers("Cache-Control: no-cache")
    Call<AddressmentDTO> statusaddress(@Field("enderecamento_id") String id,
                                       @Field("status") String status);

    @GET("inventario")
    @Headers("Cache-Control: no-cache")
    Call<Inventory> inventory();
}
