/*
 * Shows a list of Ponto rows with thumbnail, rating, name and distance. Binding the last row asks
 * the load-more listener for more items, which arrive through addItems. A thumbnail with a URL but
 * no cached bitmap is downloaded through the shared Volley image loader, and the bitmap is stored
 * back on its Ponto. Each row's rating label carries its Ponto as its tag and shares one click
 * listener.
 */
package com.belrenia.mundojuridico.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.Ponto;
import com.belrenia.mundojuridico.presenter.GoogleMapsPresenter;
import com.belrenia.mundojuridico.util.network.VolleyHelper;
import com.belrenia.mundojuridico.util.network.image.VolleyImageView.ResponseObserver;
import com.belrenia.view.imageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchPointsAdapter extends ClearAdapter {

	private LayoutInflater mInflater;
	private ILoadMoreListener mLoadMoreListener;
	private OnClickListener clickListener;
	
	/**
	 * Appended to by addItems and replaced by clear. After a thumbnail download it is also handed
	 * to GoogleMapsPresenter.listItems.
	 */
	public List<Ponto> mItems = new ArrayList<Ponto>();
    
	public SearchPointsAdapter(ILoadMoreListener aLoadMoreListener,
			LayoutInflater aInflater, OnClickListener aClickListener) {
		mLoadMoreListener = aLoadMoreListener;
		mInflater = aInflater;
		clickListener = aClickListener;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public CircularImageView thumb;
		public RatingBar rating;
		public TextView name;
		public TextView distance;
		public TextView pointRating;
	}

	@Override
	public View getView(final int position, View aView, ViewGroup aParent) {

		// Every bind of the last position calls refresh, not only the first one.
		if (position == mItems.size() - 1) {
			mLoadMoreListener.refresh();
		}

		ViewHolder holder;
		// The default and error images are set only when a row is inflated; a recycled row reuses
		// the holder stored in its tag.
		if (aView == null) {
			aView = mInflater.inflate(R.layout.row_search_points, aParent, false);
			holder = new ViewHolder();
			holder.thumb = (CircularImageView) aView.findViewById(R.id.iv_thumb);
			holder.rating = (RatingBar) aView.findViewById(R.id.rb_point_rating);
			holder.name = (TextView) aView.findViewById(R.id.tv_point_name);
			holder.distance = (TextView) aView.findViewById(R.id.tv_point_distance);
			holder.pointRating = (TextView) aView.findViewById(R.id.pointRating);
			
			holder.thumb.setDefaultImageResId(R.drawable.default_points);
			holder.thumb.setErrorImageResId(R.drawable.default_points);
			aView.setTag(holder);
		} else {
			holder = (ViewHolder) aView.getTag();
		}

		final Ponto point = mItems.get(position);
		holder.rating.setProgress(point.rating);
		holder.name.setText(point.name);
		holder.distance.setText(point.distance);
        
		// Reset first so a recycled row never keeps the previous point's thumbnail while this one
		// loads or when it has none.
		holder.thumb.setImageResource(R.drawable.default_points);
		
		// No URL leaves the default image, a cached bitmap is shown at once, and otherwise the
		// image is downloaded.
		if (point.imageThumb != null) {
			if (point.getImageThumbBmp() != null){
				holder.thumb.setImageBitmap(point.getImageThumbBmp());
			} else {
				
				Log.e("<<<imageThumb>>>", point.imageThumb);
				
				holder.thumb.positionItem = position;
				// The observer captures the point bound at this call, so the bitmap is stored on
				// that point.
				holder.thumb.setResponseObserver(new ResponseObserver() {

					@Override
					public void onSuccess(Bitmap aBmp) {
						// Caches the downloaded bitmap on the point it was bound for, so later binds
						// skip the download, and shares the list with the map presenter.
						point.setImageThumbBmp(aBmp);
						
						GoogleMapsPresenter.listItems = mItems;
					}
				});
				holder.thumb.setImageUrl(point.imageThumb, VolleyHelper.getImageLoader());
			}
		}
		
		// The tag lets the one shared listener tell which point's label was tapped.
		holder.pointRating.setOnClickListener(clickListener);
		holder.pointRating.setTag(point);
		
		return aView;
	}

	@Override
	public void clear() {
		// A new list replaces the old one, so a list already handed to GoogleMapsPresenter keeps
		// its items.
		mItems = new ArrayList<Ponto>();
	    notifyDataSetChanged();
	}

	public void addItems(List<Ponto> items) {
		if (mItems == null){
			mItems = new ArrayList<Ponto>();
		}
		mItems.addAll(items);
		notifyDataSetChanged();
	}
	
	private Boolean isChequeItemExiste(long id) {
		Boolean isStatus = false;
	    for (int i = 0; i < mItems.size(); i++) {
	    	if (mItems.get(i).id == id) isStatus = true;
	    }
		return isStatus;
	}
	
	
}
