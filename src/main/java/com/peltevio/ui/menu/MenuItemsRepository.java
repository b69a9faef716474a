/*
 * Holds one instance of each fixed drawer menu item, all built from the same Context in the
 * constructor, plus lists of per-tour stop and more-info buttons that callers fill. The eleven
 * items placed in tourDependentViews receive the current Tour through apply. apply also gives
 * SCORE_DETAILS the activity its details button needs. findViewByStop and findViewByMoreInfo map a
 * model object back to its button by comparing IDs with the object stored as that button view's
 * tag.
 */
package com.peltevio.ui.menu;

import android.content.Context;

import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.models.MoreInfo;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.MenuItemView;
import com.peltevio.ui.menu.base.TourDependentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuItemsRepository {
    // a list of views, that are dependent on the Tour object
    // they must implement TourDependentView
    public List<TourDependentView> tourDependentViews = new ArrayList<>();
    /**
     * Filled by addTourStopButton and emptied by deleteTourStopButtons; findViewByStop scans it.
     */
    public List<TourStopButton> tourStopsButtons = new ArrayList<>();
    /**
     * This class has no method that clears this list, unlike the stop buttons.
     */
    public List<TourMoreInfoMenuButton> tourMoreInfoMenuButtons = new ArrayList<>();

    public void addTourMoreInfoButton(TourMoreInfoMenuButton tourMoreInfoMenuButton) {
        tourMoreInfoMenuButtons.add(tourMoreInfoMenuButton);
    }

    /**
     * Only empties the list; any views already added to a layout stay there.
     */
    public void deleteTourStopButtons() {
        tourStopsButtons.clear();
    }

    public void addTourStopButton(TourStopButton tourStopButton) {
        tourStopsButtons.add(tourStopButton);
    }

    /**
     * Linear scan that returns the first button whose tag's stop ID equals the given stop's, or
     * null if none match. Each button's view tag must be a Stop, or the cast throws, and a null
     * stop throws on getStopID.
     */
    public MenuButton findViewByStop(Stop stop) {
        MenuButton foundTourStopButton = null;
        for (TourStopButton tourStopButton : tourStopsButtons) {
            Stop buttonStop = (Stop) tourStopButton.asView().getTag();
            if (stop.getStopID() == buttonStop.getStopID()) {
                foundTourStopButton = tourStopButton;
                break;
            }
        }
        return foundTourStopButton;
    }

    /**
     * Same scan as findViewByStop, keyed on MoreInfo.getId; the tag is set in the
     * TourMoreInfoMenuButton constructor, so every added button satisfies the cast.
     */
    public MenuButton findViewByMoreInfo(MoreInfo moreInfo) {
        MenuButton foundButton = null;
        for (TourMoreInfoMenuButton tourMoreInfoMenuButton : tourMoreInfoMenuButtons) {
            MoreInfo buttonsMoreInfo = (MoreInfo) tourMoreInfoMenuButton.asView().getTag();
            if (moreInfo.getId() == buttonsMoreInfo.getId()) {
                foundButton = tourMoreInfoMenuButton;
                break;
            }
        }
        return foundButton;
    }

    // menu items
    public final MenuHeader MENU_HEADER;
    public final SearchResultsCategory SEARCH_RESULTS;
    public final YourScoreMenuCategory YOUR_SCORE;
    public final TourInfoMenuCategory TOUR_INFO;
    public final TourStopsMenuCategory TOUR_STOPS;
    public final TourDescriptionMenuButton TOUR_DESCRIPTION;
    public final TourMapMenuButton TOUR_MAP;
    public final AboutAuthorMenuButton ABOUT_AUTHOR;
    public final ListOfStopsMenuButton LIST_OF_STOPS;
    public final IntroductionMenuButton INTRODUCTION;
    public final UnlockedStops UNLOCKED_STOPS;
    public final GameOver GAME_OVER;
    public final ScoreDetails SCORE_DETAILS;
    public final ShareMenuButton SHARE;
    public final ReviewsMenuButton REVIEWS;
    public final ExitMenuButton EXIT;

    /**
     * SEARCH_RESULTS, YOUR_SCORE, TOUR_INFO, TOUR_STOPS and EXIT are left out of
     * tourDependentViews, so apply never passes them the tour.
     */
    public MenuItemsRepository(Context context) {
        SEARCH_RESULTS = new SearchResultsCategory(context);
        MENU_HEADER = new MenuHeader(context);
        YOUR_SCORE = new YourScoreMenuCategory(context);
        TOUR_INFO = new TourInfoMenuCategory(context);
        TOUR_STOPS = new TourStopsMenuCategory(context);
        TOUR_DESCRIPTION = new TourDescriptionMenuButton(context);
        TOUR_MAP = new TourMapMenuButton(context);
        ABOUT_AUTHOR = new AboutAuthorMenuButton(context);
        LIST_OF_STOPS = new ListOfStopsMenuButton(context);
        INTRODUCTION = new IntroductionMenuButton(context);
        UNLOCKED_STOPS = new UnlockedStops(context);
        GAME_OVER = new GameOver(context);
        SCORE_DETAILS = new ScoreDetails(context);
        SHARE = new ShareMenuButton(context);
        REVIEWS = new ReviewsMenuButton(context);
        EXIT = new ExitMenuButton(context);
        tourDependentViews.addAll(Arrays.asList(MENU_HEADER, INTRODUCTION, LIST_OF_STOPS, REVIEWS,
                ABOUT_AUTHOR, TOUR_DESCRIPTION, SHARE, TOUR_MAP, UNLOCKED_STOPS, GAME_OVER, SCORE_DETAILS));
    }

    /**
     * The tour must not be null: ScoreDetails.setTour binds at once and calls tour.isGame(). Each
     * call also registers SCORE_DETAILS with GameListenersManager again.
     */
    public void apply(Tour tour, WithMenuDrawerActivity withMenuDrawerActivity) {
        // just update tour in tour dependent views and withMenuDrawerActivity in ScoreDetails
        for (TourDependentView tourDependentButton : tourDependentViews) tourDependentButton.setTour(tour);
        // Replaces the details button's click listener on every call, so a click reloads content
        // in the activity passed last.
        SCORE_DETAILS.setWithMenuDrawerActivity(withMenuDrawerActivity);
    }

}
