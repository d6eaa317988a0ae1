/*
 * Drives an animated expandable list of category groups and their subcategories, each row with an
 * icon, a title and a checkbox for picking map filters. Selected category ids live in listFilters.
 * Checking a group adds or removes the group id and all its subcategory ids, while checking a
 * child changes only its own id. After each change the full id list goes to
 * ApplicationController.filterMapCallBack and the list redraws, and each redraw derives checkbox
 * states from listFilters. Group data is a static list loaded from
 * ApplicationController.listaGrupos on construction.
 */
package com.belrenia.mundojuridico.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.ImageCacheutil;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.model.Categoria;
import com.belrenia.mundojuridico.model.GrupoCategoria;
import com.belrenia.view.scrollview.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoriasAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

  /**
   * Static, so every instance shares it; the constructor and setListGrupoCategoria replace it, and
   * every position method reads it.
   */
  public static List<GrupoCategoria> listGrupoCategoria = new ArrayList<GrupoCategoria>();
  private HashMap<Integer, Boolean> mCheckedItens;
  public LayoutInflater inflater;
  public Activity activity;
  /**
   * Selected category ids. addFiltrosSelecionado keeps them free of repeats, and they are the sole
   * source of checkbox states.
   */
  public List<Integer> listFilters = new ArrayList<Integer>();

  public static void setListGrupoCategoria(List<GrupoCategoria> listGrupoCategoria) {
    CategoriasAdapter.listGrupoCategoria = listGrupoCategoria;
  }

  private View.OnClickListener clickListener;

  public CategoriasAdapter(Activity activity, View.OnClickListener click) {
    listGrupoCategoria = ApplicationController.listaGrupos;
    this.activity = activity;
    this.inflater = activity.getLayoutInflater();
    this.clickListener = click;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return listGrupoCategoria.get(groupPosition).subcategorias.get(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {

    final Categoria categoria = (Categoria) getChild(groupPosition, childPosition);
    // Inflates a new row on each call without reusing convertView, so the row's state comes
    // entirely from the data and listFilters.
    View v = this.inflater.inflate(R.layout.listrow_details, parent, false);

    ImageView thumb = (ImageView) v.findViewById(R.id.iv_thumb);
    TextView titulo = (TextView) v.findViewById(R.id.tv_title);

    titulo.setText(categoria.getTitulo());

    final CheckBox check = (CheckBox) v.findViewById(R.id.check);
    // The click reads the box's already-toggled state: checked adds the id, unchecked removes it.
    // The full list is then published and the view redrawn.
    check.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (check.isChecked()) {
          addFiltrosSelecionado(categoria.id);
        } else {
          existeFiltroSelecionado(categoria.id, false);
        }
        ApplicationController.getInstance();
        ApplicationController.filterMapCallBack.listFilterMapSelecionado(listFilters);
        notifyDataSetChanged();
      }
    });


    Log.e("categoria.getIcone_url", categoria.getIcone_url());
    ImageCacheutil.verifyImage("https://www.app-server.example" + categoria.getIcone_url(),
        categoria.icone_sha1);
    DisplayImageOptions displayImageOptions =
        new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .resetViewBeforeLoading(true).showImageOnFail(R.drawable.default_points)
            .showImageForEmptyUri(R.drawable.default_points)
            .showImageOnLoading(R.drawable.default_points).build();
    ImageLoader.getInstance().displayImage(
        "https://www.app-server.example" + categoria.getIcone_url(), thumb, displayImageOptions);

    // Restoring state through setChecked does not fire the OnClickListener, so binding changes no
    // filters.
    boolean status = existeFiltroSelecionado(categoria.getId(), true);
    check.setChecked(status);

    return v;
  }

  @Override
  public int getRealChildrenCount(int groupPosition) {
    return listGrupoCategoria.get(groupPosition).subcategorias.size();
  }

  @Override
  public GrupoCategoria getGroup(int groupPosition) {
    return listGrupoCategoria.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return listGrupoCategoria.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {

    final GrupoCategoria group = getGroup(groupPosition);
    View v = inflater.inflate(R.layout.listrow_group, parent, false);
    TextView titulo = (TextView) v.findViewById(R.id.tv_title);
    final ImageView thumb = (ImageView) v.findViewById(R.id.iv_thumb);
    ImageView imgSeta = (ImageView) v.findViewById(R.id.img_seta);
    final CheckBox check = (CheckBox) v.findViewById(R.id.check);

    titulo.setText(group.getCategoria().getTitulo());
    // Arrow up and a grey background only for an expanded group that has subcategories; otherwise
    // arrow down and white.
    if (isExpanded && group.getSubcategorias() != null && !group.getSubcategorias().isEmpty()) {
      imgSeta.setImageResource(R.drawable.seta_cima_inativo);
      v.setBackgroundColor(Color.parseColor("#f3f3f3"));
    } else {
      imgSeta.setImageResource(R.drawable.seta_baixo_ativo);
      v.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    // Retira a seta do grupo que não tem subcategoria
    if (group.getSubcategorias() == null || group.getSubcategorias().isEmpty()) {
      imgSeta.setVisibility(View.GONE);
    }


    check.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The group's id and every subcategory id follow the box, e.g. checking group 1 with
        // children 4 and 7 leaves 1, 4 and 7 in listFilters.
        if (check.isChecked()) {
          addFiltrosSelecionado(group.getCategoria().id);
        } else {
          existeFiltroSelecionado(group.getCategoria().id, false);
        }
        // Marca ou desmarca todas as subcategorias
        List<Categoria> subcategoria = group.getSubcategorias() != null
            ? group.getSubcategorias() : new ArrayList<Categoria>();
        for (Categoria categoria : subcategoria) {
          if (check.isChecked()) {
            addFiltrosSelecionado(categoria.id);
          } else {
            existeFiltroSelecionado(categoria.id, false);
          }
        }
        ApplicationController.getInstance();
        ApplicationController.filterMapCallBack.listFilterMapSelecionado(listFilters);
        notifyDataSetChanged();
      }
    });

    // A group without subcategories is checked when its own id is selected. A group with
    // subcategories is checked when its id or any child id is selected, e.g. only child 7 selected
    // still shows group 1 checked.
    boolean status2 = existeFiltroSelecionado(group.getCategoria().getId(), true);
    if (status2 && (group.getSubcategorias() == null || group.getSubcategorias().isEmpty())) {
      check.setChecked(true);
    }

    // Verifica se existe seleção de subcategoria
    for (Categoria categoria : group.getSubcategorias() != null
        ? group.getSubcategorias() : new ArrayList<Categoria>()) {

      boolean status = existeFiltroSelecionado(categoria.getId(), true);
      if (status || status2) {
        check.setChecked(true);
        break;
      }
    }

    // Both tags carry groupPosition so the shared clickListener can tell which group was tapped.
    v.setTag(groupPosition);
    titulo.setTag(groupPosition);
    v.setOnClickListener(clickListener);
    ImageCacheutil.verifyImage(
        "https://www.app-server.example" + group.getCategoria().getIcone_url(),
        group.getCategoria().icone_sha1);
    DisplayImageOptions displayImageOptions =
        new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .resetViewBeforeLoading(true).showImageOnFail(R.drawable.default_points)
            .showImageForEmptyUri(R.drawable.default_points)
            .showImageOnLoading(R.drawable.default_points).build();
    ImageLoader.getInstance().displayImage(
        "https://www.app-server.example" + group.getCategoria().getIcone_url(), thumb,
        displayImageOptions);
    return v;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Child rows are not selectable; interaction goes through their checkbox.
    return false;
  }

  /**
   * For a checkbox outside the list: copies its state into listFilters with no cascade to
   * subcategories, re-applies it, publishes and redraws.
   */
  public void setChecked(CheckBox view, int id) {
    boolean status = false;
    if (view.isChecked()) {
      addFiltrosSelecionado(id);
      status = true;
    } else {
      existeFiltroSelecionado(id, false);
    }
    view.setChecked(status);
    ApplicationController.getInstance();
    ApplicationController.filterMapCallBack.listFilterMapSelecionado(listFilters);
    notifyDataSetChanged();
  }

  /**
   * Receives the full list of selected ids after every change.
   */
  public interface FilterMapCallBack {
    public void listFilterMapSelecionado(List<Integer> list);
  }

  // Se o parâmetro exclui = true retorna si ja existe selecionado,
  // Se exclui = false então deleta o item
  private boolean existeFiltroSelecionado(int id, boolean exclui) {
    // Scans the whole list. In delete mode it removes matches in place and returns whether any was
    // found.
    boolean isExiste = false;
    for (int i = 0; i < listFilters.size(); i++) {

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

  public void addFiltrosSelecionado(int id) {
    // Adds only when absent, so checking again never repeats an id.
    if (!existeFiltroSelecionado(id, true)) {
      listFilters.add(id);
    }
  }
}
