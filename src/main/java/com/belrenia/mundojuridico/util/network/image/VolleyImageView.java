package com.belrenia.mundojuridico.util.network.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that also hands each bitmap it downloads to a ResponseObserver. Only bitmaps
 * loaded for the URL given to setImageUrl reach the observer, not ones set with setImageBitmap.
 * The observer in place when setImageUrl is called is the one told.
 */
public class VolleyImageView extends NetworkImageView {

  public interface ResponseObserver {
    void onSuccess(Bitmap bmp);
  }

  private ResponseObserver mObserver;

  public VolleyImageView(Context context) {
    super(context);
  }

  public VolleyImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VolleyImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setResponseObserver(ResponseObserver observer) {
    mObserver = observer;
  }

  @Override
  public void setImageUrl(String url, ImageLoader imageLoader) {
    if (mObserver != null && imageLoader != null) {
      imageLoader = new ObservedImageLoader(imageLoader, mObserver);
    }
    super.setImageUrl(url, imageLoader);
  }

  /**
   * Passes every request on to the wrapped loader and tells the observer about each bitmap that
   * comes back, before the view shows it. It never queues requests of its own.
   */
  private static class ObservedImageLoader extends ImageLoader {

    private final ImageLoader mLoader;
    private final ResponseObserver mObserver;

    ObservedImageLoader(ImageLoader loader, ResponseObserver observer) {
      super(null, null);
      mLoader = loader;
      mObserver = observer;
    }

    @Override
    public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight,
        ImageView.ScaleType scaleType) {
      return mLoader.get(requestUrl, new ImageListener() {
        @Override
        public void onResponse(ImageContainer response, boolean isImmediate) {
          // A cache miss first answers at once with no bitmap; only a real bitmap is passed on.
          if (response.getBitmap() != null) {
            mObserver.onSuccess(response.getBitmap());
          }
          listener.onResponse(response, isImmediate);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
          listener.onErrorResponse(error);
        }
      }, maxWidth, maxHeight, scaleType);
    }

  }

}
