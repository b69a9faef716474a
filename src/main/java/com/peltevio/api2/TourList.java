/*
 * Queries the tour catalogue by GET with paging, ordering and optional filters, or lists tours for
 * one internal tour ID, and delivers the parsed tours to the listener. get() and getTranslation()
 * set the request fields and then call sendRequest(). getEndPoint reads those fields to fill the
 * path template and appends one query parameter for each filter that is set. The fields keep their
 * values between calls on the same instance. getResponse parses a JSON array into a new list, or
 * reports unparsable text.
 */
package com.peltevio.api2;

import com.peltevio.api.eventlisteners.IAsyncTourListListener;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;
import com.peltevio.db.DatabaseManager;
import com.peltevio.utilities.JSONDeserializer;
import com.peltevio.utilities.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TourList extends BaseApiRequest {
    public IAsyncTourListListener callback;

    private String Lang;
    private String AuthorID;
    private String TopicID;
    private String CountryID;
    private String CityID;
    private String Keywords;
    private String gameType;
    private double Lat;
    private double Lng;
    private long tourId;
    private int Distance;
    /**
     * These defaults apply until get() or getTranslation() overwrites them.
     */
    private int PageSize = 10;
    private int PageIndex = 0;
    private String OrderBy = "TopRated";

    /**
     * getEndPoint substitutes the String field OrderBy, not a constant of this enum.
     */
    public enum OrderBy {
        Latest, TopRated, MostDownloaded, LowestPrice, Nearest
    }

    public TourList(IAsyncTourListListener c, IAsyncExceptionListener ce) {
        super(ce);
        this.callback = c;
    }


    @Override
    public Method getMethod() {
        return Method.GET;
    }

    /**
     * Treats null, the text "0" and whatever StringUtils.isEmpty rejects as unset, so an ID of "0"
     * adds no filter.
     */
    private boolean isEmpty(String field) {
        return  field == null || "0".equals(field) || StringUtils.isEmpty(field);
    }




    @Override
    public String getEndPoint() {
        // The placeholders are replaced in turn; for example OrderBy "Latest", PageIndex 2 and
        // PageSize 10 give .../Tour/List/Latest/2/10? before any filters are added.
        String endPoint = "/" + DatabaseManager.app_id_encrypted + "/Tour/List/{orderBy}/{pageIndex}/{pageSize}?";
        endPoint = endPoint.replace("{orderBy}", OrderBy);
        endPoint = endPoint.replace("{pageIndex}",  PageIndex + "");
        endPoint = endPoint.replace("{pageSize}", PageSize + "");

        // Each filter that is set gets a trailing &, so the URL ends in & or, with no filters, in
        // ?. The language is wrapped in single quotes, for example languages='en'&.
        if (!isEmpty(Lang)) {
            endPoint += "languages='" + Lang + "'&";
        }

        if (!isEmpty(AuthorID)) {
            endPoint += "authorID=" + AuthorID + "&";
        }

        if (!isEmpty(TopicID)) {
            endPoint += "topics=" + TopicID + "&";
        }

        if (!isEmpty(CountryID)) {
            endPoint += "countryID=" + CountryID + "&";
        }

        if (!isEmpty(CityID)) {
            endPoint += "cityID=" + CityID + "&";
        }

        // Only the keyword is URL-encoded. If encoding throws, the keyword parameter is dropped
        // and the rest of the URL is still built.
        if (!isEmpty(Keywords)) {
            try {
                endPoint += "keyword=" + URLEncoder.encode(Keywords, "UTF-8") + "&";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Zero means unset for the coordinates and the distance, so a latitude or longitude of
        // exactly 0 is never sent.
        if (Lat != 0) {
            endPoint += "latitude=" + Lat + "&";
        }

        if (Lng != 0) {
            endPoint += "longitude=" + Lng + "&";
        }

        if (Distance != 0) {
            endPoint += "distance=" + Distance + "&";
        }

        if (!isEmpty(gameType)) {
            endPoint += "gameTypes=" + gameType + "&";

        }

        // This field is non-zero only after getTranslation, and it is appended last without a
        // trailing &.
        if (tourId != 0) {
            endPoint += "internalTourID=" + tourId;
        }

        return endPoint;
    }

    @Override
    public String getContentType() {
        return "plain/text";
    }

    public void get(String Lang, String AuthorID, String TopicID,
                    String CountryID, String CityID,
                    String Keywords,
                    double Lat, double Lng, int Distance,
                    int PageSize, int PageIndex, String OrderBy,
                    String OrderByDescription, String gameType) {

        this.Lang = Lang;
        this.AuthorID = AuthorID;
        this.TopicID = TopicID;
        this.CountryID = CountryID;
        this.CityID = CityID;
        this.Keywords = Keywords;
        this.Lat = Lat;
        this.Lng = Lng;
        this.Distance = Distance;
        this.PageSize = PageSize;
        this.PageIndex = PageIndex;
        this.OrderBy = OrderBy;
        this.gameType = gameType;
        // Clears any tour ID left by an earlier getTranslation so that it is not appended to this
        // query.
        this.tourId = 0;

        this.sendRequest();
    }

    public void getTranslation(long tourId) {
        // Only ordering, paging and the tour ID are set here. Filters stored by an earlier get()
        // on this instance stay in their fields and are added to this query as well.
        this.OrderBy = "TopRated";
        this.PageIndex = 0;
        this.PageSize = 100;
        this.tourId = tourId;

        this.sendRequest();
    }



    @Override
    public void getResponse(String response) {
        JSONArray JSON = null;

        try {
            JSON = new JSONArray(response);
        } catch (JSONException e) {
            throwException("Could not parse JSON feed.");
            return;
        }

        JSONDeserializer jd = new JSONDeserializer();
        // Each response is parsed into a new ArrayList, so the lists from separate calls are never
        // shared.
        callback.OnResultReady(jd.toTours(JSON, new ArrayList<>()));
    }
}
