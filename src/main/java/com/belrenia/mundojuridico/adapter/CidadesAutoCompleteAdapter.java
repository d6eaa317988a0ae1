package com.belrenia.mundojuridico.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

/**
 * The city field's adapter until a state is chosen. It starts empty; MainActivity replaces it with
 * the state's city names once they arrive.
 */
public class CidadesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    public CidadesAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

}
