/*
 * Adapts a list of places or topics in one of two modes chosen by the reference string. In
 * "places" mode the constructor can put an around-me city in front, and initList flattens the
 * items into string maps tagged Country, City or ShowMore, which back getCount, getItem and three
 * view types. In any other mode the adapter reads the PlaceTopics list directly, treating each
 * element as a Topic and rendering id -1000 as a header and every other id as a plain row. getView
 * rebinds the shared text view fields for each row before setting them.
 */
package com.peltevio.activities.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.City;
import com.peltevio.models.Country;
import com.peltevio.models.PlaceTopics;
import com.peltevio.models.Topic;
import com.peltevio.utilities.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class PlacesTopicsAdapter extends BaseAdapter {

    private TextView tvTourCount;
    private TextView tvCityName;
    private TextView tvCountryName;
    private Context context;
    private LayoutInflater inflater = null;

    private Typeface font;

    /**
     * Held by reference; in places mode with withShowMore the constructor inserts into this same
     * list, so the caller's list gains the around-me entry.
     */
    List<PlaceTopics> PlaceTopics;
    /**
     * Flattened rows used in places mode only; it stays empty in other modes.
     */
    List<HashMap<String, String>> list;

    String reference;

    private boolean withShowMore = true; //Should show the show more link.

    public PlacesTopicsAdapter(Activity activity, Typeface font, List<PlaceTopics> PlaceTopics, String reference, boolean withShowMore) {
        context = activity.getApplicationContext();
        this.font = font;
        this.reference = reference;
        this.withShowMore = withShowMore;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.PlaceTopics = PlaceTopics;
        list = new ArrayList<>();
        if ("places".equals(reference)) {
            //Add item of Around me
            if(withShowMore) {
                // Synthetic around-me entry: id -1000 marks it and country id 0 ties it to no
                // listed country.
                City arroundme = new City();
                arroundme.setCountryId(0);
                arroundme.setId(-1000L);
                arroundme.setLabel(activity.getResources().getString(R.string.titla_around_me));
                this.PlaceTopics.add(0, arroundme);
            }
            // Built once here; later changes to PlaceTopics are not copied into list.
            initList();
        }
    }

    /**
     * City rows take the labels of the most recent country seen, and each country resets
     * cityCount. With withShowMore only two cities follow a country, then one ShowMore row
     * carrying that country's id, and further cities are dropped. Example: country A with cities
     * a1 to a4 gives A, a1, a2, ShowMore(A), where a3 makes the ShowMore row and a4 is skipped.
     * The around-me entry comes before any country, so it gets empty country labels.
     */
    private void initList() {
        int cityCount = 0;
        String lastCountry = "";
        String lastCountryLabel = "";
        String lastCountryDefaulLabel = "";
        for (PlaceTopics item : PlaceTopics) {
            if (item instanceof Country) {
                HashMap<String, String> county = new HashMap<String, String>();
                county.put("Label", item.getLabel());
                county.put("DefaultLabel", item.getDefaultLabel());
                county.put("ID", "" + item.getId());
                county.put("Type", "Country");
                lastCountry = "" + item.getId();
                lastCountryLabel = item.getLabel();
                lastCountryDefaulLabel = item.getDefaultLabel();
                list.add(county);
                cityCount = 0;
            } else {
                // Without withShowMore this condition is always true and every city gets a row.
                if (cityCount < 2 || !withShowMore) {
                    HashMap<String, String> city = new HashMap<String, String>();
                    city.put("Label", item.getLabel());
                    city.put("DefaultLabel", item.getDefaultLabel());
                    city.put("TourCount", "" + item.getTourCount());
                    city.put("ID", "" + item.getId());
                    city.put("LastCountryLabel", lastCountryLabel);
                    city.put("LastCountryDefaultLabel", lastCountryDefaulLabel);
                    city.put("Type", "City");
                    list.add(city);
                    cityCount++;
                } else {
                    // Bumping cityCount past 2 makes the ShowMore row appear once per country.
                    if (cityCount == 2) {
                        HashMap<String, String> showmore = new HashMap<String, String>();
                        showmore.put("Type", "ShowMore");
                        showmore.put("LastCountry", lastCountry);
                        list.add(showmore);
                        cityCount++;
                    }
                }
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Type ids must stay below this count: places mode uses 0 to 2, topic mode uses 1 and 3,
        // so it reports 4.
        return "places".equals(reference) ? 3 : 4;
    }

    @Override
    public int getItemViewType(int position) {
        if ("places".equals(reference)) {
            return list.get(position).get("Type").equals("Country") ? 0 : (list.get(position).get("Type").equals("City") ? 1 : 2);
        } else {
            // Only the -1000 id gets the header layout, type 3.
            return PlaceTopics.get(position).getId() == -1000L ? 3 : 1;
        }
    }

    @Override
    public int getCount() {
        return "places".equals(reference) ? list.size() : PlaceTopics.size();
    }

    @Override
    public Object getItem(int position) {
        return "places".equals(reference) ? list.get(position) : PlaceTopics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View vi, ViewGroup vgroup) {
        if ("places".equals(reference)) {
            switch (getItemViewType(position)) {
                case 0: {

                    // Inflates only when nothing is recycled; a recycled view comes from a row of
                    // the same type, so its layout already matches.
                    if (vi == null)
                        vi = inflater.inflate(R.layout.layout_places_topics_header, null);

                    HashMap<String, String> country = (HashMap<String, String>) getItem(position);
                    getCountryView(vi);
                    tvCountryName.setText(country.get("Label"));

                    break;
                }
                case 1: {

                    if (vi == null)
                        vi = inflater.inflate(R.layout.layout_places_topics, null);

                    HashMap<String, String> city = (HashMap<String, String>) getItem(position);
                    getCityView(vi);
                    tvCityName.setText(city.get("Label"));
                    // The count view is hidden here, so a places row shows only its label.
                    tvTourCount.setVisibility(View.GONE);

                    break;
                }
                case 2: {

                    if (vi == null)
                        vi = inflater.inflate(R.layout.layout_places_showmore, null);

                    // The show-more row has no data to bind.
                    break;
                }
            }
        } else {
            // Every element is cast to Topic, so in this mode the list must hold only Topic
            // instances.
            Topic topic = (Topic) getItem(position);
            switch (getItemViewType(position)) {
                case 1: {
                    if (vi == null)
                        vi = inflater.inflate(R.layout.layout_places_topics, null);

                    getCityView(vi);
                    // Id 0 marks a topic whose label is passed through StringUtils.getGameType
                    // with the application context before display.
                    if(topic.getId() == 0L)
                        tvCityName.setText(StringUtils.getGameType(this.context, topic.getLabel()));
                    else
                        tvCityName.setText(topic.getLabel());
                    break;
                }
                case 3: {
                    if (vi == null)
                        vi = inflater.inflate(R.layout.layout_places_topics_header, null);

                    getCountryView(vi);
                    tvCountryName.setText(topic.getLabel());
                    break;
                }
            }
        }
        return vi;
    }

    /**
     * Must run before tvCountryName is used, since the field otherwise still points at a
     * previously bound row.
     */
    private void getCountryView(View vi) {
        tvCountryName = (TextView) vi.findViewById(R.id.tvCountryName);
        tvCountryName.setTypeface(font);
    }

    private void getCityView(View vi) {
        tvCityName = (TextView) vi.findViewById(R.id.tvCityName);
        tvTourCount = (TextView) vi.findViewById(R.id.tvTourCount);
        tvCityName.setTypeface(font);
    }

    public List<PlaceTopics> getPlaceTopics() {
        return PlaceTopics;
    }
}
