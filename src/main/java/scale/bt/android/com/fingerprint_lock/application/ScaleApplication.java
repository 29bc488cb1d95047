/*
 * Sets up process-wide state when the app starts. It records itself as the instance that
 * getInstance returns and prepares the storage folders. It then builds one OkHttpClient with
 * 10-second connect and read timeouts and a rewriting interceptor. That client is given to both
 * OkHttpUtils and Picasso, so API calls and image loads share the timeouts and the server
 * redirection.
 */
package scale.bt.android.com.fingerprint_lock.application;

import android.app.Application;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import scale.bt.android.com.fingerprint_lock.util.SocSdcardUtils;

/**
 * The app: prepares the storage folders, the one okhttp client that OkHttpUtils and Picasso share,
 * and the server setting: with the system property lock.server (e.g. http://127.0.0.1:8080) every
 * request goes to that server with its path and query unchanged.
 */
public class ScaleApplication extends Application {
    private static ScaleApplication instance;

    public static ScaleApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so code run during setup can already call getInstance.
        instance = this;
        SocSdcardUtils.init();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Read on every request, so a changed property applies to the next call;
                        // when the property is unset, the empty string doesn't parse and the
                        // request goes out unchanged.
                        HttpUrl server = HttpUrl.parse(System.getProperty("lock.server", ""));
                        if (server == null) {
                            return chain.proceed(request);
                        }
                        // Only the scheme, host and port are swapped; newBuilder keeps the
                        // request's method, headers and body.
                        HttpUrl url = request.url().newBuilder().scheme(server.scheme())
                                .host(server.host()).port(server.port()).build();
                        return chain.proceed(request.newBuilder().url(url).build());
                    }
                }).build();
        OkHttpUtils.initClient(client);
        Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttp3Downloader(client)).build());
    }

    //状态栏高度
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform defines no such dimension.
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
