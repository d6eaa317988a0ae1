/*
 * Passes each scroll of a ScrollView to one listener. onScrollChanged first lets ScrollView do its
 * own handling, then calls the listener set with setScrollViewListener with the new and old
 * offsets. Setting another listener replaces the last one.
 */
package com.belrenia.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each change of its scroll position to a listener, after the change.
 */
public class SODAScrollView extends ScrollView {

  public interface ScrollViewListener {
    void onScrollChanged(SODAScrollView scrollView, int x, int y, int oldx, int oldy);
  }

  /**
   * Null until a listener is set, and setting null again stops the reports.
   */
  private ScrollViewListener mScrollViewListener;

  public SODAScrollView(Context context) {
    super(context);
  }

  public SODAScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SODAScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setScrollViewListener(ScrollViewListener scrollViewListener) {
    mScrollViewListener = scrollViewListener;
  }

  @Override
  protected void onScrollChanged(int x, int y, int oldx, int oldy) {
    super.onScrollChanged(x, y, oldx, oldy);
    if (mScrollViewListener != null) {
      mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
    }
  }

}
