/*
 * Retrofit endpoint that fetches a QuickConn from the relative path config with an HTTP GET.
 */
package id.mimelio.sshtunnelmaker;

import id.mimelio.sshtunnelmaker.models.QuickConn;

import retrofit2.Call;
import retrofit2.http.GET;

public interface QuickApiInterface {

    @GET("config")
    Call<QuickConn> getQuickConn();

}
