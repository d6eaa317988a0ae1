/*
 * Lists especialidades with a checkbox each and keeps the selection as a list of ids in
 * listFilters. getView checks a box when its item's id is in listFilters, and tapping the box adds
 * or removes that id. existeFiltroSelecionado both looks up and removes ids, chosen by its second
 * argument, and addFiltrosSelecionado adds an id only when absent.
 */
package com.belrenia.mundojuridico.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.model.EspecialidadesObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EspecialidadesAdapter extends BaseAdapter {

    /**
     * Grows only through addItems, which appends.
     */
    private List<EspecialidadesObject> mItems = new ArrayList<EspecialidadesObject>();
    public LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private HashMap<Integer, Boolean> mCheckedItens;
    /**
     * Public, so callers can read or seed the selected ids directly.
     */
    public List<Integer> listFilters = new ArrayList<Integer>();

    public EspecialidadesAdapter(LayoutInflater inflater, View.OnClickListener click){
        this.inflater = inflater;
        this.clickListener = click;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.listrow_especialidades, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.check = (CheckBox) convertView.findViewById(R.id.check);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        final EspecialidadesObject especialidade = mItems.get(position);

        // Seta o conteudo
        holder.title.setText(especialidade.title);

        // The check state is set on every bind, because a recycled checkbox keeps the state of the
        // row it last showed.
        final ViewHolder holder1 = holder;
        // Verifica a condição de selecionado ou não
        if (existeFiltroSelecionado(especialidade.id, true)) {
            holder.check.setChecked(true);
        } else {
            holder.check.setChecked(false);
        }


        // Adiciona ou remove a especialidade dos filtros selecionados
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click arrives the box has already toggled, so isChecked gives
                // the new state.
                if (holder1.check.isChecked()) {
                    addFiltrosSelecionado(especialidade.id);
                } else {
                    // With false as its second argument this call removes the id from listFilters.
                    existeFiltroSelecionado(especialidade.id, false);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder{
        public TextView title;
        public CheckBox check;
    }

    /**
     * Appends: calling twice with the same list shows its items twice.
     */
    public void addItems(List<EspecialidadesObject> items){
        if(mItems == null){
            mItems = new ArrayList<EspecialidadesObject>();
        }

        this.mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends without checking, so ids already present are added again.
     */
    public void addFilters(List<Integer> items){
        if(listFilters == null){
            listFilters = new ArrayList<Integer>();
        }
        this.listFilters.addAll(items);
    }

    /**
     * With exclui true it only reports whether id is in listFilters; with false it removes matches
     * and reports whether any was found. For listFilters [3, 7], (7, true) returns true and leaves
     * the list, while (7, false) returns true and leaves [3].
     */
    private boolean existeFiltroSelecionado(int id, boolean exclui) {
        boolean isExiste = false;
        for (int i = 0; i < listFilters.size(); i++) {
            // The Integer is unboxed here, so this compares values.
            if (id == listFilters.get(i) && exclui) {
                isExiste = true;
            }
            if (listFilters.get(i).equals(id) && !exclui) {
                listFilters.remove(i);
                isExiste = true;
            }
        }
        return isExiste;
    }

    /**
     * Adds only when absent, so ids added through this method are not duplicated.
     */
    public void addFiltrosSelecionado(int id) {
        if (!existeFiltroSelecionado(id, true)) {
            listFilters.add(id);
        }
    }
}
