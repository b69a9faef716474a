/*
 * Shows the reviews of the current tour, or of a single stop when stopIndex is above zero, and
 * lets the user add or delete a review. onCreate restores stopIndex and reads the user and the
 * current tour's internal id. onViewCreated wires the list, the action bar and an add-review
 * footer, and onResume starts an asynchronous fetch whose results arrive in OnResultReady, while
 * API failures reach ExceptionCaught. stopIndex chooses between the tour-level and stop-level API
 * calls for both fetching and deleting, and a finished delete triggers a fresh fetch.
 */
package com.peltevio.activities.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.peltevio.R;
import com.peltevio.activities.adapters.TourReviewsAdapter;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.api.eventlisteners.IAsyncDeleteReviewListener;
import com.peltevio.api.eventlisteners.IAsyncReviewsListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.DeleteReview;
import com.peltevio.api2.DeleteStopReview;
import com.peltevio.api2.Reviews;
import com.peltevio.api2.ReviewsStop;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Review;
import com.peltevio.models.Stop;
import com.peltevio.models.User;
import com.peltevio.ui.actionbar.ActionBarViewHolder;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.ui.review.AddTourReviewFooter;
import com.peltevio.ui.review.ReviewDeleteButton;
import com.peltevio.ui.review.TourReviewsListView;
import com.peltevio.utilities.utils.TourRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The stop index arrives through a non-default constructor, which this lint suppression permits;
 * it survives recreation only through the saved-state bundle.
 */
@SuppressLint("ValidFragment")
public class ReviewsFragment extends TourAwareMenuFragment implements
ReviewDeleteButton.ReviewDeleteListener, AddTourReviewFooter.ReviewAddListener, IAsyncReviewsListener,
OnBackPressedListener, IAsyncDeleteReviewListener,
IAsyncExceptionListener {

	private TourReviewsListView tourReviewsListView;
	private ActionBarViewHolder actionBarViewHolder;
	private User user;
	private long internalTourId;
	/**
	 * Zero or less selects tour-wide reviews; a positive value is the index passed to the
	 * repository's stop lookups on the stop-level paths.
	 */
	private int stopIndex;
	private ProgressBar pbLoader;
	
	public ReviewsFragment(){
	}

	public ReviewsFragment(int stop){
		stopIndex = stop;
	}

	@Override
	public String getScreenPath() {
		return this.getString(R.string.path_analytics_player_reviews);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the index after recreation, when the no-argument constructor has left it at
		// zero.
		if (savedInstanceState != null && savedInstanceState.containsKey("stopIndex")) {
			stopIndex = savedInstanceState.getInt("stopIndex");
		}

		this.user = DatabaseManager.getInstance().getUser();
		this.internalTourId = TourRepository.getInstance().getCurrentTour().getInternalTourID();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("stopIndex", stopIndex);
	}
	
	/**
	 * Both branches query by the tour's internal id; on the stop-level path the result is narrowed
	 * to one stop later, in OnResultReady.
	 */
	public void fetchReviewsAsync(){
		if (stopIndex<=0) {
			new Reviews(this,this).get(internalTourId);
		}
		else{
			new ReviewsStop(this,this).get(internalTourId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_tour_reviews, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.init(view);
		this.bind();

		// The footer gets this fragment as its ReviewAddListener, so its taps land in
		// onReviewAddRequested.
		this.tourReviewsListView.addFooterView(new AddTourReviewFooter(this
				.getActivity(), this));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetching on every resume reloads the list when the user comes back from
		// NewReviewFragment.
		this.fetchReviewsAsync();
	}

	private void init(View view) {
		this.tourReviewsListView = (TourReviewsListView) view
				.findViewById(R.id.lvTourReviews);
		this.actionBarViewHolder = (ActionBarViewHolder) view
				.findViewById(R.id.actionBarViewHolder);
		pbLoader = (ProgressBar) view.findViewById(R.id.pbLoader);
	}

	private void bind() {
		this.actionBarViewHolder.configure(TourRepository.getInstance()
				.getCurrentTour(), this.getWithMenuDrawerActivity(),
				ActionBarViewHolder.ActionBarTypeEnum.ReturnToActionBar,
				ActionBarViewHolder.GameActionBarTypeEnum.CloseActionBar);
	}

	private void returnToCurrentStop() {
		goToStop(this.getCurrentStopIndex());
	}

	@Override
	public void onReviewDeleteRequested(Review review) {
		user.getUserId();
		// The delete target follows stopIndex: the tour id for tour-level reviews, or the id of
		// the stop found at stopIndex.
		if (stopIndex<=0) {
			new DeleteReview(this,this).delete(internalTourId);
		}
		else{
			Stop stop = TourRepository.getInstance().getStop(stopIndex);
			new DeleteStopReview(this,this).delete(stop.getStopID());
		}
	}

	@Override
	public void onReviewAddRequested() {
		if (User.isAuthentified()) {
			NewReviewFragment reviewFragment = new NewReviewFragment(stopIndex);

			FragmentManager fm = getActivity().getSupportFragmentManager();

			// The fragment is added rather than replaced, so this list stays underneath; the
			// back-stack entry lets Back remove the new fragment.
			fm.beginTransaction()
			.addToBackStack("")
			.add(R.id.content_fragment_container, reviewFragment).commit();
		} else {
			Toast.makeText(this.getActivity(), R.string.label_login_required,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public MenuButton specifyMenuItemToHighlight(
			MenuItemsRepository menuItemsRepository) {

		return menuItemsRepository.REVIEWS;
	}

	@Override
	public String specifyActivityTitle() {
		return this.getActivity().getString(R.string.menu_reviews_rate_tour);
	}

	@Override
	public void OnResultReady(List<Review> r) {
		if (stopIndex<=0) {
			this.tourReviewsListView.setAdapter(new TourReviewsAdapter(this
				.getActivity(), r, this));
		}
		else{
			// The stop-level path keeps only reviews whose stop id matches the selected stop, and
			// rebuilds every stop's review count from this same result. Example: reviews for stops
			// 7, 7 and 9 with stop 7 selected show two rows and set the counts to 7→2, 9→1 and
			// every other stop→0.
			List<Review> res = new ArrayList<Review>();
			Stop stop = TourRepository.getInstance().getStop(stopIndex);
			
			// Counts are zeroed first so they don't pile up across repeated fetches, such as the
			// one that follows a delete.
			for (Stop stop1 : TourRepository.getInstance().getCurrentTour().getStops())
				stop1.setNumberOfReviews(0);
			for (Review rev:r){
				if (rev.getStopId()==stop.getStopID())
					res.add(rev);
				Stop stoprepo = TourRepository.getInstance().getStopById(rev.getStopId());
				// A review whose stop id isn't in the repository can still be listed, but it adds
				// to no count.
				if (stoprepo!=null)
					stoprepo.setNumberOfReviews(stoprepo.getNumberOfReviews()+1);
			}
			this.tourReviewsListView.setAdapter(new TourReviewsAdapter(this
					.getActivity(), res, this));
		}
		
		// The loader is hidden after either path once the adapter is set.
		pbLoader.setVisibility(View.GONE);
	}

	@Override
	public void onReviewDeleted() {
		fetchReviewsAsync();
	}

	@Override
	public void ExceptionCaught(APIException e) {
		pbLoader.setVisibility(View.GONE);
		// A toast needs an activity, so it is skipped once the fragment is detached.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), R.string.dialog_unknown_error_message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back sends the player to its current stop instead of popping the fragment.
		returnToCurrentStop();
	}
}
