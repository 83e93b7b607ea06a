// Stand-in for the app's fork of Volley (stubs/, see README): HTTP GET on worker threads, the
// answer handed back on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Network {

    public interface Work {
        /**
         * Runs on a worker thread; the returned action runs on the main thread.
         */
        Runnable run();
    }

    private static final ExecutorService workers = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "volley-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(final Work work) {
        final Handler main = new Handler(Looper.getMainLooper());
        workers.execute(() -> main.post(work.run()));
    }

    /**
     * The body of a GET; an answer outside 2xx is an error carrying its status.
     */
    public static byte[] get(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (headers != null)
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300)
                throw new HttpError(code);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    public static class HttpError extends IOException {
        public final int code;

        public HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
