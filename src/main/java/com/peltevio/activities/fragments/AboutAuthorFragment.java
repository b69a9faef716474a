/*
 * Shows the author page of the tour that is current when the fragment is created. onCreate stores
 * that Tour, onCreateView inflates the layout, configures the action bar with it and looks up the
 * views, and onViewCreated fills those views, so the Tour must already be set when the view is
 * built. A back press leads to the player's current stop, and the overridden methods give the menu
 * entry to highlight, the screen title and the analytics path.
 */
package com.peltevio.activities.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.models.Tour;
import com.peltevio.ui.actionbar.ActionBarViewHolder;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.TourRepository;

import java.io.File;

/**
 * DefaultLocale is suppressed for the toUpperCase call on the category title, which uses the
 * device locale; under a Turkish locale, for example, "i" becomes a dotted capital "İ".
 */
@SuppressLint({"ValidFragment","DefaultLocale"})
public class AboutAuthorFragment extends TourAwareMenuFragment implements OnBackPressedListener {

    // Data
    private Tour tour;

    // UI components
    private ActionBarViewHolder actionBarViewHolder;
    private TextView authorName;
    private TextView authorDescription;
    private TextView authorCategory;
    private ImageView authorImage;
    private TextView authorShortDescription;

    /**
     * Creates the fragment
     *
     * @return a new AboutAuthorFragment
     */
    public static final AboutAuthorFragment newInstance() {
        AboutAuthorFragment f = new AboutAuthorFragment();
        return f;
    }

    // Implementattion of fragment lifecycle methods
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Tour reference is read once here, and every later step of this fragment uses this
        // same object.
        tour = TourRepository.getInstance().getCurrentTour();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_author, container, false);
        actionBarViewHolder = (ActionBarViewHolder) view.findViewById(R.id.actionBarViewHolder);
        // The tour is passed to the action bar here, so this relies on onCreate having stored it
        // first.
        actionBarViewHolder.configure(tour, getWithMenuDrawerActivity(), ActionBarViewHolder.ActionBarTypeEnum.ReturnToActionBar, ActionBarViewHolder.GameActionBarTypeEnum.CloseActionBar);
        authorName = (TextView) view.findViewById(R.id.tvAuthorName);
        authorDescription = (TextView) view.findViewById(R.id.tvAuthorDescription);
        authorShortDescription = (TextView) view.findViewById(R.id.tvAuthorShortDescription);
        authorCategory = (TextView) view.findViewById(R.id.tvAuthorCategory);
        authorImage = (ImageView) view.findViewById(R.id.ivAuthorPhoto);
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        authorName.setTypeface(getRoundedTypeFace());
        authorCategory.setTypeface(getRoundedTypeFace());

        // Show the placeholder when the author has no usable photo
        if (tour.getAuthorPhoto() == null || tour.getAuthorPhoto().equals("null") || tour.getAuthorPhoto().trim().isEmpty()) {
            authorImage.setImageResource(R.drawable.common_thumbnail_author_missing_152);
        } else {
            // The stored photo name is resolved to a local file path and loaded from a file Uri;
            // the loading drawable shows until it is ready, and the image is drawn rounded.
            ImageLoader.getInstance().DisplayImage(Uri.fromFile(new File(FileUtils.getImagePath(tour.getAuthorPhoto()))),
                    authorImage,
                    new ImageLoader.ImageLoaderOption()
                            .palceHolderRes(R.drawable.common_thumbnail_author_loading_152)
                            .round(true));
        }

        authorName.setText(tour.getAuthorDisplayName());
        authorShortDescription.setText(tour.getAuthorShortDescription());
        String categoryTitle = tour.getAuthorCategoryTitle();
        // An empty or null title leaves the TextView with its layout text, because setText is
        // skipped.
        if (!TextUtils.isEmpty(categoryTitle)) {
            authorCategory.setText(categoryTitle.toUpperCase());
        }
        authorDescription.setText(tour.getAuthorDescription());
        // The category color must be a string Color.parseColor accepts, such as "#RRGGBB";
        // anything else throws. It is used only when it is not empty.
        if (!TextUtils.isEmpty(tour.getAuthorCategoryColor())) {
            authorCategory.setTextColor(Color.parseColor(tour.getAuthorCategoryColor()));
        }
    }

    // Private methods
    private void returnToCurrentStop(){
        // getCurrentStopIndex and goToStop come from the base class, so this returns to the stop
        // the player is on.
        goToStop(getCurrentStopIndex());
    }

    /* (non-Javadoc)
     * @see com.peltevio.ui.menu.base.OnBackPressedListener#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // A back press on this page goes through returnToCurrentStop to reach the current stop.
        returnToCurrentStop();
    }

    // Tells the menu drawer which entry matches this page.
    public MenuButton specifyMenuItemToHighlight(MenuItemsRepository menuItemsRepository) {
        return menuItemsRepository.ABOUT_AUTHOR;
    }

    public String specifyActivityTitle() {
        return getActivity().getString(R.string.menu_about_author);
    }

    @Override
    public String getScreenPath() {
        // Screen path reported to analytics for this page.
        return getString(R.string.path_analytics_player_about_author);
    }
}
