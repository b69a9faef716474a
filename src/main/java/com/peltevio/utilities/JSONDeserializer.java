/*
 * Turns org.json objects and arrays into the app's model objects: tours with their stops,
 * waypoints, custom maps and extra info, and stops with their images, videos, challenges, triggers
 * and bonuses, plus places, topics, game types, reviews, passes and tokens. Each list method walks
 * an array and hands every element to a matching single-item method. Single-item methods call list
 * methods for nested arrays, so one toTour call builds a whole tree. Most field reads go through
 * the private getters, which turn a missing or mistyped key into 0, false or an empty string
 * instead of an exception. Localized text comes from arrays of per-language entries, resolved
 * against LanguageUtils' current and default languages.
 */
package com.peltevio.utilities;

import android.util.Log;

import com.peltevio.models.Challenge;
import com.peltevio.models.CustomMap;
import com.peltevio.models.MoreInfo;
import com.peltevio.models.MoreInfoSection;
import com.peltevio.models.Pass;
import com.peltevio.models.PlaceTopics;
import com.peltevio.models.Proposition;
import com.peltevio.models.Review;
import com.peltevio.models.Stop;
import com.peltevio.models.StopBonus;
import com.peltevio.models.StopImage;
import com.peltevio.models.StopTrigger;
import com.peltevio.models.StopVideo;
import com.peltevio.models.Token;
import com.peltevio.models.Topic;
import com.peltevio.models.Tour;
import com.peltevio.models.Waypoint;
import com.peltevio.models.v2.City;
import com.peltevio.models.v2.Country;
import com.peltevio.utilities.utils.DateUtils;
import com.peltevio.utilities.utils.LanguageUtils;
import com.peltevio.utilities.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method works only from its arguments and LanguageUtils, so calls can be
 * made in any order on one instance.
 */
public class JSONDeserializer {

    //region Private JSON Helper Methods
    private int getInt(JSONObject json, String name) {
        // Returns 0 when the key is missing or not numeric. Three keys hold enum names instead of
        // numbers and are mapped to the enum's int value here. Any unrecognized name also gives 0,
        // and so does a missing one, because getString reads it as an empty string; for example,
        // challengeType "Riddle" gives 0.
        int res = 0;

//Custom Methods to deserialize Enums
        if (name.equals("challengeType")) {
            String challengeType = this.getString(json, name);
            if (challengeType.equals("Question")) {
                res = Challenge.ChallengeTypeEnum.Question.getValue();
            } else if (challengeType.equals("MCQText")) {
                res = Challenge.ChallengeTypeEnum.MCQText.getValue();
            } else if (challengeType.equals("MCQImage")) {
                res = Challenge.ChallengeTypeEnum.MCQImage.getValue();
            } else if (challengeType.equals("Blanks")) {
                res = Challenge.ChallengeTypeEnum.Blanks.getValue();
            } else if (challengeType.equals("FindObject")) {
                res = Challenge.ChallengeTypeEnum.FindObject.getValue();
            } else if (challengeType.equals("TakePhoto")) {
                res = Challenge.ChallengeTypeEnum.TakePhoto.getValue();
            }
        } else if (name.equals("objectType")) {
            String objectType = this.getString(json, name);
            // Only objectType maps an empty or missing value to None explicitly, instead of
            // leaving the 0 default.
            if (objectType.equals("None") || StringUtils.isEmpty(objectType)) {
                res = Challenge.ObjectTypeEnum.None.getValue();
            } else if (objectType.equals("Audio")) {
                res = Challenge.ObjectTypeEnum.Audio.getValue();
            } else if (objectType.equals("Letter")) {
                res = Challenge.ObjectTypeEnum.Letter.getValue();
            } else if (objectType.equals("Object")) {
                res = Challenge.ObjectTypeEnum.Object.getValue();
            } else if (objectType.equals("Puzzle")) {
                res = Challenge.ObjectTypeEnum.Puzzle.getValue();
            } else if (objectType.equals("Text")) {
                res = Challenge.ObjectTypeEnum.Text.getValue();
            }
        } else if (name.equals("scoreUnit")) {
            String scoreUnit = this.getString(json, name);
            if (scoreUnit.equals("Diamonds")) {
                res = Tour.ScoreUnitEnum.Diamonds.getValue();
            } else if (scoreUnit.equals("Coins")) {
                res = Tour.ScoreUnitEnum.Coins.getValue();
            } else if (scoreUnit.equals("Points")) {
                res = Tour.ScoreUnitEnum.Points.getValue();
            } else if (scoreUnit.equals("Pearls")) {
                res = Tour.ScoreUnitEnum.Pearls.getValue();
            } else if (scoreUnit.equals("GoldNuggets")) {
                res = Tour.ScoreUnitEnum.GoldNuggets.getValue();
            }
        } else {
            // Every other key is read as a plain number; the exception is swallowed so the 0
            // default stands.
            try {
                res = json.getInt(name);
            } catch (JSONException e) {
            }
        }

        return res;
    }

    /**
     * Same pattern as the numeric branch of getInt: 0 when the key is absent or unreadable, with
     * no logging.
     */
    private long getLong(JSONObject json, String name) {
        long res = 0;
        try {
            res = json.getLong(name);
        } catch (JSONException e) {
        }

        return res;
    }

    /**
     * Same pattern for doubles: coordinates, distances and prices read 0.0 when absent.
     */
    private double getDouble(JSONObject json, String name) {
        double res = 0;
        try {
            res = json.getDouble(name);
        } catch (JSONException e) {
        }

        return res;
    }

    /**
     * Missing or non-boolean values read as false, so every flag deserialized through here
     * defaults to off.
     */
    private boolean getBoolean(JSONObject json, String name) {
        boolean res = false;
        try {
            res = json.getBoolean(name);
        } catch (JSONException e) {
        }

        return res;
    }

    /**
     * Missing keys give an empty string, never null, so callers can call equals or isEmpty on the
     * result without checks. A value that comes back as the text "null" is also turned into an
     * empty string, so it is stored as blank rather than as that word.
     */
    private String getString(JSONObject json, String name) {
        String res = "";
        try {
            res = json.getString(name);
            if (res != null && res.equals("null")) {
                res = "";
            }
        } catch (JSONException e) {
        }

        return res;
    }

    /**
     * Scans entries that each hold a language code under lang and text under name. It keeps the
     * current-language text as label and the default-language text as defaultLabel, comparing
     * codes exactly (case-sensitive). Example: entries fr→"Musée" and en→"Museum", with current fr
     * and default en, give label "Musée" and defaultLabel "Museum". A language with no entry
     * leaves that label empty. A JSONException mid-scan logs and sets neither label.
     */
    public void putPlaceTopicsLabels(PlaceTopics item, JSONArray json, String name, String lang) {
        try {
            String label = "";
            String defaultLabel = "";

            // When the current and default languages are the same, a single matching entry fills
            // both labels.
            int count = json.length();
            for (int i = 0; i < count; i++) {
                if (this.getString(json.getJSONObject(i), lang).equals(LanguageUtils.getLanguage())) {
                    label = this.getString(json.getJSONObject(i), name);
                }
                if (this.getString(json.getJSONObject(i), lang).equals(LanguageUtils.getDefaultLanguage())) {
                    defaultLabel = this.getString(json.getJSONObject(i), name);
                }
                // If we have found both labels
                if (!defaultLabel.isEmpty() && !label.isEmpty()) {
                    break;
                }
            }
            item.setLabel(label);
            item.setDefaultLabel(defaultLabel);
        } catch (JSONException e) {
            Log.e("JSONDeserializer", "Unable to deserialize " + name);
        }
    }

    /**
     * Same scan as putPlaceTopicsLabels, but it compares codes case-insensitively and stores a
     * single name. That name is the current-language text when found, otherwise the
     * default-language text, otherwise an empty string. Example: only an "EN" entry "Spain", with
     * current "es" and default "en", gives name "Spain".
     */
    public void putCountryLabels(Country item, JSONArray json, String name, String lang) {
        try {
            String label = "";
            String defaultLabel = "";

            int count = json.length();
            for (int i = 0; i < count; i++) {
                if (this.getString(json.getJSONObject(i), lang).toLowerCase().equals(LanguageUtils.getLanguage().toLowerCase())) {
                    label = this.getString(json.getJSONObject(i), name);
                }
                if (this.getString(json.getJSONObject(i), lang).toLowerCase().equals(LanguageUtils.getDefaultLanguage().toLowerCase())) {
                    defaultLabel = this.getString(json.getJSONObject(i), name);
                }
                // If we have found both labels
                if (!defaultLabel.isEmpty() && !label.isEmpty()) {
                    break;
                }
            }
            // Collapses to one name, with the current language taking precedence over the default.
            if (!label.isEmpty()) {
                defaultLabel = label;
            }
            item.setName(defaultLabel);
        } catch (JSONException e) {
            Log.e("JSONDeserializer", "Unable to deserialize " + name);
        }
    }

    /**
     * Same logic as putCountryLabels, applied to a City.
     */
    public void putCityLabels(City item, JSONArray json, String name, String lang) {
        try {
            String label = "";
            String defaultLabel = "";

            int count = json.length();
            for (int i = 0; i < count; i++) {
                if (this.getString(json.getJSONObject(i), lang).toLowerCase().equals(LanguageUtils.getLanguage().toLowerCase())) {
                    label = this.getString(json.getJSONObject(i), name);
                }
                if (this.getString(json.getJSONObject(i), lang).toLowerCase().equals(LanguageUtils.getDefaultLanguage().toLowerCase())) {
                    defaultLabel = this.getString(json.getJSONObject(i), name);
                }
                // If we have found both labels
                if (!defaultLabel.isEmpty() && !label.isEmpty()) {
                    break;
                }
            }
            if (!label.isEmpty()) {
                defaultLabel = label;
            }
            item.setName(defaultLabel);
        } catch (JSONException e) {
            Log.e("JSONDeserializer", "Unable to deserialize " + name);
        }
    }

    /**
     * Resolves a localized field from entries keyed by "Lang" (capital L, unlike the languageID
     * key the label methods take as a parameter), comparing codes case-sensitively. The first
     * entry in the current language wins. Example: [{Lang:"en", Label:"Food"}] with current "de"
     * and default "en" returns "Food". Returns an empty string when neither language matches; if a
     * non-object element interrupts the scan, it returns whatever was found before it.
     */
    public String getString(JSONArray json, String name) {
        String res = "";
        try {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                if (this.getString(json.getJSONObject(i), "Lang").equals(LanguageUtils.getLanguage())) {
                    res = this.getString(json.getJSONObject(i), name);
                    break;
                }
            }
            // Also falls back when a current-language entry exists but its field is empty, so a
            // blank translation never hides the default one.
            if (res.equals("")) {
                for (int i = 0; i < count; i++) {
                    if (this.getString(json.getJSONObject(i), "Lang").equals(LanguageUtils.getDefaultLanguage())) {
                        res = this.getString(json.getJSONObject(i), name);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
        }

        return res;
    }
//endregion

    //region JSON to Tours Methods. With/without Stop/ Image/ Stop Images/ Waypoint
    public List<Tour> toTours(JSONArray json, List<Tour> tours) {
        if (json != null) {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                try {
                    // Every tour here is built fresh with updateDynamicFields on, so the rating,
                    // multi-language and anonymous-download flags are read too.
                    tours.add(toTour(json.getJSONObject(i), new Tour(), true));
                } catch (JSONException e) {
                }
            }
        }

        return tours;
    }

    /**
     * Fills the given Tour in place and returns it, so a caller can refresh an existing instance.
     * With updateDynamicFields false, isMultiLang, the average rating and the anonymous-download
     * flag keep the values already on oTour. Most scalar fields are overwritten, with a default
     * when their key is missing.
     */
    public Tour toTour(JSONObject json, Tour oTour, boolean updateDynamicFields) {
        // Read first so the author warning below can report the tour's internal id.
        oTour.setInternalTourID(this.getLong(json, "internalTourID"));

//        Author Information
        try {
            // If "author" is missing or not an object, every author field keeps its previous value
            // and only a warning is logged; the rest of the tour is still read.
            JSONObject author = json.getJSONObject("author");
            oTour.setAuthorCategoryColor(this.getString(author, "categoryColor"));
            oTour.setAuthorDescription(this.getString(author, "description"));
            oTour.setAuthorDisplayName(this.getString(author, "displayName"));
            oTour.setAuthorPhoto(this.getString(author, "photoReference"));
            oTour.setAuthorShortDescription(this.getString(author, "shortDescription"));
            oTour.setMoodstockAPIKey(this.getString(author, "moodStockAPIKey"));
            oTour.setMoodstockAPISecret(this.getString(author, "moodStockAPISecret"));
            oTour.setAuthorID(this.getString(author, "uid"));
            // Has its own try, so a missing or non-array categoryTitle logs a separate warning
            // instead of the author-level one. The title resolves through the "Lang"/"Label"
            // lookup.
            try {
                oTour.setAuthorCategoryTitle(this.getString(author.getJSONArray("categoryTitle"), "Label"));
            } catch (JSONException e) {
                Log.w("JSONDeserializer", "Unable to deserialize categoryTitle");
            }
        } catch (JSONException e1) {
            Log.w("JSONDeserializer", "Unable to deserialize Author Information for tour " + oTour.getInternalTourID() + "");
        }

//        Other fields
        oTour.setCityID(this.getString(json, "cityID"));
        oTour.setCountryID(this.getString(json, "countryID"));

        // Each nested collection sits in its own try, so a missing array skips only that
        // collection. Stops and waypoints are added one by one through addTransient methods rather
        // than set as a list.
        try {
            List<Stop> stops = toStops(json.getJSONArray("stops"));
            for (Stop item : stops) {
                oTour.addTransientStop(item);
            }
        } catch (JSONException e) {
        }

        try {
            List<Waypoint> waypoints = toWaypoints(json.getJSONArray("waypoints"));
            for (Waypoint item : waypoints) {
                oTour.addTransientWaypoint(item);
            }
        } catch (JSONException e) {
        }

        // More-info entries replace the tour's list as a whole, unlike stops and waypoints.
        try {
            oTour.setMoreInfoList(toMoreInfos(json.getJSONArray("moreInfos")));
        } catch (JSONException e) {
        }

//        Custom Map handling
        oTour.setIsCustom(this.getBoolean(json, "isCustom"));
        if (oTour.isIsCustom()) {
            try {
                List<CustomMap> customMaps = toCustomMaps(json.getJSONArray("customMaps"));
                for (CustomMap item : customMaps) {
                    oTour.addTransientCustomMap(item);
                }
            } catch (JSONException e) {
            }
        }

        oTour.setContainsAudio(this.getBoolean(json, "containsAudio"));
        oTour.setContainsText(this.getBoolean(json, "containsText"));
        oTour.setCoverThumbnail(this.getString(json, "cover"));
        oTour.setDataSize(this.getLong(json, "dataSize"));
        oTour.setDistance(this.getDouble(json, "distance"));
        oTour.setDuration(this.getInt(json, "duration"));
        oTour.setEncryptTourID(this.getString(json, "encryptTourID"));
        oTour.setBeaconProximity(this.getInt(json, "beaconProximity"));
        oTour.setBeaconUUID(this.getString(json, "beaconUUID"));

        // Skipped when refreshing, so a value already on oTour survives a payload that omits it.
        if (updateDynamicFields) {
            oTour.setIsMultiLang(this.getBoolean(json, "isMultiLang"));
        }

        oTour.setLanguageID(this.getString(json, "lang"));
        oTour.setLatitude(this.getDouble(json, "latitude"));
        oTour.setLongitude(this.getDouble(json, "longitude"));
        oTour.setName(this.getString(json, "name"));
        oTour.setNumberOfPOIs(this.getInt(json, "numberOfPOIs"));
        oTour.setNumberOfStops(this.getInt(json, "numberOfStops"));
        oTour.setPresentation(this.getString(json, "presentation"));
        if (oTour.getProductIdentifier().equals("") && oTour.getProductIdentifier().equals("null")) {
            oTour.setProductIdentifier("");
        } else {
            oTour.setProductIdentifier(this.getString(json, "productIdentifier"));
        }
        oTour.setPublishDate(DateUtils.parseDate(this.getString(json, "publishDate")));
        // The rating and anonymous-download flag follow the same refresh rule as isMultiLang
        // above.
        if (updateDynamicFields) {
            oTour.setAverageRating(this.getDouble(json, "rating"));
            oTour.setAnonymousDownload(this.getBoolean(json, "isAnonymousDownload"));
        }
        oTour.setTextCredit(this.getString(json, "textCredits"));
        oTour.setThumbnailCredit(this.getString(json, "thumbCredits"));
        oTour.setThumbnail(this.getString(json, "thumbnail"));
        // tourID is read as an int while internalTourID is read as a long.
        oTour.setTourID(this.getInt(json, "tourID"));
        oTour.setVersion(this.getInt(json, "versionID"));
        oTour.setWithRoute(this.getBoolean(json, "withRoute"));

//        Game Fields
        oTour.setGameIntroduction(this.getString(json, "gamePresentation"));
        oTour.setGameType(this.getString(json, "gameType"));
        oTour.setHaveFinalChallenge(this.getBoolean(json, "haveFinalChallenge"));
        oTour.setGame(this.getBoolean(json, "isGame"));
        oTour.setGameStopsLocked(this.getBoolean(json, "isStopHidden"));
        oTour.setGameRules(this.getString(json, "rewardRules"));
        // scoreUnit arrives as a name such as "Coins" and is mapped to its Tour.ScoreUnitEnum
        // value inside getInt; an unknown name gives 0.
        oTour.setScoreUnit(this.getInt(json, "scoreUnit"));
        return oTour;
    }
//endregion

    //region JSON to Individual Stop methods. With/without Stop Images
    public List<Stop> toStops(JSONArray json) {
        // Expects a non-null array; toTour gets it from getJSONArray, which throws rather than
        // returning null when the key is missing. Non-object elements are skipped with a warning.
        List<Stop> stops = new ArrayList<>();

        int count = json.length();
        for (int i = 0; i < count; i++) {
            try {
                stops.add(toStop(json.getJSONObject(i)));
            } catch (JSONException e) {
                Log.w("JSONDeserializer", "Unable to deserialize Stops");
            }
        }

        return stops;
    }

    /**
     * Builds a fresh Stop from flat fields, then reads each nested collection in its own try. A
     * missing or malformed array leaves only that collection unset.
     */
    public Stop toStop(JSONObject json) {
        Stop oStop = new Stop();
        oStop.setAudioCredit(this.getString(json, "audioCredits"));
        oStop.setAudioReference(this.getString(json, "audioReference"));
        oStop.setDescription(this.getString(json, "description"));
        oStop.setDistance(this.getDouble(json, "distance"));
        oStop.setDuration(this.getInt(json, "duration"));
        oStop.setIsSync(this.getBoolean(json, "isSync"));
        oStop.setLatitude(this.getDouble(json, "latitude"));
        oStop.setLocation(this.getString(json, "location"));
        oStop.setLongitude(this.getDouble(json, "longitude"));
        oStop.setName(this.getString(json, "name"));
        oStop.setMapId(this.getInt(json, "mapID"));
        oStop.setPresentation(this.getString(json, "presentation"));
        oStop.setStopID(this.getLong(json, "stopID"));
        oStop.setStopOrder(this.getInt(json, "stopOrder"));
        oStop.setTextCredit(this.getString(json, "textCredits"));
        oStop.setThumbnailCredit(this.getString(json, "thumbCredits"));
        oStop.setThumbnail(this.getString(json, "thumbnail"));
        oStop.setX(this.getDouble(json, "x"));
        oStop.setY(this.getDouble(json, "y"));

        oStop.setUnlockWhenAccomplished(this.getBoolean(json, "unlockWhenAccomplished"));

        try {
            oStop.setStopImageList(toStopImages(json.getJSONArray("stopImages")));
        } catch (JSONException e) {
        }

        try {
            // Each challenge brings its own propositions, so this call builds a second level of
            // nesting under the stop.
            oStop.setChallengeList(toChallengs(json.getJSONArray("challenges")));
        } catch (JSONException e) {
        }
        try {
            oStop.setStopVideoList(toStopVideos(json.getJSONArray("stopVideos")));
        } catch (JSONException e) {
        }


        try {
            // The has() check turns an absent key into a silent skip; a value that is present but
            // not an array still throws and is swallowed.
            if (json.has("stopTriggers")) {
                oStop.setStopTriggerList(toStopTriggers(json.getJSONArray("stopTriggers")));
            }
        } catch (JSONException e) {
        }

        try {
            // Bonuses live under the key "bonus" and follow the same has() guard as triggers.
            if (json.has("bonus")) {
                oStop.setStopBonusList(toStopBonuses(json.getJSONArray("bonus")));
            }
        } catch (JSONException e) {
        }

        try {
            // Panorama fields are read only when panoType is present, so stops without it keep the
            // Stop defaults for all seven fields.
            if (json.has("panoType")) {
                oStop.setPanoType(getString(json, "panoType"));
                oStop.setPanoFile(getString(json, "panoFile"));
                oStop.setPanoLatitude(getDouble(json, "panoLatitude"));
                oStop.setPanoLongitude(getDouble(json, "panoLongitude"));
                oStop.setPanoHeading(getDouble(json, "panoHeading"));
                oStop.setPanoPitch(getDouble(json, "panoPitch"));
                oStop.setPanoZoom(getDouble(json, "panoZoom"));
            }
        } catch (Exception ignore) {
        }

        return oStop;
    }
//endregion

    //region JSON to Individual StopImage methods
    public List<StopImage> toStopImages(JSONArray json) {
        // A null array gives an empty list. A non-object element is logged and skipped, and the
        // remaining images are kept.
        List<StopImage> stopImages = new ArrayList<>();

        if (json != null) {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                try {
                    stopImages.add(toStopImage(json.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.w("JSONDeserializer", "Unable to deserialize stop images");
                }
            }
        }

        return stopImages;
    }

    public StopImage toStopImage(JSONObject json) {
        // Reads a flat object only, so it cannot fail; each absent key yields 0, false or an empty
        // string.
        StopImage stopimage = new StopImage();
        stopimage.setImageID(this.getInt(json, "imageID"));
        stopimage.setImage(this.getString(json, "image"));
        stopimage.setCaption(this.getString(json, "caption"));
        stopimage.setCredit(this.getString(json, "credit"));
        stopimage.setTime(this.getInt(json, "time"));
        stopimage.setCropped(this.getBoolean(json, "isCroped"));
        stopimage.setBlobReference(this.getString(json, "blobReference"));
        stopimage.setOriginalName(this.getString(json, "originalName"));
        stopimage.setPosition(this.getInt(json, "position"));
        stopimage.setOrder(this.getInt(json, "order"));
        stopimage.setTitle(this.getString(json, "title"));
        stopimage.setDescription(this.getString(json, "description"));

        return stopimage;
    }
//endregion

    //region JSON to Individual StopVideos
    public List<StopVideo> toStopVideos(JSONArray json) {
        // Same null and skip handling as toStopImages.
        List<StopVideo> stopVideos = new ArrayList<>();

        if (json != null) {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                try {
                    stopVideos.add(toStopVideo(json.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.w("JSONDeserializer", "Unable to deserialize stop videos");
                }
            }
        }

        return stopVideos;
    }

    public StopVideo toStopVideo(JSONObject json) {
        // videoId is read as a long, while order and duration are ints.
        StopVideo video = new StopVideo();
        video.setVideoId(this.getLong(json, "videoId"));
        video.setCredit(this.getString(json, "credit"));
        video.setDescription(this.getString(json, "description"));
        video.setTitle(this.getString(json, "title"));
        video.setDuration(this.getInt(json, "duration"));
        video.setEncodedBlobFileName(this.getString(json, "encodedBlobFileName"));
        video.setOrder(this.getInt(json, "order"));
        return video;
    }
//endregion

    //region JSON to Individual Challenges
    public List<Challenge> toChallengs(JSONArray json) {
        // Same null and skip handling as the other list methods.
        List<Challenge> challenges = new ArrayList<>();

        if (json != null) {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                try {
                    challenges.add(toChallenge(json.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.w("JSONDeserializer", "Unable to deserialize challenges");
                }
            }
        }

        return challenges;
    }

    public Challenge toChallenge(JSONObject json) {
        // The JSON "description" key feeds the challenge's presentation. challengeType and
        // objectType are enum names converted inside getInt; for example, "MCQImage" becomes
        // Challenge.ChallengeTypeEnum.MCQImage's value. objectSubtype is read as a plain number.
        Challenge item = new Challenge();
        item.setChallengeID(this.getInt(json, "challengeID"));
        item.setPresentation(this.getString(json, "description"));
        item.setQuestion(this.getString(json, "question"));
        item.setGoodAnswer(this.getString(json, "goodAnswer"));
        item.setImageReference(this.getString(json, "imageReference"));
        item.setArOverlayImageReference(this.getString(json, "aROverlayImageReference"));
        item.setAudioReference(this.getString(json, "audioReference"));
        item.setChallengeType(this.getInt(json, "challengeType"));
        item.setMaximumNumberOfAttempts(this.getInt(json, "maxNumberOfAttempts"));
        item.setOrder(this.getInt(json, "order"));
        item.setAnswerComplement(this.getString(json, "answerComplementMessage"));
        item.setScore(this.getInt(json, "score"));
        item.setObjectType(this.getInt(json, "objectType"));
        item.setObjectSubtype(this.getInt(json, "objectSubtype"));
        item.setObjectBlobReference(this.getString(json, "objectBlobReference"));
        item.setObjectName(this.getString(json, "objectName"));
        item.setObjectShortDescription(this.getString(json, "objectShortDescription"));
        item.setObjectDescription(this.getString(json, "objectDescription"));

        item.setEnablePhotoWithObject(this.getBoolean(json, "enablePhotoWithObject"));
        item.setGiveAnswerOnFailure(this.getBoolean(json, "giveAnswerOnFailure"));
        item.setGiveObjectOnFailure(this.getBoolean(json, "giveObjectOnFailure"));
        item.setObjectImageID(this.getInt(json, "findObjectImageID"));

        // A missing propositions array leaves the challenge's list at its Challenge default,
        // without logging.
        try {
            item.setPropositionList(toPropositions(json.getJSONArray("propositions")));
        } catch (JSONException ignore) {
        }

        return item;
    }
//endregion

    //region JSON to Individual Propositions
    public List<Proposition> toPropositions(JSONArray json) {
        List<Proposition> propositions = new ArrayList<>();

        if (json != null) {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                try {
                    propositions.add(toProposition(json.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.w("JSONDeserializer", "Unable to deserialize propositions");
                }
            }
        }

        return propositions;
    }

    public Proposition toProposition(JSONObject json) {
        // The flag defaults to false when absent.
        Proposition item = new Proposition();
        item.setPropositionID(this.getInt(json, "propositionID"));
        item.setText(this.getString(json, "text"));
        item.setFlag(this.getBoolean(json, "flag"));
        item.setImageReference(this.getString(json, "imageReference"));
        item.setOrder(this.getInt(json, "order"));
        return item;
    }
//endregion

    //region JSON to Individual Waypoints methods
    public List<Waypoint> toWaypoints(JSONArray json) {
        // Expects a non-null array, which toTour supplies from getJSONArray.
        List<Waypoint> waypoints = new ArrayList<>();

        int count = json.length();
        for (int i = 0; i < count; i++) {
            try {
                waypoints.add(toWaypoint(json.getJSONObject(i)));
            } catch (JSONException e) {
                Log.w("JSONDeserializer", "Unable to deserialize Waypoints");
            }
        }

        return waypoints;
    }

    public Waypoint toWaypoint(JSONObject json) {
        // Carries geographic and X/Y coordinates plus a mapID, the same coordinate fields Stop
        // reads; absent ones default to 0.
        Waypoint oWaypoint = new Waypoint();
        oWaypoint.setLatitude(this.getDouble(json, "latitude"));
        oWaypoint.setLongitude(this.getDouble(json, "longitude"));
        oWaypoint.setMapId(this.getInt(json, "mapID"));
        oWaypoint.setOrder(this.getInt(json, "order"));
        oWaypoint.setWaypointID(this.getInt(json, "waypointID"));
        oWaypoint.setX(this.getDouble(json, "x"));
        oWaypoint.setY(this.getDouble(json, "y"));
        oWaypoint.setLinkID(this.getInt(json, "linkID"));
        return oWaypoint;
    }
//endregion

    //region JSON to Individual Place
    public List<Country> toPlaces(JSONArray json) {
        // Builds each country, then its cities. The country is added only after all its cities
        // succeed, so a missing "cities" array, a non-object city or a city without "cityNames"
        // drops the whole country silently.
        ArrayList<Country> countries = new ArrayList<>();

        if (json != null) {
            int countryCount = json.length();
            for (int i = 0; i < countryCount; i++) {
                try {
                    Country country = toCountry(json.getJSONObject(i));

                    // Re-fetches the element from the array rather than reusing the object passed
                    // to toCountry; both refer to the same entry.
                    JSONArray jCities = json.getJSONObject(i).getJSONArray("cities");
                    int cityCount = jCities.length();
                    for (int j = 0; j < cityCount; j++) {
                        City city = toCity(jCities.getJSONObject(j));
                        country.addCity(city);
                    }
                    countries.add(country);
                } catch (JSONException e) {
                }
            }
        }

        // Need to sort alphabetically
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(final Country s1, final Country s2) {
                return s1.getName().compareTo(s2.getName());
            }
        });

        return countries;
    }

    /**
     * Throws when countryNames is absent or not an array, which toPlaces turns into skipping the
     * country.
     */
    private Country toCountry(JSONObject json) throws JSONException {

        Country c = new Country();
        c.setCountryID(this.getInt(json, "countryID"));
        putCountryLabels(c, json.getJSONArray("countryNames"), "name", "languageID");
        c.setVisible(this.getBoolean(json, "visible"));

        return c;
    }

    /**
     * A missing cityNames array propagates to the caller as a JSONException; the other fields
     * default.
     */
    public City toCity(JSONObject json) throws JSONException {
        City c = new City();
        c.setCityID(this.getInt(json, "cityID"));
        putCityLabels(c, json.getJSONArray("cityNames"), "name", "languageID");
        c.setOrderPopular(this.getInt(json, "orderPopular"));
        c.setPopularCity(this.getBoolean(json, "isPopularCity"));
        c.setVisible(this.getBoolean(json, "visible"));
        return c;
    }
//endregion

    //region JSON to Individual Topic
    public List<PlaceTopics> toTopics(JSONArray json) {
        // Each Topic is returned typed as PlaceTopics.
        List<PlaceTopics> placesTopics = new ArrayList<>();

        if (json != null) {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                try {

                    Topic c = new Topic();

                    // topicID is read with the strict JSONObject.getInt rather than the defaulting
                    // helper. topicNames is fetched before putPlaceTopicsLabels runs. A topic
                    // missing either is logged and skipped.
                    c.setId(json.getJSONObject(i).getInt("topicID"));
                    this.putPlaceTopicsLabels(c, json.getJSONObject(i).getJSONArray("topicNames"), "name", "languageID");

                    placesTopics.add(c);
                } catch (JSONException e) {
                    Log.w("JSONDeserializer", "Unable to deserialize PlacesTopics");
                }
            }
        }

        return placesTopics;
    }
//endregion

    //region JSON to Individual GameTypes
    public List<PlaceTopics> toGameTypes(JSONArray json) {
        // Game types carry no translations. The raw gameType string serves as the string id, label
        // and default label alike; for example, {gameType:"Treasure", count:4} gives label
        // "Treasure" with a tour count of 4.
        List<PlaceTopics> placesTopics = new ArrayList<>();

        if (json != null) {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                try {

                    Topic c = new Topic();

                    // Strict getString and getInt are used here, so an entry without gameType or
                    // count is logged and skipped.
                    String gameType = json.getJSONObject(i).getString("gameType");
                    c.setSId(gameType);
                    c.setTourCount(json.getJSONObject(i).getInt("count"));
                    c.setLabel(gameType);
                    c.setDefaultLabel(gameType);

                    placesTopics.add(c);
                } catch (JSONException e) {
                    Log.w("JSONDeserializer", "Unable to deserialize PlacesTopics");
                }
            }
        }

        return placesTopics;
    }
//endregion

    //region JSON to Individual MoreInfo
    public List<MoreInfo> toMoreInfos(JSONArray json) {
        // Same null and skip handling as the other list methods.
        List<MoreInfo> moreInfos = new ArrayList<>();

        if (json != null) {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                try {
                    moreInfos.add(toMoreInfo(json.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.w("JSONDeserializer", "Unable to deserialize MoreInfos");
                }
            }
        }

        return moreInfos;
    }

    public MoreInfo toMoreInfo(JSONObject json) {
        // The title resolves through the "Lang"/"Label" lookup. Title and sections have separate
        // tries, so either can be missing without losing the other, and each failure logs its own
        // warning.
        MoreInfo moreInfo = new MoreInfo();
        moreInfo.setCategoryID(this.getInt(json, "categoryID"));
        moreInfo.setIcon(this.getInt(json, "icon"));
        moreInfo.setOrder(this.getInt(json, "order"));
        moreInfo.setType(this.getString(json, "type"));
        try {
            moreInfo.setTitle(this.getString(json.getJSONArray("title"), "Label"));
        } catch (JSONException e) {
            Log.w("JSONDeserializer", "Unable to deserialize title");
        }

        try {
            moreInfo.setMoreInfoSectionList(toMoreInfoSections(json.getJSONArray("sections")));
        } catch (JSONException e) {
            Log.w("JSONDeserializer", "Unable to deserialize sections");
        }

        return moreInfo;
    }
//endregion

    //region JSON to Individual MoreInfoSections
    public List<MoreInfoSection> toMoreInfoSections(JSONArray json) {
        List<MoreInfoSection> moreInfoSections = new ArrayList<>();

        if (json != null) {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                try {
                    moreInfoSections.add(toMoreInfoSection(json.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.w("JSONDeserializer", "Unable to deserialize MoreInfos");
                }
            }
        }

        return moreInfoSections;
    }

    public MoreInfoSection toMoreInfoSection(JSONObject json) {
        // The payload uses generic keys field1 to field3, and each is read into two setters.
        // field1 becomes the url and the transport type, field2 the title and the line number,
        // field3 the description and the station. All six are set whatever the section holds.
        MoreInfoSection moreInfoSection = new MoreInfoSection();
        moreInfoSection.setTitle(this.getString(json, "field2"));
        moreInfoSection.setUrl(this.getString(json, "field1"));
        moreInfoSection.setSectionDescription(this.getString(json, "field3"));
        moreInfoSection.setTransportType(this.getString(json, "field1"));
        moreInfoSection.setLineNumber(this.getString(json, "field2"));
        moreInfoSection.setStation(this.getString(json, "field3"));

        return moreInfoSection;
    }
//endregion

    //region JSON to Review
    public List<Review> toReviews(JSONArray json) {
        // Same null and skip handling as the other list methods.
        List<Review> list = new ArrayList<>();

        if (json != null) {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                try {
                    list.add(toReview(json.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.w("JSONDeserializer", "Unable to deserialize MoreInfos");
                }
            }
        }

        return list;
    }

    public Review toReview(JSONObject json) {
        // Review rating is read as an int, while the tour's average rating is read as a double.
        // The date is parsed from text, while the formatted date and time strings are kept as
        // given.
        Review item = new Review();

        item.setComment(this.getString(json, "comment"));
        item.setDate(DateUtils.parseDate(this.getString(json, "date")));
        item.setFormatedDate(this.getString(json, "formatedDate"));
        item.setFormatedTime(this.getString(json, "formatedTime"));
        item.setRating(this.getInt(json, "rating"));
        item.setUserDisplayName(this.getString(json, "userDisplayName"));
        item.setUserId(this.getString(json, "userId"));
        item.setUserPhoto(this.getString(json, "userPhoto"));
        item.setStopId(this.getInt(json, "stopId"));
        item.setDeletable(this.getBoolean(json, "isDeletable"));
        return item;
    }
//endregion

    //region JSON to Pass
    public List<Pass> toPasses(JSONArray json) {
        // Same null and skip handling as the other list methods.
        List<Pass> list = new ArrayList<>();

        if (json != null) {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                try {
                    list.add(toPass(json.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.w("JSONDeserializer", "Unable to deserialize MoreInfos");
                }
            }
        }

        return list;
    }

    public Pass toPass(JSONObject json) {
        // Reads from three levels. Contract fields, thumbnail, title and the begin and end dates
        // come from the top-level object. Distributor fields come from "owner". Currency, price,
        // pass code and activation date come from "pass".
        Pass item = new Pass();
        // Empty objects keep the field reads below safe when "owner" or "pass" is missing
        JSONObject owner = new JSONObject();
        JSONObject pass = new JSONObject();
        try {
            owner = json.getJSONObject("owner");
        } catch (JSONException e) {
            Log.w("JSONDeserializer", "Unable to deserialize owner");
        }

        try {
            pass = json.getJSONObject("pass");
        } catch (JSONException e) {
            Log.w("JSONDeserializer", "Unable to deserialize pas");
        }

        item.setPassContractID(this.getInt(json, "contractID"));
        item.setPassDescription(this.getString(json, "description"));
        item.setInstructions(this.getString(json, "instructions"));
        item.setPublic(this.getBoolean(json, "isPublic"));
        item.setNumberOfTours(this.getInt(json, "numberOfTours"));

        item.setDistributorCategoryColor(this.getString(owner, "categoryColor"));
        // Has its own try, so a missing title array does not stop the remaining distributor fields
        // from being read; it resolves through the "Lang"/"Label" lookup.
        try {
            item.setDistributorCategoryTitle(this.getString(owner.getJSONArray("categoryTitle"), "Label"));
        } catch (JSONException e) {
            Log.w("JSONDeserializer", "Unable to deserialize categoryTitle");
        }
        item.setDistributorDescription(this.getString(owner, "description"));
        item.setDistributorDisplayName(this.getString(owner, "displayName"));
        item.setDistributorPhoto(this.getString(owner, "photoReference"));
        item.setDistributorShortDescription(this.getString(owner, "shortDescription"));
        item.setDistributorID(this.getString(owner, "uid"));

        item.setDisplayCurrency(this.getString(pass, "displayCurrency"));
        item.setDisplayUnitPrice(this.getDouble(pass, "displayUnitPrice"));
        item.setPassCode(this.getString(pass, "passCode"));
        item.setActivationDate(DateUtils.parseDate(this.getString(pass, "strActivationDate")));
        // Begin and end dates come from the outer object, while the activation date above comes
        // from the nested pass object.
        item.setBeginDate(DateUtils.parseDate(this.getString(json, "strBeginDate")));
        item.setEndDate(DateUtils.parseDate(this.getString(json, "strEndDate")));

        item.setThumbnail(this.getString(json, "thumbnail"));
        item.setTitle(this.getString(json, "title"));

        return item;
    }
//endregion

    //region JSON to CustomMap
    public List<CustomMap> toCustomMaps(JSONArray json) {
        // Same null and skip handling as the other list methods.
        List<CustomMap> list = new ArrayList<>();

        if (json != null) {
            int count = json.length();
            for (int i = 0; i < count; i++) {
                try {
                    list.add(toCustomMap(json.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.w("JSONDeserializer", "Unable to deserialize CustomMaps");
                }
            }
        }

        return list;
    }

    public CustomMap toCustomMap(JSONObject json) {
        // Keys here are capitalized, unlike the camelCase keys used elsewhere; because JSON keys
        // are case-sensitive, lower-case names would not match. Two points, suffixed 1 and 2, are
        // each given in latitude/longitude and X/Y form.
        CustomMap item = new CustomMap();
        item.setGeolocalized(this.getBoolean(json, "IsGeolocalized"));
        item.setLatitude1(this.getDouble(json, "Latitude1"));
        item.setLatitude2(this.getDouble(json, "Latitude2"));
        item.setLongitude1(this.getDouble(json, "Longitude1"));
        item.setLongitude2(this.getDouble(json, "Longitude2"));
        item.setMapID(this.getInt(json, "MapID"));
        item.setMaxZoom(this.getInt(json, "MaxZoom"));
        item.setName(this.getString(json, "Name"));
        item.setOrder(this.getInt(json, "Order"));
        item.setMapImage(this.getString(json, "OriginalMapImage"));
        item.setResizedMapImage(this.getString(json, "ResizedMapImage"));
        item.setX1(this.getDouble(json, "X1"));
        item.setX2(this.getDouble(json, "X2"));
        item.setY1(this.getDouble(json, "Y1"));
        item.setY2(this.getDouble(json, "Y2"));

        return item;
    }
//endregion

    //region JSON to Token
    public Token toToken(JSONObject json) {
        // Uses snake_case keys in the OAuth 2.0 token-response style, plus a camelCase userName.
        // expires_in is kept as a raw long (0 if missing), with no conversion to a time here.
        Token item = new Token();

        item.setAccessToken(this.getString(json, "access_token"));
        item.setRefreshToken(this.getString(json, "refresh_token"));
        item.setTokenType(this.getString(json, "token_type"));
        item.setExpiresIn(this.getLong(json, "expires_in"));
        item.setUserName(this.getString(json, "userName"));

        return item;
    }
//endregion

    //region JSON to StopTrigger
    public List<StopTrigger> toStopTriggers(JSONArray json) {
        // Reads json.length() on every pass instead of caching it; the array is not modified here,
        // so the result is the same.
        List<StopTrigger> list = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                try {
                    list.add(toStopTrigger(json.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.w("JSONDeserializer", "Unable to deserialize stop trigger");
                }
            }
        }
        return list;
    }

    public StopTrigger toStopTrigger(JSONObject json) {
        // Trigger type and value are kept as raw strings, and stopId is read as a long.
        StopTrigger item = new StopTrigger();
        item.setStopId(getLong(json, "stopId"));
        item.setTriggerType(getString(json, "triggerType"));
        item.setValue(getString(json, "value"));
        return item;
    }
//endregion

    //region JSON to StopBonus
    public List<StopBonus> toStopBonuses(JSONArray json) {
        // Same null and skip handling as toStopTriggers.
        List<StopBonus> list = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                try {
                    list.add(toStopBonus(json.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.w("JSONDeserializer", "Unable to deserialize stop trigger");
                }
            }
        }
        return list;
    }

    public StopBonus toStopBonus(JSONObject json) {
        // bonusId is an int while stopId is a long. parameters is stored as an unparsed string.
        StopBonus item = new StopBonus();
        item.setBonusId(getInt(json, "bonusId"));
        item.setStopId(getLong(json, "stopId"));
        item.setType(getString(json, "type"));
        item.setFilename(getString(json, "filename"));
        item.setTitle(getString(json, "title"));
        item.setDescription(getString(json, "description"));
        item.setCredits(getString(json, "credits"));
        item.setParameters(getString(json, "parameters"));
        return item;
    }
//endregion
}
