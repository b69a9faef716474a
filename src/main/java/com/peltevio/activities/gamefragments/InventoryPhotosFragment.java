/*
 * Shows a four-column grid of photos: one cell per take-photo challenge across all stops in tour
 * order, followed by the tour's game photos in reverse list order. The list is rebuilt on every
 * onResume. The adapter is created only in a pre-draw callback, once the grid's width is known, so
 * cells can be sized to fit it. Tapping a cell with a real reference opens PhotoPreview.
 */
package com.peltevio.activities.gamefragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.peltevio.R;
import com.peltevio.activities.PhotoPreview;
import com.peltevio.activities.adapters.game.PhotoListAdapter;
import com.peltevio.models.Challenge;
import com.peltevio.models.Stop;
import com.peltevio.models.TourGamePhoto;
import com.peltevio.utilities.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class InventoryPhotosFragment extends AbsctactInventoryFragment
		implements AdapterView.OnItemClickListener {

	private static final int NUMBER_OF_COLUMNS = 4;
	private PhotoListAdapter adapter;
	private List<String> photos;
	private GridView gridview;
	private int width = 0;

	@Override
	public View onCreateInventoryContent(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game_fragment_inventory_photos,
				null);
		gridview = (GridView) v.findViewById(R.id.gridview);
		gridview.setNumColumns(NUMBER_OF_COLUMNS);
		gridview.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		photos = new ArrayList<String>();
		for (Stop stop : getTour().getStops()) {
			for (Challenge itemChallenge : stop.getChallenges()) {
				if (itemChallenge.getChallengeType() == Challenge.ChallengeTypeEnum.TakePhoto
						.getValue()) {
					// Failed challenges get the marker "failed" in place of a reference, and
					// onItemClick skips these cells.
					if (itemChallenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED) {
						photos.add("failed");
					} else {
						// An empty reference is also skipped by onItemClick.
						photos.add(itemChallenge
								.getProgressTakenPhotoReference());
					}
				}
			}
		}
		List<TourGamePhoto> takenGamePhotos = getTour().getTourGamePhotos();
		for (int i = takenGamePhotos.size() - 1; i >= 0; i--) {
			photos.add(takenGamePhotos.get(i).getReference());
		}
		gridview.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Cell width is the grid width less 12dp, split over four columns with
						// integer division: a 500px grid with 12dp at 36px gives (500 - 36) / 4 =
						// 116px.
						width = (gridview.getWidth() - MathUtils
								.ConvertDpToPx(12, getActivity()))
								/ NUMBER_OF_COLUMNS;

						adapter = new PhotoListAdapter(getActivity(), photos,
								width);
						gridview.setAdapter(adapter);

						// Do not forget to remove the listener!
						gridview.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						// Returning false cancels this frame's drawing; the next pass draws with
						// the adapter in place.
						return false;
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is null if the fragment is destroyed before the first pre-draw callback has
		// run.
		if (adapter != null) {
			adapter.clearCache();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!adapter.getItem(position).equals("")
				&& !adapter.getItem(position).equals("failed")) {
			Intent intent = new Intent(getActivity(), PhotoPreview.class);
			intent.putExtra("URL", adapter.getItem(position));
			intent.putExtra("TourName", getTour().getName());
			intent.putExtra("ONLY_GAME_PHOTO", false);
			startActivity(intent);
		}
	}

	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_player_game_inventory_photos);
	}
}
