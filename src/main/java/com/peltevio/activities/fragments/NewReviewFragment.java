/*
 * Form for rating and commenting on either the current tour or one of its stops, then posting the
 * review. onCreate restores stopIndex and reads the current tour's id; onViewCreated finds the
 * views, gives the rating view its star labels, sets up the action bar close button and enables
 * the controls. onClick checks the rating, disables the controls and posts through WriteReview or
 * WriteStopReview, with this fragment as both the result listener and the exception listener.
 * OnResultReady and ExceptionCaught then either close the form, which pops it off the back stack
 * and can refresh a reviews list, or show a dialog and enable the controls again.
 */
package com.peltevio.activities.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.api.eventlisteners.IAsyncWriteReviewListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.WriteReview;
import com.peltevio.api2.WriteStopReview;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Stop;
import com.peltevio.models.User;
import com.peltevio.ui.actionbar.ActionBarViewHolder;
import com.peltevio.ui.review.LinedEditText;
import com.peltevio.ui.review.TourReviewRatingView;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.DialogUtils;
import com.peltevio.utilities.utils.TourRepository;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ValidFragment is suppressed because stopIndex is given to a constructor instead of through
 * arguments. It is kept in the saved instance state.
 */
@SuppressLint("ValidFragment")
public class NewReviewFragment extends Fragment implements View.OnClickListener, IAsyncWriteReviewListener, IAsyncExceptionListener {

    /* BINDING */
    private int stopIndex;

    /* INSTANCE */
    private Long internalTourId;
    private User user;
    private ActionBarViewHolder actionBarViewHolder;
    private TourReviewRatingView tourReviewRatingView;
    private Button submitButton;
    private LinedEditText reviewCommentEditText;

    /**
     * The system uses this constructor when it recreates the fragment; stopIndex then stays 0
     * unless onCreate finds it in the saved state.
     */
    public NewReviewFragment() {
    }

    /**
     * Sublcass of Fragment to handle review rating and submitting view
     *
     * @param stopIndex index of the reviewed stop, or 0 or less to review the tour
     */
    public NewReviewFragment(int stopIndex) {
        this.stopIndex = stopIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the "stopIndex" key written in onSaveInstanceState, which overrides any value
        // given to the constructor.
        if (savedInstanceState != null && savedInstanceState.containsKey("stopIndex")) {
            stopIndex = savedInstanceState.getInt("stopIndex");
        }
        user = DatabaseManager.getInstance().getUser();
        // A current tour must exist when the fragment is created.
        internalTourId = TourRepository.getInstance().getCurrentTour().getInternalTourID();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("stopIndex", stopIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_tour_review_add_review, parentView, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A screen view is sent each time the fragment starts, so returning to the form counts
        // again.
        AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_player_reviews_new));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tourReviewRatingView = (TourReviewRatingView) view.findViewById(R.id.tourReviewRating);
        submitButton = (Button) view.findViewById(R.id.btnTourReviewSubmit);
        submitButton.setOnClickListener(this);
        reviewCommentEditText = (LinedEditText) view.findViewById(R.id.etReviewComment);

        TextView tourReviewLabel =  (TextView) view.findViewById(R.id.tvTourReviewLabel);
        // The five string ids are passed in order, from one star to five, along with the label
        // TextView.
        tourReviewRatingView.setLabels(tourReviewLabel, Arrays.asList(
                R.string.label_tour_star1,
                R.string.label_tour_star2,
                R.string.label_tour_star3,
                R.string.label_tour_star4,
                R.string.label_tour_star5
        ));

        // init must come before bind, because bind configures the action bar that init looks up;
        // enableControls then sets the starting state of the form.
        init(view);
        bind();
        enableControls();
    }

    // Partial disabling of the UI when the review is being submitted
    private void disableControls() {
        tourReviewRatingView.setRatingActivate(false);
        reviewCommentEditText.setEnabled(false);
        submitButton.setEnabled(false);
        submitButton.setClickable(true);
        submitButton.setBackgroundResource(R.drawable.model_rate_reviews_btn_submitting);
        reviewCommentEditText.looseFocus();
        submitButton.setText(R.string.label_submitting_review);
    }

    private void enableControls() {
        tourReviewRatingView.setRatingActivate(true );
        reviewCommentEditText.setEnabled(true);
        submitButton.setEnabled(true);
        submitButton.setClickable(true);
        submitButton.setBackgroundResource(R.drawable.g_tour_review_submit_background);
        submitButton.setText(R.string.label_submit_review);
    }

    // **********************
    // * Private methods
    // **********************
    private void init(View view) {
        actionBarViewHolder = (ActionBarViewHolder) view.findViewById(R.id.actionBarViewHolder);
    }

    private void bind() {
        actionBarViewHolder.configure(TourRepository.getInstance().getCurrentTour(),
                getWithMenuDrawerActivity(),
                ActionBarViewHolder.ActionBarTypeEnum.ReturnToActionBar,
                ActionBarViewHolder.GameActionBarTypeEnum.CloseActionBar);

        // The handler goes on whichever of the two ids the configured action bar contains, looking
        // for ibClose first; if neither is found, no close handler is set.
        View closeButton = actionBarViewHolder.findViewById(R.id.ibClose);
        if (closeButton == null){
            closeButton = actionBarViewHolder.findViewById(R.id.ivReturnToCurrent);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeNewReviewFragment();
                }
            });
        }
    }

    private WithMenuDrawerActivity getWithMenuDrawerActivity() {
        // The host activity must be a WithMenuDrawerActivity, or this cast throws a
        // ClassCastException.
        return ((WithMenuDrawerActivity) getActivity());
    }

    // **********************
    // * Event handlers for button submit
    // **********************
    @Override
    public void onClick(View v) {

        int rating = tourReviewRatingView.getCurrentRating();
        // A rating of 0 means no star was chosen, so a dialog with no title (id 0) is shown and
        // nothing is sent.
        if (rating == 0) {
            DialogUtils.createOkDialog(getActivity(),
                    0,
                    R.string.label_tour_no_star,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            // The submit button is disabled before posting so it can't be tapped again while the
            // request runs; the failure paths enable it again.
            disableControls();
            if (isNetworkAvailable()) {
                if (this.stopIndex <= 0) {
                    new WriteReview(this, this).post(rating, internalTourId, reviewCommentEditText.getTextAsString());
                } else {
                    final Stop stop = TourRepository.getInstance().getStop(stopIndex);
                    new WriteStopReview(this, this).post(rating, stop.getStopID(), reviewCommentEditText.getTextAsString());
                }
            } else {
                // When offline, no request is made: a body with a Message field goes through the
                // normal result handler, which shows the no-connection dialog and enables the
                // controls again.
                this.OnResultReady("{Message:\"no internet\"}");
            }
        }
    }

    private boolean isNetworkAvailable() {

        // Any active, connected network counts, not only Wi-Fi.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWIFINetworkInfo = mConnectivityManager.getActiveNetworkInfo();

        if (mWIFINetworkInfo != null && mWIFINetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    // Asynchronous listeners
    @Override
    public void OnResultReady(String result) {
        // A result carrying a "Message" field, or one that can't be parsed, is an error
        boolean isResultNotIntelligible = true;
        // For example, "{}" has no Message field, so it counts as success and the form closes;
        // text that is not JSON throws, leaves the flag true and shows the dialog.
        try{
            if (!new JSONObject(result).has("Message")) {
                isResultNotIntelligible = false;
            }
        }catch (JSONException ex){
        }

        // The no-connection dialog is used for every error result, not only for a missing network.
        if (isResultNotIntelligible) {
            DialogUtils.createOkDialog(getActivity(),
                    R.string.dialog_review_no_internet_connection_title,
                    R.string.dialog_review_no_internet_connection_message,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            ).show();

            enableControls();
        } else {
            closeNewReviewFragment();
        }
    }

    /**
     * Called after a successful post, after a duplicate-review dialog is dismissed, and from the
     * action bar close button.
     */
    public void closeNewReviewFragment(){
        // Pops the back stack entry that added the form. popBackStack() only schedules the removal,
        // so the list read below is taken without waiting for it.
        getActivity()
                .getSupportFragmentManager()
                .popBackStack();

        // Only the first fragment is checked for a reviews list to refresh
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        Iterator<Fragment> iterator = fragments.iterator();
        if (iterator.hasNext()) {
            final Fragment fragment = iterator.next();
            if (fragment instanceof ReviewsFragment) {
                ((ReviewsFragment) fragment).fetchReviewsAsync();
            }
        }
    }

    @Override
    public void ExceptionCaught(APIException ex) {
        // A "DuplicatedReviewError" message shows the tour or stop wording, chosen by stopIndex,
        // and closes the form once dismissed. Any other message shows a generic error and enables
        // the controls again, so the user can retry.
        if (ex.getMessage().equals("DuplicatedReviewError")) {
            if (this.stopIndex <= 0) {
                DialogUtils.createOkDialog(getActivity(),
                        R.string.dialog_review_duplicated_title,
                        R.string.dialog_review_duplicated_message,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                closeNewReviewFragment();
                            }
                        }
                ).show();
            } else {
                DialogUtils.createOkDialog(getActivity(),
                        R.string.dialog_review_duplicated_title_stop,
                        R.string.dialog_review_duplicated_message_stop,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                closeNewReviewFragment();
                            }
                        }
                ).show();
            }
        } else {
            DialogUtils.createOkDialog(getActivity(),
                    R.string.dialog_unknown_error_title,
                    R.string.dialog_unknown_error_message,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            enableControls();
                        }
                    }
            ).show();
        }
    }

}
