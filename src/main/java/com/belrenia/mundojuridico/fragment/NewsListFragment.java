/*
 * Offers four news-source tiles and opens NewsListActivity for the tapped one, passing a source
 * code in the "extra_source" extra: "stf", "stj", "tst" or "tst-e". It enables the options menu
 * only to hide the search action, and asks MainController to show content each time it resumes.
 */
package com.belrenia.mundojuridico.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.activity.NewsListActivity;
import com.belrenia.mundojuridico.controller.MainController;

public class NewsListFragment extends SODAFragment implements View.OnClickListener {

    private MenuItem		searchMenuItem;
    private View            view;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_news, container, false);

        view.findViewById(R.id.ll_stf).setOnClickListener(this);
        view.findViewById(R.id.ll_stj).setOnClickListener(this);
        view.findViewById(R.id.ll_tst).setOnClickListener(this);
        view.findViewById(R.id.ll_tst_exec).setOnClickListener(this);

        // Without this, onCreateOptionsMenu is not called for this fragment and the search action
        // would stay visible.
        setHasOptionsMenu(true);
        return view;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // findItem returns null when the menu has no ac_search, and setVisible would then throw,
        // so the host's menu must define it.
        searchMenuItem = menu.findItem(R.id.ac_search);
        searchMenuItem.setVisible(false);
    }

    @Override
	public void onResume() {
		super.onResume();

        MainController.showContent();
	}

    @Override
    public void onClick(View v) {
        // A click from any other view still starts the activity, just without the "extra_source"
        // extra.
        Intent intent = new Intent(getActivity(), NewsListActivity.class);

        switch(v.getId()) {
            case R.id.ll_stf:
                intent.putExtra("extra_source", "stf");
                break;
            case R.id.ll_stj:
                intent.putExtra("extra_source", "stj");
                break;
            case R.id.ll_tst:
                intent.putExtra("extra_source", "tst");
                break;
            case R.id.ll_tst_exec:
                intent.putExtra("extra_source", "tst-e");
                break;
        }

        startActivity(intent);
    }
}
