package com.belrenia.mundojuridico.util.network.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * A RequestQueue of its own, apart from ApplicationController's, so that screens can cancel every
 * image download on it without touching data requests, plus an ImageLoader on that queue that keeps
 * decoded bitmaps in memory (an LRU cache of an eighth of the heap).
 * getImageLoader is static and gives null until getInstance has run once.
 */
public class VolleySingleton {

  private static VolleySingleton mInstance;
  private static ImageLoader mImageLoader;
  private RequestQueue mRequestQueue;

  private VolleySingleton(Context context) {
    mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());

    final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
    final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
      @Override
      protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
      }
    };

    mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
      @Override
      public Bitmap getBitmap(String url) {
        return cache.get(url);
      }

      @Override
      public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
      }
    });
  }

  public static synchronized VolleySingleton getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new VolleySingleton(context);
    }
    return mInstance;
  }

  public RequestQueue getRequestQueue() {
    return mRequestQueue;
  }

  public static ImageLoader getImageLoader() {
    return mImageLoader;
  }

}
