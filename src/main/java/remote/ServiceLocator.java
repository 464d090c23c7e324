package remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.convert.ScalarConverterFactory;
import retrofit2.Retrofit;

/**
 * Holds the one Retrofit of the app, and the hosts (user agents) that media requests pick from at
 * random.
 */
public class ServiceLocator {
    /**
     * Indexed at random for each request; the array must not be empty, or nextInt throws.
     */
    public static final String[] hosts = {
            "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36",
            "Mozilla/5.0 (Linux; Android 11) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36",
    };

    private static Retrofit retrofit;

    /**
     * synchronized, so two threads can't build two instances; only the first call creates it, and
     * context is not used.
     */
    public static synchronized Retrofit getInstance(Context context) {
        if (retrofit == null) {
            // Every call passes a full URL, so the base URL is never used.
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://localhost/")
                    .addConverterFactory(new ScalarConverterFactory())
                    // Replies are handled on the main thread, as Retrofit does on Android.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
