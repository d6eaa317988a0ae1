/*
 * FrameLayout that hands each touch event passing through it to an optional listener before normal
 * dispatch.
 */
package com.belrenia.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

  private TouchableWrapperListener mListener;

  public interface TouchableWrapperListener {
    public void onTouch(MotionEvent event);
  }

  public TouchableWrapper(Context context) {
    super(context);
  }

  public TouchableWrapper(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TouchableWrapper(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setListener(TouchableWrapperListener listener) {
    mListener = listener;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {

    // The listener sees the event even when a child consumes it, but cannot consume it; the return
    // value comes from normal dispatch.
    if (mListener != null) {
      mListener.onTouch(ev);
    }

    return super.dispatchTouchEvent(ev);
  }
}
