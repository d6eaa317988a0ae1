/*
 * Shows a single tip on its own screen. It reads the image URL, the HTML content, the date and the
 * title from the intent extras. It loads the image through ImageLoader with caching and renders
 * the content as HTML together with its remote images. It also wires a three-step breadcrumb: step
 * 1 closes this screen with Constants.RESULT_FINISH, and step 2 goes back one screen. The home
 * button, step 2 and the back key all go through onBackPressed, so each of them plays the
 * slide-right animation.
 */
package com.belrenia.mundojuridico.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrenia.mundojuridico.ImageCacheutil;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.model.CategoriaDicas;
import com.belrenia.mundojuridico.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class DicasFinalActivity extends ActionBarActivity{

    // Declaring views
    TextView tit, dat;
    HtmlTextView cont;
    ImageView imagem;
    // Declaring Buttons and Spinner
    Button busca;
    Spinner spinner;

    String img;
    String conteudo;
    String data;
    String titulo;

    private View mBreadcrumbFixed;

    List<CategoriaDicas> data_list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dicas_final);

        // custom actionbar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Dicas de Concurso");
        getSupportActionBar().setIcon(R.drawable.ic_menu_dicas_down);

        data_list = new ArrayList<>();

        // The starting intent must carry extras, because getExtras returns null when it has none
        // and the next lines read from the bundle without checking.
        Bundle bundle = getIntent().getExtras();

        // A missing key yields null here, and only img is tested before use.
        img = bundle.getString("img");
        conteudo = bundle.getString("conteudo");
        data = bundle.getString("data");
        titulo = bundle.getString("titulo");

        // initializing views
        imagem = (ImageView) findViewById(R.id.img_dicas_final);
        cont = (HtmlTextView) findViewById(R.id.conteudo_dicas_final);
        dat = (TextView) findViewById(R.id.data_dicas_final);

        // With no image extra, the ImageView keeps what the layout gives it and ImageLoader is not
        // called.
        if(img != null){
            //Handle image if present
            ImageCacheutil.verifyImage(img);

            // One placeholder covers loading, an empty URI and a failed download, and
            // resetViewBeforeLoading clears the view before each load.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true).resetViewBeforeLoading(true)
                    .showImageOnFail(R.drawable.default_points) //this is the image that will be displayed if download fails
                    .showImageForEmptyUri(R.drawable.default_points)
                    .showImageOnLoading(R.drawable.default_points)
                    .build();

            ImageLoader.getInstance().displayImage(img, imagem, options);
        }


        TextView helpHeader = (TextView) findViewById(R.id.tv_sumula_header);
        helpHeader.setText(titulo);

        //set breadcrumb navigation bar
        mBreadcrumbFixed = findViewById(R.id.breadcrumb_fixed);

        updateBreadcrumb();

        // Spaces pad the date on both sides, and a missing date would print as the text null.
        dat.setText("      " + data + "      " );

        // HtmlHttpImageGetter downloads the images referenced in the HTML and inserts them into
        // cont.
        cont.setHtml(conteudo, new HtmlHttpImageGetter(cont));
        // The bold font is applied after setHtml to the whole HTML text, and createFromAsset
        // throws if the font file is absent from assets.
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/OpenSans-Bold.ttf");
        cont.setTypeface(tf);

    }

    private void updateBreadcrumb() {
        TextView step1 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_1);
        step1.setBackgroundResource(R.drawable.step1);
        step1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result must be set before finish so that it reaches the starting activity
                // along with the close.
                setResult(Constants.RESULT_FINISH);
                finish();
            }
        });
        TextView step2 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_2);
        step2.setBackgroundResource(R.drawable.step1);
        step2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView step3 = (TextView) mBreadcrumbFixed.findViewById(R.id.tv_step_3);
        // Only step 3 gets the current-step background and has no click action.
        step3.setBackgroundResource(R.drawable.bg_step_1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and overridePendingTransition then replaces
        // the closing animation with the slide-right pair.
        super.onBackPressed();
        overridePendingTransition(R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
    }
}
