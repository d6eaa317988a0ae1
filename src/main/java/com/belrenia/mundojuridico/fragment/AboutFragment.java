/*
 * Inflates the static about layout, opts into the options menu and hides its search action, and
 * calls MainController.showContent on each resume.
 */
package com.belrenia.mundojuridico.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.controller.MainController;

/**
 * Página "Sobre" do menu lateral: um texto fixo sobre o aplicativo.
 */
public class AboutFragment extends SODAFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Needed for onCreateOptionsMenu below to be called.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainController.showContent();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // findItem assumes ac_search is already in the menu; only that item is hidden, and the
        // others stay as they are.
        menu.findItem(R.id.ac_search).setVisible(false);
    }
}
