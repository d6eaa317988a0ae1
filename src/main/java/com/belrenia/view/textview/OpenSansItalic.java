package com.belrenia.view.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in OpenSans Italic, read from assets/font/OpenSans-Italic.ttf. A listener can be told each time the text has been drawn,
 * when its layout (line count, ellipsis) is known.
 */
public class OpenSansItalic extends TextView {

  public interface OnAfterDrawListener {
    void onAfterDraw();
  }

  private static Typeface sTypeface;

  private OnAfterDrawListener mOnAfterDrawListener;

  public OpenSansItalic(Context context) {
    super(context);
    init();
  }

  public OpenSansItalic(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public OpenSansItalic(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    if (sTypeface == null) {
      sTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/OpenSans-Italic.ttf");
    }
    setTypeface(sTypeface);
  }

  public void addOnAfterDrawListener(OnAfterDrawListener listener) {
    mOnAfterDrawListener = listener;
  }

  public void removeOnAfterDrawListener() {
    mOnAfterDrawListener = null;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (mOnAfterDrawListener != null && getLayout() != null && getLineCount() > 0) {
      mOnAfterDrawListener.onAfterDraw();
    }
  }

}
