/*
 * Hosts LinksFragment in the content frame and sets the action bar title from the intent. The
 * title extra decides isLink and, for the useful-links entry, the title text. The theme extra is
 * kept as a string in the public idCatLink.
 */
package com.belrenia.mundojuridico.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.SumulasAdapter;
import com.belrenia.mundojuridico.fragment.LinksFragment;
import com.belrenia.mundojuridico.model.BaseObject;

import java.util.List;

public class LinkActivity extends ActionBarActivity {
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_CATEGORY = "extra_category";
    public static final String EXTRA_THEME = "extra_theme";
    private boolean isLink = false;
    /**
     * Public so code holding this activity can read the selected theme; it stays empty until
     * onCreate reads the extras.
     */
    public String idCatLink = "";
    public static final int REQ_SUM_3 = 100;


    private EditText mSearchQuery;
    private SumulasAdapter mAdapter;
    private List<BaseObject> resultLista;

    private View mBreadcrumbFixed;
    private TextView qnt;
    public ListView mListView;
    private String mMoreURL;
    private MenuItem menuItemSearch;
    private LinearLayout areaSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_link);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_ojs);

        Intent it = getIntent();
        if (it != null) {

            // The title extra is required, because a missing one makes getStringExtra return null
            // and equalsIgnoreCase then throws; the match ignores case.
            if (getIntent().getStringExtra(EXTRA_TITLE).equalsIgnoreCase("Links Úteis")) {
                isLink = true;
                getSupportActionBar().setTitle("Links Úteis");
            } else {

                isLink = false;
            }
            // getLong returns 0 for a missing theme, so idCatLink becomes "0"; a theme of 42
            // becomes "42".
            idCatLink = getIntent().getExtras().getLong(EXTRA_THEME) + "";
        }

        replaceFragment(new LinksFragment());
    }


    /**
     * Null fragments are ignored; replace removes whatever sits in content_frame and adds the new
     * fragment under the tag JusticaNaLinha, and commit schedules the change rather than running
     * it at once.
     */
    public void replaceFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment, "JusticaNaLinha");
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
