// Stand-in for the app's fork of Volley (stubs/, see README): loads images by URL into a memory
// cache and tells the listener on the main thread.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.Network;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.Map;

public class ImageLoader {

    public interface ImageListener {
        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    public class ImageContainer {
        private final String requestUrl;
        private Bitmap bitmap;
        private boolean cancelled;

        ImageContainer(String requestUrl, Bitmap bitmap) {
            this.requestUrl = requestUrl;
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        /**
         * The listener hears nothing more of this request.
         */
        public void cancelRequest() {
            cancelled = true;
        }
    }

    private final LruCache<String, Bitmap> cache;

    public ImageLoader(LruCache<String, Bitmap> cache) {
        this.cache = cache;
    }

    /**
     * A cached image is given at once (isImmediate); otherwise it is downloaded, decoded and
     * cached first.
     */
    public ImageContainer get(final String url, final ImageListener listener, final Map<String, String> headers) {
        Bitmap cached = cache.get(url);
        final ImageContainer container = new ImageContainer(url, cached);
        if (cached != null) {
            listener.onResponse(container, true);
            return container;
        }
        Network.execute(() -> {
            Bitmap bitmap = null;
            VolleyError error;
            try {
                byte[] body = Network.get(url, headers);
                bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
                error = bitmap == null ? new VolleyError("not an image: " + url) : null;
            } catch (IOException e) {
                error = new VolleyError(e);
            }
            final Bitmap loaded = bitmap;
            final VolleyError failure = error;
            return () -> {
                if (loaded != null)
                    cache.put(url, loaded);
                if (container.cancelled)
                    return;
                container.bitmap = loaded;
                if (failure != null)
                    listener.onErrorResponse(failure);
                else
                    listener.onResponse(container, false);
            };
        });
        return container;
    }
}
