package remote;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

/**
 * The app's HTTP service. Every call takes a full URL and answers with the body as text.
 */
public interface AdManager {
    @GET
    Call<String> fetchMedia(@Url String url, @Header("User-Agent") String host);

    @GET
    Call<String> fetchMediaWithKey(@Url String url, @Header("Cookie") String key, @Header("User-Agent") String host);

    @GET
    Call<String> fetchKey(@Url String url);

    /**
     * The key is sent as the Cookie header.
     */
    @GET
    Call<String> searchUsers(@Url String url, @Header("Cookie") String key);

    @GET
    Call<String> request(@Url String url);

    @GET
    Call<String> getJson(@Url String url);
}
