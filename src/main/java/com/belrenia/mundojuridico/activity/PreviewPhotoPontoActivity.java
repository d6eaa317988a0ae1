/*
 * Displays one remote photo full screen in a Volley NetworkImageView, loading it through the
 * shared VolleySingleton image loader. The action bar's Up just closes the screen.
 */
package com.belrenia.mundojuridico.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.android.volley.toolbox.NetworkImageView;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.util.network.image.VolleySingleton;

/**
 * Mostra em tela cheia a foto cuja URL (absoluta) vem no extra "imagem".
 */
public class PreviewPhotoPontoActivity extends ActionBarActivity {

    public static final String EXTRA_IMAGEM = "imagem";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.preview_photo_title);

        NetworkImageView image = (NetworkImageView) findViewById(R.id.iv_preview);
        // The default photo shows while the image loads and stays in place if the download fails.
        image.setDefaultImageResId(R.drawable.default_photo);
        image.setErrorImageResId(R.drawable.default_photo);
        // getInstance creates the singleton before the static loader is read.
        VolleySingleton.getInstance(this);
        image.setImageUrl(getIntent().getStringExtra(EXTRA_IMAGEM), VolleySingleton.getImageLoader());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes rather than navigating to a parent, so the user returns to whichever
                // screen opened the preview.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
