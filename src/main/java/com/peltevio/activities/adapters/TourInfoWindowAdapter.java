/*
 * Builds the map info window for a marker by looking up its tour in the marker-to-tour map and
 * inflating a new view with the tour name and thumbnail. Because getInfoWindow returns a full
 * view, the map uses it as the whole window and does not fall back to getInfoContents.
 */
package com.peltevio.activities.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.peltevio.R;
import com.peltevio.models.Tour;
import com.peltevio.utilities.ImageLoader;

import java.util.HashMap;

public class TourInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
{
	private Context context;
	private Typeface font;
	private HashMap<Marker, Tour> markerToTourHashMap;
	
	public TourInfoWindowAdapter (Context context, HashMap<Marker, Tour> markerToTourHashMap, Typeface font)
	{
		this.context = context;
		// Stored by reference, so markers the caller adds to the map later are found too.
		this.markerToTourHashMap = markerToTourHashMap;
		this.font = font;
	}
	
	@Override
	public View getInfoContents(Marker marker)
	{
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker)
	{
		// The marker must have an entry in the map, since the tour is used without a null check.
		final Tour tour = markerToTourHashMap.get(marker);
		final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View vi = mInflater.inflate(R.layout.layout_info_window, null);
        final TextView tvTitle = (TextView) vi.findViewById(R.id.tvTitle);
        final ImageView ivThumbnail = (ImageView) vi.findViewById(R.id.ivThumbnail);
        
        tvTitle.setTypeface(font);
        tvTitle.setText(tour.getName());
        ImageLoader.getInstance().displayImagePeltevio(tour.getThumbnail(), ivThumbnail);
		
        return vi;
	}
}
