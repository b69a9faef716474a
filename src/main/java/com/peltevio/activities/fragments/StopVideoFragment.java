/*
 * Lists the videos of one stop in a ListView, one VideoTableView per row, under an action bar that
 * returns to the tour player. The stop is looked up in the current tour by its id, which comes
 * through newInstance or the stop-id constructor and is restored from the saved bundle in
 * onCreate. onCreateView then builds the adapter from that stop. Back returns the player to the
 * stop's position in the tour.
 */
package com.peltevio.activities.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.peltevio.R;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.models.Stop;
import com.peltevio.models.StopVideo;
import com.peltevio.models.Tour;
import com.peltevio.ui.actionbar.ActionBarViewHolder;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.ui.video.VideoTableView;
import com.peltevio.utilities.utils.TourRepository;

import java.util.List;

@SuppressLint("ValidFragment")
public class StopVideoFragment extends TourAwareMenuFragment implements OnBackPressedListener {

	protected ActionBarViewHolder actionBarViewHolder;
	protected ListView lvVideos;
	private final static String STOP_ID = "StopID";
	
    /**
     * Saved in the bundle under STOP_ID; stop is derived from it again on restore.
     */
    private long stopId;
    private Tour tour;
    private Stop stop;

    /**
     * Builds the fragment through the stop-id constructor. The adapter and onBackPressed
     * dereference stop, so it must come from that constructor or from restored state.
     */
    public static final StopVideoFragment newInstance(long stopId)
    {
    	StopVideoFragment f = new StopVideoFragment(stopId);
        return f;
    }

    public StopVideoFragment() {
    	
	}
    
    public StopVideoFragment(long stopId) {
        this.stopId = stopId;
        // Looks the stop up at construction time, so a tour must already be current in
        // TourRepository.
        this.stop = TourRepository.getInstance().getCurrentTour().findStopById(stopId);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		
        // Restores the stop before super.onCreate runs; without a bundle, the constructor's values
        // are kept.
        if (savedInstanceState != null) {
        	this.stopId = savedInstanceState.getLong(STOP_ID);
        	this.stop = TourRepository.getInstance().getCurrentTour().findStopById(stopId);
        }
        
        super.onCreate(savedInstanceState);
        this.tour = TourRepository.getInstance().getCurrentTour();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Only the id is saved; the Stop object is fetched from the repository again on restore.
		outState.putLong(STOP_ID, this.stopId);
	}
	
	@Override
	public View onCreateView(	LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tourpages_tour_stop_video_list, container, false);
		this.actionBarViewHolder = (ActionBarViewHolder) rootView.findViewById(R.id.actionBarViewHolder);
		this.lvVideos = (ListView) rootView.findViewById(R.id.lvVideos);
		
		// The adapter reads the stop's video list when it is constructed, so stop must already be
		// resolved by this point.
		StopVideoAdapter adapter = new StopVideoAdapter();
		this.lvVideos.setAdapter(adapter);
		
		this.actionBarViewHolder.configure(
				this.tour, 
				this.getWithMenuDrawerActivity(), 
				ActionBarViewHolder.ActionBarTypeEnum.ReturnToActionBar,
				ActionBarViewHolder.GameActionBarTypeEnum.CloseActionBar,
				ActionBarViewHolder.CurrentActiveButtonEnum.None);
		
		return rootView;
	}
	
	@Override
	public void onBackPressed() {
		// Sends the player to this stop's order position in the tour.
		this.goToStop(stop.getStopOrder());
	}
	
	@Override
	public MenuButton specifyMenuItemToHighlight(
			MenuItemsRepository menuItemsRepository) {
		
		return menuItemsRepository.findViewByStop(this.stop);
	}
	
	@Override
	public String specifyActivityTitle() {
		return "Videos";
	}
	
	@Override
	public String getScreenPath() {
		return this.getString(R.string.path_analytics_stop_video);
	}
	
	class StopVideoAdapter extends BaseAdapter {

		private List<StopVideo> videos;
		
		public StopVideoAdapter() {
			this.videos = stop.getStopVideos();
		}
		
		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The video id doubles as the row id.
			return videos.get(position).getVideoId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled row can be cast to VideoTableView because this adapter creates no other
			// row type.
			VideoTableView v = (VideoTableView) convertView;
			
			if (v == null) {

				v = new VideoTableView(
						StopVideoFragment.this.getActivity());
			}
			
			// Every row, new or recycled, is rebound to the video at the current position.
			v.setStopVideo((StopVideo) this.getItem(position));
			
			return v;
		}
	}
}
