package com.belrenia.view.spinner;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The adapter of a Spinner: an ArrayAdapter showing each item's toString in the given layout.
 */
public class AdapterSpinner<T> extends ArrayAdapter<T> {

  public AdapterSpinner(Context context, int resource, List<T> objects) {
    super(context, resource, objects);
  }

}
