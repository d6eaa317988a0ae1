/*
 * Fetches images by URL through Volley's shared ImageLoader. The bitmap is handed back with the
 * caller's tag and position, so the receiver can tell which request it answers. The loader in this
 * file calls only VolleyImagensCallback; errors are only logged.
 */
package com.belrenia.mundojuridico.util.network.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class VolleyImagens {

  // ----------------------- interfaces ---------------------
  public interface VolleyImagensCallback {
    void volleyImagensCallback (String url, int position, Bitmap bitmap);
  }

  public interface VolleyImgCallback {
    void volleyImagensCallback (String url, int position, int index, Bitmap bitmap);
  }

  public interface VolleyImgCategoriaCallback {
    void volleyImgCategoriaCallback (String urlLogo, int position, Bitmap logo);
  }



  // --------------------------- Main loadBitmap function -----------------------------------


  public static void loadBitmapUrl (final String tag, final int position, final String url, Activity activity, final VolleyImagensCallback callback) {
    // The singleton is obtained with the activity before the static getImageLoader is called; the
    // returned queue is not kept.
    VolleySingleton.getInstance(activity).getRequestQueue();
    ImageLoader imageLoader = VolleySingleton.getImageLoader();

    imageLoader.get(url, new ImageLoader.ImageListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e("<<Erro-Bandeira>>", String.valueOf(error.getMessage()));
      }

      @Override
      public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // ImageLoader may call onResponse first with a null bitmap while the request runs and then
        // again with the image. The check passes only real bitmaps, and it passes tag, not url, as
        // the callback's first argument.
        if (response.getBitmap() != null){
          Log.e("<<URL-Bandeira>>", url);
          callback.volleyImagensCallback(tag, position, response.getBitmap());
        }

      }

    });

  }

}
