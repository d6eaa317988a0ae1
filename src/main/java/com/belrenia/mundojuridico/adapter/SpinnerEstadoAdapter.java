package com.belrenia.mundojuridico.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrenia.mundojuridico.model.Estado;

import java.util.ArrayList;
import java.util.List;

/**
 * States for the state spinner, shown by nome. A null list, which the caller gets when the states
 * could not be read, gives an empty spinner.
 */
public class SpinnerEstadoAdapter extends ArrayAdapter<Estado> {

    public SpinnerEstadoAdapter(Context context, int resource, List<Estado> estados) {
        super(context, resource, estados != null ? estados : new ArrayList<Estado>());
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).nome);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).nome);
        return view;
    }

}
