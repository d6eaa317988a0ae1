/*
 * Feeds a RecyclerView of Dicas cards, each with title, publication date and image, from a list
 * held in a static field, so every instance shares it and the newest constructor call replaces it.
 * Binding reformats the date, loads the image through Universal Image Loader, and builds one
 * Intent for DicasFinalActivity carrying the card's fields plus the category names, category ids
 * and id given to the adapter. A tap on the image, date or title starts that screen with a
 * slide-left animation. Separately, replaceFragment swaps the fragment in content_frame under the
 * tag "JusticaNaLinha", and the static clearBackStack pops the back stack.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrenia.mundojuridico.ImageCacheutil;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.activity.DicasFinalActivity;
import com.belrenia.mundojuridico.model.Dicas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DicasAdapter extends RecyclerView.Adapter<DicasAdapter.ViewHolder> {

    /**
     * Static, so building a second adapter changes the data of any adapter still attached.
     */
    private static List<Dicas> my_data;

    private Context context;
    private FragmentActivity activity;

    /**
     * Category ids, names and id are not used for display; they are passed unchanged to each
     * detail screen opened.
     */
    private long[] idCategorias;
    private ArrayList<String> categorias;
    private long id;

    public DicasAdapter(Context context, List<Dicas> my_data, FragmentActivity ac, ArrayList<String> categoria, long[] idcategoria, long id){
        this.context = context;
        DicasAdapter.my_data = my_data;
        this.activity = ac;
        this.categorias = categoria;
        this.idCategorias = idcategoria;
        this.id = id;
    }

    /**
     * Looks up the card's three views once per inflated card.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView titulo;
        public TextView data;
        public ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);

            titulo = (TextView) itemView.findViewById(R.id.desc_dicas);
            data = (TextView) itemView.findViewById(R.id.data_dicas);
            img = (ImageView) itemView.findViewById(R.id.img_dicas);
        }

        @Override
        public void onClick(View view) {

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_dicas, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Date newDate = null;
        // data_publicacao in yyyy-MM-dd form is shown, and passed on, as dd/MM/yyyy; any other
        // is shown empty.
        String dataAntiga = my_data.get(position).data_publicacao;
        // A failed parse leaves newDate null; the stack trace is printed and binding goes on.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            newDate = format.parse(dataAntiga);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        format = new SimpleDateFormat("dd/MM/yyyy");
        // A null newDate becomes an empty string, which is both shown and passed on as "data".
        String dataNova = newDate != null ? format.format(newDate) : "";

        holder.titulo.setText(my_data.get(position).titulo);
        // Padded with two spaces on each side.
        holder.data.setText("  " + dataNova + "  ");

        // With no img_url nothing is loaded, and a recycled holder shows the default image.
        if (my_data.get(position).img_url != null) {
            //Cache image
            ImageCacheutil.verifyImage(my_data.get(position).img_url);

            // resetViewBeforeLoading clears a recycled card's old image, and default_points shows
            // while loading, on failure and for an empty URI.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .resetViewBeforeLoading(true)
                    .showImageOnFail(R.drawable.default_points)
                    .showImageForEmptyUri(R.drawable.default_points)
                    .showImageOnLoading(R.drawable.default_points)
                    .build();
            ImageLoader.getInstance().displayImage(my_data.get(position).img_url, holder.img, options);
        } else {
            // Cancels any load still running for this recycled ImageView, so an earlier card's
            // image cannot replace the default after it is set.
            ImageLoader.getInstance().cancelDisplayTask(holder.img);
            holder.img.setImageResource(R.drawable.default_points);
        }

        // Built once per bind and captured by all three listeners, so they open the same screen
        // with the same extras.
        final Intent intent = new Intent(context, DicasFinalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("img", my_data.get(position).img_url);
        bundle.putString("conteudo", my_data.get(position).conteudo);
        bundle.putString("data", dataNova);
        bundle.putString("titulo", my_data.get(position).titulo);
        bundle.putLongArray("idCategorias", idCategorias);
        bundle.putStringArrayList("categorias", categorias);
        // The adapter's own id, the same for every card.
        bundle.putLong("id", this.id);
        intent.putExtras(bundle);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
            }
        });

        holder.data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
            }
        });

        holder.titulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
            }
        });

    }

    @Override
    public int getItemCount() {
        return my_data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the base value; every card uses the single card_dicas layout.
        return super.getItemViewType(position);
    }

    /**
     * Replaces whatever is in content_frame without adding a back stack entry; the four animations
     * are for enter, exit, pop-enter and pop-exit. A null fragment does nothing.
     */
    public void replaceFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.setCustomAnimations(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit
            );

            // The tag is the same name clearBackStack pops to.
            transaction.replace(R.id.content_frame, fragment, "JusticaNaLinha");
            transaction.commit();
        }
    }

    /**
     * Queues one pop per back stack entry, then an inclusive pop to "JusticaNaLinha", so that
     * entry goes too. Pops run asynchronously.
     */
    public static void clearBackStack(FragmentActivity context) {
        if (context != null) {
            // The count is read once and that many pops are queued.
            int ln = context.getSupportFragmentManager().getBackStackEntryCount();
            for (int i = 0; i < ln; i++) {
                context.getSupportFragmentManager().popBackStack();
            }
            context.getSupportFragmentManager().popBackStack("JusticaNaLinha", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

}
