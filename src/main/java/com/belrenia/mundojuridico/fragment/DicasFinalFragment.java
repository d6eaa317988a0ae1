/*
 * Shows one entry in full from strings passed in the fragment arguments: an optional image loaded
 * through Universal Image Loader, a date padded with spaces, and an HTML body rendered in an
 * HtmlTextView that fetches inline images over HTTP. The arguments must be set before the view is
 * created, because onCreateView reads them at once. replaceFragment and clearBackStack let callers
 * swap the content frame and unwind the back stack.
 */
package com.belrenia.mundojuridico.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrenia.mundojuridico.ImageCacheutil;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.model.CategoriaDicas;

import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class DicasFinalFragment extends SODAFragment {
    String img;
    String titulo;
    String data;
    String conteudo;
    TextView tit,dat;
    HtmlTextView cont;
    Button busca;
    Spinner spinner;
    List <CategoriaDicas> data_list;
    ImageView imagem;
    DicasFragment fragment;
    private View mBreadcrumbFixed;
    /**
     * Hides the search action while this fragment is shown. The menu must already hold an item
     * with id ac_search, because findItem returns null otherwise.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.ac_search).setVisible(false);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dicas_final, container, false);
        setHasOptionsMenu(true);
        //Instância a lista
        data_list = new ArrayList<>();


        // getArguments returns null when no bundle was set, so the fragment must be created with a
        // bundle holding img, conteudo, data and titulo.
        Bundle bundle = this.getArguments();
        img = bundle.getString("img");
        conteudo = bundle.getString("conteudo");
        data = bundle.getString("data");
        titulo = bundle.getString("titulo");

        imagem = (ImageView)view.findViewById(R.id.img_dicas_final);
        cont   = (HtmlTextView)view.findViewById(R.id.conteudo_dicas_final);
        dat    = (TextView)view.findViewById(R.id.data_dicas_final);

        // With no image URL, the view keeps what its layout shows. Otherwise the loader caches in
        // memory and on disk and shows the default drawable while loading, on failure and for an
        // empty URI.
        if (img != null) {
            ImageCacheutil.verifyImage(img);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .resetViewBeforeLoading(true)
                    .showImageOnFail(R.drawable.default_points)
                    .showImageForEmptyUri(R.drawable.default_points)
                    .showImageOnLoading(R.drawable.default_points)
                    .build();
            ImageLoader.getInstance().displayImage(img, imagem, options);
        }

        // The date is padded with two spaces on each side, so a value of abc is shown as two
        // spaces, abc, two spaces.
        dat.setText("  "+data+"  ");

        // The image getter is bound to the same view, so images named in the HTML are downloaded
        // and drawn into cont once they arrive.
        cont.setHtml(conteudo, new HtmlHttpImageGetter(cont));

        // The font is loaded from the app assets each time the view is created, and it is applied
        // only to the body text.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/OpenSans-Bold.ttf");
        cont.setTypeface(tf);

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        MainController.showContent();
    }
    /**
     * Puts the given fragment in content_frame with slide animations and the tag JusticaNaLinha. A
     * null fragment does nothing, and getActivity is used, so the fragment must be attached.
     */
    public void replaceFragment(Fragment fragment){
        if(fragment!=null){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
            fragmentTransaction.replace(R.id.content_frame, fragment, "JusticaNaLinha");
            fragmentTransaction.commit();
        }
    }
    /**
     * Reads the back stack count once and queues that many pops, then queues a pop of the entry
     * named JusticaNaLinha and everything above it. popBackStack is asynchronous, so these pops
     * run later on the main thread. A null activity is ignored.
     */
    public static void clearBackStack(FragmentActivity context) {
        if (context != null) {
            int ln = context.getSupportFragmentManager().getBackStackEntryCount();
            for (int i = 0; i < ln; i++) {
                context.getSupportFragmentManager().popBackStack();
            }
            context.getSupportFragmentManager().popBackStack("JusticaNaLinha", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
