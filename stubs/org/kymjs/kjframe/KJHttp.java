// Replacement for the KJFrame HTTP helper: downloads a file with OkHttp and answers on the main thread.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class KJHttp {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Downloads go straight to their file, so the cache that the config names is not used.
    public void setConfig(HttpConfig config) {
    }

    public void download(final String savePath, String url, final HttpCallBack callBack) {
        final File temp = new File(savePath + ".tmp");
        temp.getParentFile().mkdirs();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(temp, -1, e.getMessage(), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    fail(temp, response.code(), response.message(), callBack);
                    return;
                }
                try {
                    final byte[] bytes = response.body().bytes();
                    FileOutputStream output = new FileOutputStream(temp);
                    output.write(bytes);
                    output.close();
                    if (!temp.renameTo(new File(savePath))) {
                        throw new IOException("rename failed: " + savePath);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(bytes);
                        }
                    });
                } catch (IOException e) {
                    fail(temp, -1, e.getMessage(), callBack);
                }
            }
        });
    }

    private void fail(File temp, final int errorNo, final String message, final HttpCallBack callBack) {
        temp.delete();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(errorNo, message);
            }
        });
    }
}
