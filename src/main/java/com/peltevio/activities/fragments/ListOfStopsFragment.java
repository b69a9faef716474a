/*
 * Lists the stops of the current tour, and tapping a stop row opens that stop. onCreate stores the
 * Tour; onCreateView inflates the list and a credits footer, calls init and resets isBinded;
 * onResume then runs bind once per created view to set the adapter, the action bar and the click
 * handler. Images the adapter loads are tagged with an owner id that onDestroyView uses to clear
 * them from the ImageLoader cache. A back press returns to the player's current stop.
 */
package com.peltevio.activities.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltevio.R;
import com.peltevio.activities.adapters.TourStopsAdapter;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.TourImagesCreditsLink;
import com.peltevio.ui.actionbar.ActionBarViewHolder;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.TourRepository;

@SuppressLint({"ValidFragment","InflateParams"})
public class ListOfStopsFragment extends TourAwareMenuFragment implements OnBackPressedListener {

    // Constants
    private static final String INTERNAL_TOUR_ID = "InternalTourID";
    // Owner tag passed to TourStopsAdapter in bind, so its images can be cleared together in
    // onDestroyView.
    private static final String LIST_OF_STOPS_FRAGMENT_OWNNER_ID = "ListOfStopsFragmentOwnnerId";

    // Data
    private Tour tour;

    // Private
    private boolean isBinded;

    // UI components
    private ListView lvStops;
    private TourStopsAdapter adapter;
    private ActionBarViewHolder actionBarViewHolder;
    private Typeface georgia;
    private TourImagesCreditsLink tourImagesCreditsLink;

    public static final ListOfStopsFragment newInstance() {
        ListOfStopsFragment f = new ListOfStopsFragment();
        return f;
    }

    // Implementattion of fragment lifecycle methods
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tour = TourRepository.getInstance().getCurrentTour();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the container's layout parameters are not
        // applied; this is why InflateParams is suppressed.
        View view = inflater.inflate(R.layout.fragment_tourpages_lists_of_stops,null);
        // A new footer is inflated for each created view, because a footer view can belong to only
        // one list.
        tourImagesCreditsLink = (TourImagesCreditsLink) inflater.inflate(R.layout.layout_thumbnail_credits, null);
        init(view);
        // Change state
        isBinded = false;
        return view;
    }

    @Override
    public void onStartChildFragment() {
        // Records in analytics that the stop list was opened for this tour.
        AnalyticsHelper.getInstance().openStopList(this.tour);
    }

    public void onResume() {
        super.onResume();
        if (!isBinded) {
            bind();

            // Change state
            isBinded = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clear the cache
        ImageLoader.getInstance().clearCacheByOwnerId(LIST_OF_STOPS_FRAGMENT_OWNNER_ID);
    }

    @Override
    public MenuButton specifyMenuItemToHighlight(MenuItemsRepository menuItemsRepository) {
        return menuItemsRepository.LIST_OF_STOPS;
    }

    public String specifyActivityTitle() {
        return getActivity().getString(R.string.menu_list_of_stops);
    }

    // Private methods
    private void init(View view) {
        lvStops = (ListView) view.findViewById(R.id.lvStops);
        actionBarViewHolder = (ActionBarViewHolder) view.findViewById(R.id.actionBarViewHolder);
        georgia = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/georgia.ttf");

        // The footer is added here in init, before bind sets the adapter, which older ListView
        // versions require. It is shown only when at least one credit exists.
        if(!allCreditsEmpty()){
            tourImagesCreditsLink.configure(tour, TourImagesCreditsLink.From.LIST_OF_STOPS);
            lvStops.addFooterView(tourImagesCreditsLink);
        }
    }

    private void bind() {
        adapter = new TourStopsAdapter(getActivity(), tour, getRoundedTypeFace(), georgia, LIST_OF_STOPS_FRAGMENT_OWNNER_ID);
        lvStops.setAdapter(adapter);
        actionBarViewHolder.configure(tour, getWithMenuDrawerActivity(), ActionBarViewHolder.ActionBarTypeEnum.ReturnToActionBar, ActionBarViewHolder.GameActionBarTypeEnum.CloseActionBar);
        lvStops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows of view type 0 from the adapter are treated as stops; clicks on any
                // other row type do nothing.
                if (adapter.getItemViewType(position) == 0) {
                    final Stop stop = adapter.getItem(position);
                    AnalyticsHelper.getInstance().openStopFromList(stop);
                    // Navigation uses the stop's own order value, not its position in the list.
                    goToStop(stop.getStopOrder());
                }
            }
        });
    }

    private void returnToCurrentStop(){
        goToStop(getCurrentStopIndex());
    }

    /* (non-Javadoc)
     * @see com.peltevio.ui.menu.base.OnBackPressedListener#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        returnToCurrentStop();
    }

    private boolean allCreditsEmpty(){
        // True only when the tour credit is empty and every stop credit is empty. For example, an
        // empty tour credit with one stop credit set gives false, so the footer is added.
        boolean res = TextUtils.isEmpty(tour.getThumbnailCredit()) && allStopsThumbnailCreditsEmpty(tour);
        return  res;
    }

    // Returns true for a tour with no stops, and stops looping at the first stop whose credit is
    // not empty.
    private boolean allStopsThumbnailCreditsEmpty(Tour tour){
        boolean res = true;
        for (Stop stop : tour.getStops()){
            if(!TextUtils.isEmpty(stop.getThumbnailCredit())){
                res = false;
                break;
            }
        }
        return res;
    }

    @Override
    public String getScreenPath() {
        return getString(R.string.path_analytics_player_stop_list);
    }
}
