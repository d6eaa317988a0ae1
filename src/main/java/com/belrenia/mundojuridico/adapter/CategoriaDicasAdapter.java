/*
 * RecyclerView adapter that shows tip categories as cards with each category's name. Tapping a
 * card's title opens DicasActivity with the tapped category's id plus parallel arrays of all
 * category ids and names, built in list order so that index i of one matches index i of the other.
 * The new screen slides in from the left. The class also offers helpers that swap a fragment into
 * content_frame with slide animations and that empty the support back stack.
 */
package com.belrenia.mundojuridico.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.activity.DicasActivity;
import com.belrenia.mundojuridico.model.CategoriaDicas;

import java.util.ArrayList;
import java.util.List;

public class CategoriaDicasAdapter extends RecyclerView.Adapter<CategoriaDicasAdapter.ViewHolder> {

  private Context context;
  /**
   * Static, so every instance reads the list passed to the most recent constructor call.
   */
  private static List<CategoriaDicas> my_data;
  private FragmentActivity activity;

  public CategoriaDicasAdapter(Context context, List<CategoriaDicas> my_data, FragmentActivity ac) {
    this.context = context;
    this.my_data = my_data;
    this.activity = ac;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.card_categorias, parent, false);
    return new ViewHolder(itemView);

  }

  @Override
  public void onBindViewHolder(ViewHolder holder, final int position) {
    holder.titulo.setText(my_data.get(position).nome);
    // position is captured at bind time, and the arrays are rebuilt from the current list on each
    // tap. E.g. categories [A(5), B(9)]: tapping B sends id 9, idCategorias [5, 9] and categorias
    // [A, B].
    holder.titulo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ArrayList<String> categorias = new ArrayList<>();
        long[] idCategorias = new long[my_data.size()];
        for (int cont = 0; cont < my_data.size(); cont++) {
          categorias.add(my_data.get(cont).nome);
          idCategorias[cont] = my_data.get(cont).id;
        }

        Intent intent = new Intent(context, DicasActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", my_data.get(position).id);
        bundle.putLongArray("idCategorias", idCategorias);
        bundle.putStringArrayList("categorias", categorias);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fragment_slide_left_enter,
            R.anim.fragment_slide_left_exit);
      }
    });
  }

  @Override
  public int getItemCount() {
    return my_data.size();
  }

  @Override
  public int getItemViewType(int position) {

    return super.getItemViewType(position);

  }

  /**
   * Null is ignored. The transaction sets slide animations for both the forward and pop directions
   * and tags the fragment "JusticaNaLinha".
   */
  public void replaceFragment(Fragment fragment) {
    if (fragment != null) {

      FragmentManager fragmentManager = activity.getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter,
          R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter,
          R.anim.fragment_slide_right_exit);
      fragmentTransaction.replace(R.id.content_frame, fragment, "JusticaNaLinha");
      fragmentTransaction.commit();
    }
  }

  /**
   * Queues one pop per entry counted at call time, then an inclusive pop by name. The count is
   * read once up front because popBackStack is asynchronous.
   */
  public static void clearBackStack(FragmentActivity context) {
    if (context != null) {
      final int ln = context.getSupportFragmentManager().getBackStackEntryCount();
      for (int i = 0; i < ln; i++) {
        context.getSupportFragmentManager().popBackStack();
      }
      context.getSupportFragmentManager().popBackStack("JusticaNaLinha",
          FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  }

  /**
   * Holds the title view; its own onClick is empty, and taps are handled by the listener set in
   * onBindViewHolder.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView titulo;

    public ViewHolder(View itemView) {
      super(itemView);
      titulo = (TextView) itemView.findViewById(R.id.txt_categoria);
    }

    @Override
    public void onClick(View view) {
    }


  }
}
