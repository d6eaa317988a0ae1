/*
 * Fills a map marker's info window with the name, distance and thumbnail of the point tied to that
 * marker. The constructor inflates one layout, and each getInfoContents call refills its three
 * views, so every window shares the same View instance. The point comes from the static
 * marker-to-Ponto map in GoogleMapsPresenter, and the image path comes from the static point list
 * in ApplicationController. The image is loaded through the Universal Image Loader singleton.
 * getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents for the
 * inner content.
 */
package com.belrenia.mundojuridico.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrenia.mundojuridico.ApplicationController;
import com.belrenia.mundojuridico.ImageCacheutil;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.model.Ponto;
import com.belrenia.mundojuridico.presenter.GoogleMapsPresenter;
import com.belrenia.view.imageview.CircleImageView;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private CircleImageView thumb;
    private TextView title;
    private TextView distance;
    private Context mContext;
    private View view;


    public CustomInfoWindowAdapter(Context context) {

        mContext = context;
        // The view is inflated with a null parent and attachToRoot false, because the map, not a
        // view hierarchy, hosts it.
        view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_info_window, null, false);

        title = (TextView) view.findViewById(R.id.tv_point_name);
        distance = (TextView) view.findViewById(R.id.tv_point_distance);
        thumb = (CircleImageView) view.findViewById(R.id.iv_thumb);


    }

    @Override
    public View getInfoContents(Marker marker) {

        if(GoogleMapsPresenter.mMarkers != null){
            // Markers are matched by their map-assigned ID string; a marker missing from the map
            // gives null, and the map then uses its default contents.
            Ponto object = GoogleMapsPresenter.mMarkers.get(marker.getId());
            if (object != null) {
                title.setText(object.name);
                distance.setText(object.distance);
                // The loop does not stop at the first match, so each entry in listPontos with the
                // same id starts its own image request into thumb.
                for (int i = 0; i < ApplicationController.listPontos.size(); i++) {
                    if (ApplicationController.listPontos.get(i).id == object.id) {
                        // The remote URL is the fixed host prefix joined with the point's relative
                        // image path, and it is passed along with that point's image_sha1.
                        ImageCacheutil.verifyImage("https://www.portal-service.example" + ApplicationController.listPontos.get(i).image, ApplicationController.listPontos.get(i).image_sha1);
                        // resetViewBeforeLoading clears the reused thumb, and default_points shows
                        // while loading, on failure, and when the URI is empty.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .resetViewBeforeLoading(true)
                                .showImageOnFail(R.drawable.default_points)
                                .showImageForEmptyUri(R.drawable.default_points)
                                .showImageOnLoading(R.drawable.default_points)
                                .build();
                        ImageLoader.getInstance().displayImage("https://www.portal-service.example" + ApplicationController.listPontos.get(i).image, this.thumb, options);
                    }
                }
                return view;
            } else {
                // Null makes the map fall back to its default info-window contents.
                return null;
            }

        } else {
            // The same fallback applies while the static marker map is null.
            return null;
        }

    }


    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

}
