package com.belrenia.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView that filters whatever text it holds, even none, so its suggestions show
 * as soon as it takes focus.
 */
public class InstantAutoComplete extends AutoCompleteTextView {

  public InstantAutoComplete(Context context) {
    super(context);
  }

  public InstantAutoComplete(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public InstantAutoComplete(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean enoughToFilter() {
    return true;
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
    // The drop-down can only be shown once the view is in a window.
    if (focused && getAdapter() != null && getWindowToken() != null) {
      performFiltering(getText(), 0);
    }
  }

}
