// Stand-in for com.zhy okhttputils (not served by any registry), written from the app's calls:
// execute() runs the call at once; execute(callback) runs it on okhttp's threads and answers on the
// main thread. A non-2xx answer is an error; a cancelled call answers nothing.
package com.zhy.http.okhttp.builder;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class RequestCall {
    private final Call call;

    RequestCall(Call call) {
        this.call = call;
    }

    public Response execute() throws IOException {
        return call.execute();
    }

    public <T> void execute(final Callback<T> callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(callback, e, null);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code is " + response.code());
                    }
                    deliver(callback, null, callback.parseNetworkResponse(response, 0));
                } catch (Exception e) {
                    deliver(callback, e, null);
                } finally {
                    response.close();
                }
            }
        });
    }

    private <T> void deliver(final Callback<T> callback, final Exception e, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                if (e != null) {
                    callback.onError(call, e, 0);
                } else {
                    callback.onResponse(result, 0);
                }
            }
        });
    }
}
