package com.belrenia.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that tells a listener each time it has been laid out, when getLineCount is known.
 * It holds one listener; setting another replaces it.
 */
public class LayoutedTextView extends TextView {

  public interface OnLayoutListener {
    void onLayouted(TextView view);
  }

  private OnLayoutListener mOnLayoutListener;

  public LayoutedTextView(Context context) {
    super(context);
  }

  public LayoutedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LayoutedTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setOnLayoutListener(OnLayoutListener listener) {
    mOnLayoutListener = listener;
  }

  /**
   * Clears the listener if it is the one given.
   */
  public void removeListener(OnLayoutListener listener) {
    if (mOnLayoutListener == listener) {
      mOnLayoutListener = null;
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (mOnLayoutListener != null) {
      mOnLayoutListener.onLayouted(this);
    }
  }

}
