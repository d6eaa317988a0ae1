/*
 * Supplies autocomplete suggestions for a locality field by geocoding the typed text on the
 * Filter's background thread and swapping in the new list on the UI thread. The suggestions are
 * held in resultList, which getCount and getItem read instead of ArrayAdapter's own storage, and
 * the list always starts with the current-location entry. convertResultToString turns that entry
 * into an empty string in the field.
 */
package com.belrenia.mundojuridico.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.belrenia.mundojuridico.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions for the locality field, looked up with the device's Geocoder. Item 0 is always
 * "current location": choosing it leaves the field empty, so the search uses the device location.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private static final String LOCALIZACAO_ATUAL = "Usar minha localização atual";

    /**
     * publishResults replaces it wholesale. It is seeded with the current-location entry so the
     * dropdown has it before any filtering.
     */
    private List<String> resultList = new ArrayList<String>();
    private Geocoder geocoder;

    public PlacesAutoCompleteAdapter(Context context) {
        super(context, R.layout.layout_item);
        geocoder = new Geocoder(context);
        resultList.add(LOCALIZACAO_ATUAL);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, so the Geocoder lookup does not block the UI.
                List<String> lista = new ArrayList<String>();
                lista.add(LOCALIZACAO_ATUAL);
                // Null or empty input skips the Geocoder and gives just the current-location
                // entry.
                if (constraint != null && constraint.length() > 0) {
                    try {
                        // At most 5 addresses are asked for, so the list holds at most 6 entries.
                        List<Address> addresses = geocoder.getFromLocationName(constraint.toString(), 5);
                        if (addresses != null) {
                            for (Address address : addresses) {
                                // The first address line is preferred. getMaxAddressLineIndex is
                                // -1 when the Address has no lines, and the feature name is used
                                // then. Null or duplicate names are dropped.
                                String nome = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
                                if (nome != null && !lista.contains(nome))
                                    lista.add(nome);
                            }
                        }
                    } catch (IOException e) {
                        // After a lookup failure the list still holds the current-location entry.
                        Log.e("JusticaNaLinha", "Geocoder", e);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = lista;
                filterResults.count = lista.size();
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                resultList = (List<String>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return LOCALIZACAO_ATUAL.equals(resultValue) ? "" : super.convertResultToString(resultValue);
            }
        };
    }

}
