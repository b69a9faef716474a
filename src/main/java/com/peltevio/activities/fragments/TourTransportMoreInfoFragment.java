/*
 * Shows the transport sections of one more-info entry of the current tour as a list under an
 * action bar. The entry is looked up by id in the current tour of `TourRepository`, either when
 * built through the id constructor or, after recreation, in `onCreate` from the saved id.
 * `onSaveInstanceState` stores that id again. Back press navigates to the stop index kept by the
 * base class.
 */
package com.peltevio.activities.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peltevio.R;
import com.peltevio.activities.adapters.MoreInfoTransportAdapter;
import com.peltevio.activities.fragments.generic.AbstractTourMoreInfoFragment;
import com.peltevio.models.MoreInfo;
import com.peltevio.ui.actionbar.ActionBarViewHolder;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.utilities.utils.TourRepository;

@SuppressLint({"ValidFragment", "InflateParams"})
public class TourTransportMoreInfoFragment extends AbstractTourMoreInfoFragment implements OnBackPressedListener {
    // Bundle key for the saved entry id.
    private static final String MoreInfoID = "MoreInfoID";
    private ActionBarViewHolder actionBarViewHolder;
    private MoreInfo moreInfo;
    private int moreInfoID;

    // The entry is resolved immediately and no fragment arguments are set, so recreation relies
    // only on saved state.
    public static final TourTransportMoreInfoFragment newInstance(int moreInfoID) {
        TourTransportMoreInfoFragment f = new TourTransportMoreInfoFragment(moreInfoID);
        return f;
    }

    public TourTransportMoreInfoFragment(int moreInfoID) {
        this.moreInfoID = moreInfoID;
        this.moreInfo = TourRepository.getInstance().getCurrentTour().findMoreInfosById(moreInfoID);
    }

    // Used on recreation; `moreInfo` is null until `onCreate` restores it.
    public TourTransportMoreInfoFragment() {
    }

    @Override
    public MoreInfo getMoreInfo() {
        return this.moreInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only on recreation is the entry looked up again from the saved id.
        if (savedInstanceState != null) {
            this.moreInfoID = savedInstanceState.getInt(MoreInfoID);
            this.moreInfo = TourRepository.getInstance().getCurrentTour().findMoreInfosById(this.moreInfoID);

        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the loaded entry's id, which requires `moreInfo` to be resolved by this point.
        outState.putInt(MoreInfoID, moreInfo.getId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No parent is passed, which is why `InflateParams` is suppressed.
        View v = inflater.inflate(R.layout.fragment_tourpages_more_info_transport, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.actionBarViewHolder = (ActionBarViewHolder) view.findViewById(R.id.actionBarViewHolder);
        // The action bar uses the entry's own tour, with the return-to type and the close game
        // bar.
        this.actionBarViewHolder.configure(this.moreInfo.getTour(), this.getWithMenuDrawerActivity(),
                ActionBarViewHolder.ActionBarTypeEnum.ReturnToActionBar,
                ActionBarViewHolder.GameActionBarTypeEnum.CloseActionBar);

        ListView transportListView = (ListView) view.findViewById(R.id.lvTransport);
        // The transport adapter turns each section of the entry into a list row.
        transportListView.setAdapter(new MoreInfoTransportAdapter(getActivity(), moreInfo.getMoreInfoSections()));
    }

    private void returnToCurrentStop()
    {
        // Returns to the stop index held by the base class.
        goToStop(this.getCurrentStopIndex());
    }

    @Override
    public void onBackPressed() {
        this.returnToCurrentStop();
    }

    @Override
    public String getScreenPath() {
            // Analytics path for this screen, read from a string resource.
            return this.getString(R.string.path_analytics_player_transport_more_info);
    }
}
