/*
 * Shows help slides in a full-height dialog with no title. The list of Ajuda items is deserialized
 * from the AJUDA string in the default shared preferences and handed to a ViewPager with a circle
 * indicator. The arrow buttons step through pages with wrap-around, and the OK button closes the
 * dialog.
 */
package com.belrenia.mundojuridico.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.HelpSlidePagerAdapter;
import com.belrenia.mundojuridico.controller.MainController;
import com.belrenia.mundojuridico.model.Ajuda;
import com.belrenia.mundojuridico.util.ObjectSerializer;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;

public class HelpDialogFragment extends DialogFragment implements View.OnClickListener {
    private ViewPager mPager;
    /**
     * Only the length of this array is read. It sets the wrap-around bounds for the arrow buttons,
     * which is 5 here.
     */
    int[] items = {R.drawable.help_01, R.drawable.help_01,
            R.drawable.help_01, R.drawable.help_01, R.drawable.help_01};
    /**
     * Starts at page 0 and changes only through the arrow buttons, not through swiping.
     */
    private int mCurrentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullHeightDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        // The pager, indicator and button listeners are set up only while mPager is still null,
        // which means on the first view this instance builds.
        if (mPager == null) {
            ArrayList<Ajuda> ajudas = new ArrayList<>();
            String text = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("AJUDA", "");
            // An IOException leaves ajudas as the empty list created above, so the pager has no
            // pages. A null result dismisses the dialog, which is allowed even after state has
            // been saved.
            try {
                ajudas = (ArrayList<Ajuda>)ObjectSerializer.deserialize(text);
            } catch (IOException e) {
            }
            if (ajudas == null) {
                dismissAllowingStateLoss();
            }
            mPager = (ViewPager) view.findViewById(R.id.view_pager);
            HelpSlidePagerAdapter mPagerAdapter = new HelpSlidePagerAdapter(getChildFragmentManager(), ajudas);
            mPager.setAdapter(mPagerAdapter);

            CirclePageIndicator mIndicator = (CirclePageIndicator) view.findViewById(R.id.titles);
            mIndicator.setCentered(true);
            mIndicator.setViewPager(mPager);

            view.findViewById(R.id.iv_prev).setOnClickListener(this);
            view.findViewById(R.id.iv_next).setOnClickListener(this);
            view.findViewById(R.id.bt_ok).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainController.showContent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                dismiss();
                break;
            case R.id.iv_next:
                // Next wraps forward: with 5 items, page 4 goes to 0; any other page goes up by
                // one.
                if (mCurrentPage == items.length-1) {
                    mCurrentPage = 0;
                } else {
                    mCurrentPage++;
                }
                mPager.setCurrentItem(mCurrentPage);
                break;
            case R.id.iv_prev:
                // Previous wraps backward: page 0 goes to 4, the last index; any other page goes
                // down by one.
                if (mCurrentPage == 0) {
                    mCurrentPage = items.length-1;
                } else {
                    mCurrentPage--;
                }
                mPager.setCurrentItem(mCurrentPage);
                break;
        }
    }
}
