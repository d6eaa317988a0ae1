/*
 * Shows one help entry as HTML-formatted text plus a remote image. newInstance stores the entry as
 * a serializable argument under "item", and onSaveInstanceState writes it back under the same key,
 * so onCreateView can recover it from either bundle. A progress bar stands in for the image while
 * it loads, and every loader outcome swaps them back.
 */
package com.belrenia.mundojuridico.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.model.Ajuda;

public class HelpFragment extends SODAFragment implements View.OnClickListener {

	/**
	 * Entry being shown; assigned in onCreateView and saved in onSaveInstanceState, so it survives
	 * recreation of the fragment.
	 */
	private Ajuda ajuda;
	
	public static HelpFragment newInstance(Ajuda ajuda) {
		
		HelpFragment f = new HelpFragment();

		Bundle args = new Bundle();
		args.putSerializable("item", ajuda);
		
		f.setArguments(args);

		return f;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A saved state takes precedence over the arguments; both hold the same entry under
		// "item", so after a rotation either path yields the entry.
		if (savedInstanceState == null) {
			
			ajuda = (Ajuda) getArguments().getSerializable("item");
			
		} else {
			
			ajuda = (Ajuda) savedInstanceState.getSerializable("item");
			
		}
		
		View view = inflater.inflate(R.layout.row_help, container, false);
		
		final ImageView image = (ImageView) view.findViewById(R.id.thumb);
		TextView texto = (TextView) view.findViewById(R.id.texto);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading_bar);
		
		texto.setText(Html.fromHtml(ajuda.text));
		
		// Decoded bitmaps are cached in memory only, nothing goes to disk, and the view is reset
		// before loading so an earlier bitmap does not show while the new one arrives.
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.resetViewBeforeLoading(true)
		.build();
		
		// The entry's image field is appended directly to a fixed host prefix, so it must be a
		// path relative to that host. Failure and cancellation only restore visibility, leaving
		// the view as the reset left it.
		ImageLoader.getInstance().displayImage("https://www.app-host.example" + ajuda.image, image, displayImageOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				image.setImageBitmap(loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progressBar.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
			}
		});
		
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored after the super call under the key onCreateView reads, so a recreated fragment
		// restores this entry instead of the original argument.
		outState.putSerializable("item", ajuda);
	}

	@Override
	public void onClick(View v) {
	}
	
}
