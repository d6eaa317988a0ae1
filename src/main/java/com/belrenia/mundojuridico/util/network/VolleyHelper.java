package com.belrenia.mundojuridico.util.network;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.util.network.image.VolleySingleton;

/**
 * The image loader for NetworkImageViews. It is VolleySingleton's, so the same queue and memory
 * cache serve every screen.
 */
public class VolleyHelper {

  /**
   * Creates VolleySingleton on the first call; later calls change nothing.
   */
  public static void init(Context context) {
    VolleySingleton.getInstance(context);
  }

  /**
   * Without an earlier init, the singleton is created here from the application context.
   */
  public static ImageLoader getImageLoader() {
    VolleySingleton.getInstance(ApplicationController.context);
    return VolleySingleton.getImageLoader();
  }

}
