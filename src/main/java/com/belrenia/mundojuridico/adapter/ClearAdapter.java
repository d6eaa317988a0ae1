/*
 * Base list adapter adding a clear() hook that does nothing unless overridden.
 */
package com.belrenia.mundojuridico.adapter;

import android.widget.BaseAdapter;

public abstract class ClearAdapter extends BaseAdapter {

  public void clear() {
  }
}
