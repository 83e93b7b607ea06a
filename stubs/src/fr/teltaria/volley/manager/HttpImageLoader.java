// Stand-in for the app's HTTP layer (stubs/, see README): the shared image loader and its memory
// cache.
package fr.teltaria.volley.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class HttpImageLoader {

    private static HttpImageLoader instance;

    private LruCache<String, Bitmap> ram;
    private ImageLoader loader;

    public static HttpImageLoader get() {
        if (instance == null)
            instance = new HttpImageLoader();
        return instance;
    }

    /**
     * An eighth of the heap, counted in KB.
     */
    public void initImageLoader(Context context) {
        ram = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String url, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        loader = new ImageLoader(ram);
    }

    public ImageLoader getLoader() {
        return loader;
    }

    public Bitmap getBitmapRam(String url) {
        return ram.get(url);
    }

    /**
     * The cache is in memory only, where a bitmap keeps its transparency as it is.
     */
    public void cacheModifiedBitmap(String url, Bitmap bitmap, boolean isTransparent) {
        ram.put(url, bitmap);
    }
}
