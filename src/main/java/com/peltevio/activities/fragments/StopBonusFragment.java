/*
 * Lists the bonus panoramas of one stop and opens each one either in the app's cardboard activity
 * or in the Google Play services panorama viewer. The stop comes from the stop-id constructor or,
 * after recreation, from the saved id. onCreate also reads the current tour and builds a
 * GoogleApiClient with the Panorama API, which is connected in onStartChildFragment and
 * disconnected in onStop. onCreateView binds a StopBonusAdapter over the stop's bonus list, and
 * its rows are BonusTableView instances that rebind their click handlers to the bonus they
 * currently show.
 */
package com.peltevio.activities.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.panorama.Panorama;
import com.google.android.gms.panorama.PanoramaApi;
import com.peltevio.R;
import com.peltevio.activities.TourCardBoardActivity;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.models.Stop;
import com.peltevio.models.StopBonus;
import com.peltevio.models.Tour;
import com.peltevio.ui.actionbar.ActionBarViewHolder;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.FontLoader;
import com.peltevio.utilities.utils.TourRepository;

import java.io.File;
import java.util.List;

@SuppressLint("ValidFragment")
public class StopBonusFragment extends TourAwareMenuFragment
		implements OnBackPressedListener,
					GoogleApiClient.ConnectionCallbacks,
					GoogleApiClient.OnConnectionFailedListener{

	protected ActionBarViewHolder actionBarViewHolder;
	protected ListView lvVideos;
	private final static String STOP_ID = "StopID";

	/**
	 * Saved and restored under STOP_ID so that stop can be looked up again after recreation.
	 */
	private long stopId;
	private Tour tour;
	/**
	 * Null when the id isn't found in the current tour; onBackPressed allows for that case, while
	 * the adapter constructor reads from this field.
	 */
	private Stop stop;
	private GoogleApiClient mClient;

	public StopBonusFragment() {

	}

	/**
	 * Resolves the stop right away from the current tour, so a tour must already be current in
	 * TourRepository when this constructor runs.
	 */
	public StopBonusFragment(long stopId) {
		this.stopId = stopId;
		this.stop = TourRepository.getInstance().getCurrentTour()
				.findStopById(stopId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putLong(STOP_ID, this.stopId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_tourpages_tour_stop_video_list, container,
				false);
		this.actionBarViewHolder = (ActionBarViewHolder) rootView
				.findViewById(R.id.actionBarViewHolder);
		this.lvVideos = (ListView) rootView.findViewById(R.id.lvVideos);

		StopBonusAdapter adapter = new StopBonusAdapter();
		this.lvVideos.setAdapter(adapter);

		this.actionBarViewHolder.configure(this.tour,
				this.getWithMenuDrawerActivity(),
				ActionBarViewHolder.ActionBarTypeEnum.ReturnToActionBar,
				ActionBarViewHolder.GameActionBarTypeEnum.CloseActionBar,
				ActionBarViewHolder.CurrentActiveButtonEnum.None);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Runs before super.onCreate so the stop is resolved from the saved id first; without a
		// bundle, the values set by the constructor stand.
		if (savedInstanceState != null) {
			this.stopId = savedInstanceState.getLong(STOP_ID);
			this.stop = TourRepository.getInstance().getCurrentTour()
					.findStopById(stopId);
		}

		super.onCreate(savedInstanceState);
		this.tour = TourRepository.getInstance().getCurrentTour();
		// Built on the application context, with this fragment registered for both connection
		// callbacks; those callbacks have empty bodies here.
		mClient = new GoogleApiClient.Builder(getActivity().getApplicationContext(),
				this, this)
				.addApi(Panorama.API).build();
	}

	@Override
	public void onBackPressed() {
		if (this.stop != null) {
			// Returns to the stop's position in the tour, or falls back to index 0 when no stop
			// was resolved.
			goToStop(stop.getStopOrder());
		} else {
			goToStop(0);
		}
	}

	@Override
	public MenuButton specifyMenuItemToHighlight(MenuItemsRepository menuItemsRepository) {
		// Highlights the menu entry that belongs to this stop.
		return menuItemsRepository.findViewByStop(this.stop);
	}

	@Override
	public String specifyActivityTitle() {
		return "Bonus";
	}

	@Override
	public String getScreenPath() {
		return "/Player/Stop/Bonus";
	}

	class StopBonusAdapter extends BaseAdapter {

		List<StopBonus> bonus;

		/**
		 * Reads the bonus list from the enclosing fragment's stop; count, items and ids all come
		 * from this one reference.
		 */
		public StopBonusAdapter() {
			bonus = stop.getStopBonus();
		}

		@Override
		public int getCount() {
			return bonus.size();
		}

		@Override
		public Object getItem(int position) {
			return bonus.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The bonus id doubles as the row id.
			return bonus.get(position).getBonusId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row can be cast to BonusTableView because this adapter creates no other
			// row type; a new row is built only when nothing is recycled.
			BonusTableView view = (BonusTableView) convertView;
			if (view == null) {
				view = new BonusTableView(getActivity());
			}
			StopBonus item = (StopBonus) getItem(position);
			view.setStopBonus(item);
			return view;
		}
	}

	class BonusTableView extends RelativeLayout {
		TextView tvTitle;
		Button btnPhotoSphere;
		Button btnCardboard;
		ImageView ivThumb;
		StopBonus item;

		public BonusTableView(Context context) {
			// Inflates the row layout into this view itself (attachToRoot is true), then applies
			// the bundled fonts: bold for the title and regular for both buttons.
			super(context);
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(
					R.layout.view_panorama_bonus_table_row,
					this, true);
			tvTitle = (TextView) this.findViewById(R.id.tvTitle);
			btnPhotoSphere = (Button) this.findViewById(R.id.btnPhotoSphere);
			btnCardboard = (Button) this.findViewById(R.id.btnCardboard);
			tvTitle.setTypeface(FontLoader.getInstance().getFont(context,
					"fonts/HelveticaNeueBold.otf"));
			btnPhotoSphere.setTypeface(FontLoader.getInstance().getFont(context,
					"fonts/HelveticaNeueRegular.otf"));
			btnCardboard.setTypeface(FontLoader.getInstance().getFont(context,
					"fonts/HelveticaNeueRegular.otf"));
		}

		void setStopBonus(final StopBonus bonus) {

			tvTitle.setText(bonus.getTitle());
			// The listeners are replaced on every bind, so a recycled row opens the bonus it is
			// showing now, not the one it showed before.
			btnCardboard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent cardBoardIntent = new Intent(getActivity(),
							TourCardBoardActivity.class);
					// The cardboard activity receives the image path of the bonus file under the
					// "PanoFile" extra.
					cardBoardIntent.putExtra("PanoFile", FileUtils.getImagePath(bonus.getFilename()));
					startActivity(cardBoardIntent);
				}
			});

			btnPhotoSphere.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resolves the image as "../images" relative to the app's files directory,
					// then turns it into a content URI under the app's FileProvider authority so
					// the panorama service can be granted read access.
					File imagePath = new File(getContext().getFilesDir(), "../images");
					File newFile = new File(imagePath, bonus.getFilename());
					Uri contentUri = FileProvider.getUriForFile(getContext(),
							"com.peltevio.fileprovider", newFile);
					// Load and display the image
					PendingResult<PanoramaApi.PanoramaResult> result =
							Panorama.PanoramaApi.loadPanoramaInfoAndGrantAccess(mClient, contentUri);
					// The result arrives asynchronously; the viewer starts only on success with a
					// non-null intent, and in every other case nothing happens.
					result.setResultCallback(new ResultCallback<PanoramaApi.PanoramaResult>() {
						@Override
						public void onResult(PanoramaApi.PanoramaResult result) {
							if (result.getStatus().isSuccess()) {
								Intent viewerIntent = result.getViewerIntent();
								if (viewerIntent != null) {
									startActivity(viewerIntent);
								}
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onStartChildFragment() {
		super.onStartChildFragment();
		// The Panorama request in the row click goes through mClient, which is connected here.
		mClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the connect call above and releases the client once the fragment stops.
		mClient.disconnect();
	}
}
