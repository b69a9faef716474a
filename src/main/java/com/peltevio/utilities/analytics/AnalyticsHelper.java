package com.peltevio.utilities.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.peltevio.PeltevioApp;
import com.peltevio.R;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;

/**
 * Helper class for GAI analytics.
 */
public class AnalyticsHelper {

    private PeltevioApp app;
    private Tracker tracker;

    private static AnalyticsHelper instance;
    boolean isInit = false;

    /**
     * Singelton.
     *
     * @return shared instance
     */
    public static AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    /**
     * Singelton : private constructor.
     */
    private AnalyticsHelper() {
    }


    /**
     * Only the first call takes effect; later calls with another app are ignored. Until this runs,
     * app and tracker are null, and every event method needs both.
     */
    public void init(PeltevioApp app) {
        if (!isInit) {
            this.app = app;
            tracker = app.getTracker();
            isInit = true;
        }
    }

    /**
     * Logs screen view.
     *
     * @param path path to screen
     */
    public void enterScreen(String path) {
        // Screen views are silently skipped before init.
        if (tracker != null) {
            tracker.setScreenName(path);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


    /**
     * Logs "AR activation" event.
     *
     * @param tour tour
     */
    public void launchAR(Tour tour) {
        // Tour events in this group use the downloaded-tour category with the navigation action.
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        eventBuilder = setLabelForTour(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_AR, tour);

        // Unlike enterScreen, event methods send without a null check, so init must have run
        // first.
        tracker.send(eventBuilder.build());
    }


    /**
     * Logs "audio playing event".
     *
     * @param stop stop whose audio is played
     */
    public void playAudio(Stop stop) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        // Stop labels fill the pattern with the stop name, stop order and tour encrypted id, in
        // that order.
        eventBuilder = setLabelForStop(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_PLAYED_STOP, stop);

        tracker.send(eventBuilder.build());
    }


    /**
     * Logs "opened stop from AR" event.
     *
     * @param stop stop that opened from ar
     */
    public void openStopFromAR(Stop stop) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        eventBuilder = setLabelForStop(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_VISITED_STOP_FROM_AR, stop);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "opened stop from prev during auto" event.
     *
     * @param stop stop that opened
     */
    public void openStopFromPreviousAuto(Stop stop) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        eventBuilder = setLabelForStop(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_VISITED_STOP_FROM_PREV_AUTO, stop);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "opened stop from prev during finish challenge" event.
     *
     * @param stop stop that opened
     */
    public void openStopFromPreviousFinishChallenge(Stop stop) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        eventBuilder = setLabelForStop(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_VISITED_STOP_FROM_PREV_CHALLENGE, stop);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "opened stop from prev" event.
     *
     * @param stop stop that opened
     */
    public void openStopFromPrevious(Stop stop) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        eventBuilder = setLabelForStop(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_VISITED_STOP_FROM_PREV, stop);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "opened stop from next" event.
     *
     * @param stop stop that opened
     */
    public void openStopFromNext(Stop stop) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        eventBuilder = setLabelForStop(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_VISITED_STOP_FROM_NEXT, stop);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "opened stop from map" event.
     *
     * @param stop stop that opened from map
     */
    public void openStopFromMap(Stop stop) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        eventBuilder = setLabelForStop(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_VISITED_STOP_FROM_MAP, stop);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "opened stop from custom map" event.
     *
     * @param stop stop that opened from custom map
     */
    public void openStopFromCustomMap(Stop stop) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        eventBuilder = setLabelForStop(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_VISITED_STOP_FROM_CUSTOM_MAP, stop);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "opened stop from menu" event.
     *
     * @param stop stop that opened from menu
     */
    public void openStopFromMenu(Stop stop) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        eventBuilder = setLabelForStop(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_VISITED_STOP_FROM_MENU, stop);

        tracker.send(eventBuilder.build());
    }


    /**
     * Logs "opened stop from list" event.
     *
     * @param stop stop that opened from list
     */
    public void openStopFromList(Stop stop) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();
        eventBuilder = setLabelForStop(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_VISITED_STOP_FROM_LIST, stop);
        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "share tour" event.
     *
     * @param media social app name (twitter, facebook, etc)
     * @param tour  tour that is shared
     */
    public void shareTour(String media, Tour tour) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        // The shared label gets the media name first and the tour encrypted id second.
        eventBuilder = setEventLabel(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_SHARED, media, tour.getEncryptTourID());

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "open stop list" event.
     *
     * @param tour  tour that launched
     */
    public void openStopList(Tour tour) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        eventBuilder = setLabelForTour(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_LIST, tour);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "open menu" event.
     *
     * @param tour  tour that launched
     */
    public void openMenu(Tour tour) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        eventBuilder = setLabelForTour(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_MENU, tour);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "open map" event.
     *
     * @param tour  tour that launched
     */
    public void openMap(Tour tour) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        eventBuilder = setLabelForTour(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_MAP, tour);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "open custom map" event.
     *
     * @param tour  tour that launched
     */
    public void openCustomMap(Tour tour) {
        HitBuilders.EventBuilder eventBuilder =
                createEventDownloadedToursAndNavigation();

        eventBuilder = setLabelForTour(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DOWNLOADED_TOUR_CUSTOM_MAP, tour);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "search by topic" event.
     *
     * @param topicName topic name
     */
    public void searchByTopic(String topicName) {
        HitBuilders.EventBuilder eventBuilder =
                createDiscoverAndSearch();

        // Search labels take the single search value as given.
        eventBuilder = setEventLabel(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DISCOVER_SEARCH_TOPIC, topicName);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "search by game type" event.
     *
     * @param gameTypeName game type name
     */
    public void searchByGameType(String gameTypeName) {
        HitBuilders.EventBuilder eventBuilder =
                createDiscoverAndSearch();

        eventBuilder = setEventLabel(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DISCOVER_SEARCH_GAME_TYPE, gameTypeName);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "search by place city" event.
     *
     * @param placeCity place city name
     */
    public void searchByPlaceCity(String placeCity) {
        HitBuilders.EventBuilder eventBuilder =
                createDiscoverAndSearch();

        eventBuilder = setEventLabel(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DISCOVER_SEARCH_PLACE_CITY, placeCity);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "search by country" event.
     *
     * @param country country name
     */
    public void searchByCountry(String country) {
        HitBuilders.EventBuilder eventBuilder =
                createDiscoverAndSearch();

        eventBuilder = setEventLabel(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DISCOVER_SEARCH_PLACE_COUNTRY, country);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "search by author" event.
     *
     * @param author tour author
     */
    public void searchByAuthor(String author) {
        HitBuilders.EventBuilder eventBuilder =
                createDiscoverAndSearch();

        eventBuilder = setEventLabel(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DISCOVER_SEARCH_AUTHOR, author);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "search by keyword" event.
     *
     * @param keyword keyword
     */
    public void searchByKeyword(String keyword) {
        HitBuilders.EventBuilder eventBuilder =
                createDiscoverAndSearch();

        eventBuilder = setEventLabel(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DISCOVER_SEARCH_KEYWORD, keyword);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "search by language" event.
     *
     * @param tourId   tour id
     * @param language language code
     */
    public void searchByLanguage(String tourId, String language) {
        HitBuilders.EventBuilder eventBuilder =
                createDiscoverAndSearch();

        // The tour id fills the first placeholder and the language the second.
        eventBuilder = setEventLabel(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DISCOVER_SEARCH_LANGUAGE, tourId, language);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "search by near me" event.
     *
     * @param lat   latitude
     * @param lng   longitude
     */
    public void searchArroundMe(double lat, double lng) {
        HitBuilders.EventBuilder eventBuilder =
                createDiscoverAndSearch();

        // The coordinates are narrowed to float, which keeps about seven significant digits, so a
        // latitude near 48 is kept to within a few millionths of a degree.
        eventBuilder = setEventLabel(eventBuilder,
                R.string.values_analytics_GAI_EVENT_DISCOVER_SEARCH_AROUND_ME, (float) lat, (float) lng);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "tour info" event.
     *
     * @param tour tour that loaded.
     */
    public void openTourInfo(Tour tour) {
        HitBuilders.EventBuilder eventBuilder =
                createTourInfoAndNavigation();

        // Loading tour info is logged as navigation, while download, resume, update, play and
        // bookmark use the action type.
        eventBuilder = setLabelForTour(eventBuilder, R.string.values_analytics_GAI_EVENT_TOUR_INFO_LOAD, tour);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "Start download tour" event.
     *
     * @param tour tour that starts download
     */
    public void startDownloadTour(Tour tour) {
        HitBuilders.EventBuilder eventBuilder =
                createTourInfoAndAction();

        eventBuilder = setLabelForTour(eventBuilder, R.string.values_analytics_GAI_EVENT_TOUR_INFO_DOWNLOAD, tour);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "Resume download tour" event.
     *
     * @param tour tour that resumes download
     */
    public void resumeDownloadTour(Tour tour) {
        HitBuilders.EventBuilder eventBuilder =
                createTourInfoAndAction();

        eventBuilder = setLabelForTour(eventBuilder, R.string.values_analytics_GAI_EVENT_TOUR_INFO_RESUME, tour);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "Update tour" event.
     *
     * @param tour tour that starts update
     */
    public void updateTour(Tour tour) {
        HitBuilders.EventBuilder eventBuilder =
                createTourInfoAndAction();

        eventBuilder = setLabelForTour(eventBuilder, R.string.values_analytics_GAI_EVENT_TOUR_INFO_UPDATE, tour);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "Play with map" event.
     *
     * @param tour tour that starts play
     */
    public void playWithMap(Tour tour) {
        HitBuilders.EventBuilder eventBuilder =
                createTourInfoAndAction();

        eventBuilder = setLabelForTour(eventBuilder, R.string.values_analytics_GAI_EVENT_TOUR_INFO_PLAY_WITH_MAP, tour);

        tracker.send(eventBuilder.build());
    }

    /**
     * Logs "Bookmark the tour" event.
     *
     * @param tour tour that bookmarked
     */
    public void addBookmarkTour(Tour tour) {
        HitBuilders.EventBuilder eventBuilder =
                createTourInfoAndAction();

        eventBuilder = setLabelForTour(eventBuilder, R.string.values_analytics_GAI_EVENT_TOUR_INFO_BOOKMARK, tour);

        tracker.send(eventBuilder.build());
    }

    /**
     * Creates event lable and set it into eventBuilder.
     *
     * @param eventBuilder prepareddEventBuilder
     * @param stringId     id for string pattern in res/strings.xml
     * @param tour         tour to fill string pattern
     * @return eventBuilder that changed with label
     */
    private HitBuilders.EventBuilder setLabelForTour(HitBuilders.EventBuilder eventBuilder, int stringId, Tour tour) {
        // The pattern receives the tour name, then the encrypted tour id.
        eventBuilder = setEventLabel(eventBuilder, stringId, tour.getName(), tour.getEncryptTourID());
        return eventBuilder;
    }

    /**
     * Creates event lable and set it into eventBuilder.
     *
     * @param eventBuilder prepareddEventBuilder
     * @param stringId     id for string pattern in res/strings.xml
     * @param stop         has to fill string pattern
     * @return eventBuilder that changed with label
     */
    private HitBuilders.EventBuilder setLabelForStop(HitBuilders.EventBuilder eventBuilder, int stringId, Stop stop) {
        eventBuilder = setEventLabel(eventBuilder, stringId, stop.getName(), stop.getStopOrder(), stop.getTourEncryptTourID());
        return eventBuilder;
    }

    /**
     * Creates base event builder "Tour info - action" category.
     *
     * @return basedEventBilder
     */
    private HitBuilders.EventBuilder createTourInfoAndAction() {
        // Category and action text are resolved from string resources on every call.
        return createEvenBuilder(R.string.keys_analytics_cat_GAI_SCREEN_TOUR_INFO,
                R.string.keys_analytics_action_GAI_EVENT_TYPE_ACTION);
    }

    /**
     * Creates base event builder "Tour info - navigation" category.
     *
     * @return basedEventBilder
     */
    private HitBuilders.EventBuilder createTourInfoAndNavigation() {
        return createEvenBuilder(R.string.keys_analytics_cat_GAI_SCREEN_TOUR_INFO,
                R.string.keys_analytics_action_GAI_EVENT_TYPE_NAVIGATION);
    }

    /**
     * Creates base event builder "Discover - Search" category.
     *
     * @return basedEventBilder
     */
    private HitBuilders.EventBuilder createDiscoverAndSearch() {
        return createEvenBuilder(R.string.keys_analytics_cat_GAI_SCREEN_DISCOVER,
                R.string.keys_analytics_action_GAI_EVENT_TYPE_TOURS_SEARCH);
    }

    /**
     * Creates base event builder "Downloaded tour - Navigation" category.
     *
     * @return basedEventBilder
     */
    private HitBuilders.EventBuilder createEventDownloadedToursAndNavigation() {
        return createEvenBuilder(R.string.keys_analytics_cat_GAI_SCREEN_DOWNLOADED_TOUR,
                R.string.keys_analytics_action_GAI_EVENT_TYPE_NAVIGATION);
    }

    /**
     * Creates string for analytics usits.
     *
     * @param eventBuilder pregenerated event builder
     * @param stringId     string pattern for creating label
     * @param values       values for creating label
     * @return changed eventBulder
     */
    private HitBuilders.EventBuilder setEventLabel(HitBuilders.EventBuilder eventBuilder, int stringId, Object... values) {
        // getString formats the resource as a format pattern, filling placeholders by position, so
        // the order of the values must match the resource. Too few values throw
        // MissingFormatArgumentException, and extra values are ignored.
        String label = app.getString(stringId, values);
        eventBuilder.setLabel(label);
        return eventBuilder;
    }

    /**
     * Creates preset event builder based on category and action values id from res/string.
     *
     * @param categoryStringID id for resource
     * @param actionStringId   id for resource
     * @return presetedEventBuilder
     */
    private HitBuilders.EventBuilder createEvenBuilder(int categoryStringID, int actionStringId) {
        // A new builder is made for each event, so no label or value carries over between hits.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(app.getString(categoryStringID));
        eventBuilder.setAction(app.getString(actionStringId));
        return eventBuilder;
    }
}
