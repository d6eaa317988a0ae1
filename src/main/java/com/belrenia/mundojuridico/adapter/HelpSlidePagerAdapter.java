/*
 * Pages through a list of Ajuda help items, building a HelpFragment for each position. The pager
 * may destroy off-screen fragments after saving their state and rebuild them through getItem.
 */
package com.belrenia.mundojuridico.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belrenia.mundojuridico.fragment.HelpFragment;
import com.belrenia.mundojuridico.model.Ajuda;

import java.util.ArrayList;

public class HelpSlidePagerAdapter extends FragmentStatePagerAdapter {

	ArrayList<Ajuda> ajudas;

	public HelpSlidePagerAdapter(FragmentManager fm, ArrayList<Ajuda> ajudas) {
		super(fm);
		this.ajudas = ajudas;
	}

	@Override
	public Fragment getItem(int position) {
		return HelpFragment.newInstance(this.ajudas.get(position));
	}

	@Override
	public int getCount() {
		return this.ajudas.size();
	}
}
