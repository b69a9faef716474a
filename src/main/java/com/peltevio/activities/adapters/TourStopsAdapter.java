/*
 * Feeds a list view with one row per unlocked stop of a tour, plus a trailing text row counting
 * the stops still locked when any remain. The constructor takes the unlocked stops and the locked
 * count from the tour, and getCount, getViewTypeCount and getItemViewType all follow that count.
 * getView inflates or reuses a stop row and points the shared view fields at it through init. It
 * then fills in the name, thumbnail, order, address and distance, and, for game tours whose stop
 * has challenges, a score panel.
 */
package com.peltevio.activities.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Challenge;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.MathUtils;
import com.peltevio.utilities.utils.StringUtils;

import java.io.File;
import java.util.List;

public class TourStopsAdapter extends BaseAdapter {
    /**
     * Per instance, so each adapter inflates rows with the inflater from its own
     * activity.
     */
    private LayoutInflater inflater = null;
    private Typeface rounded;
    private Typeface georgia;
    private Context context;
    private List<Stop> stops;
    private Tour tour;
    /**
     * Count of tour stops not yet unlocked, found as total stops minus unlocked stops; when above
     * zero it adds one extra row and one extra view type.
     */
    private int stillNotDiscovered;
    /**
     * These view fields hold the children of the row most recently passed to init, not of any
     * fixed row, so getView must call init for each row before writing to them.
     */
    private TextView tvStopName;
    private ImageView ivStopThumbnail;
    private TextView tvStopOrder;
    private TextView tvStopAdress;
    private RelativeLayout rlStopDistance;
    private TextView tvStopDistance;
    private RelativeLayout rlGamePanel;
    private TextView tvScore;
    private TextView tvChallenges;
    private ImageView ivChallengesFlag;
    private TextView tvObjects;
    private String ownerId = null;


    /**
     * Example: a tour with 5 stops of which 3 are unlocked gives stillNotDiscovered 2, rows 0 to 2
     * for the stops and row 3 for the locked-stops label. Rounded is applied to names, order,
     * score, challenges and objects, georgia in italic to distances, and ownerId goes to the
     * loader of the local thumbnail file.
     */
    public TourStopsAdapter(Activity activity, Tour tour, Typeface rounded, Typeface georgia, String ownerId) {
        this.tour = tour;
        stillNotDiscovered = tour.getStops().size() - tour.getUnlockedStops().size();
        stops = tour.getUnlockedStops();
        this.rounded = rounded;
        this.georgia = georgia;
        this.context = activity;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.ownerId = ownerId;
    }

    @Override
    public int getCount() {
        int size = stops.size();
        // The label row is added only when stops remain locked, so a tour with nothing unlocked
        // and nothing locked gives an empty list.
        return size + (stillNotDiscovered > 0 ? 1 : 0);
    }

    @Override
    public Stop getItem(int position) {
        // Valid only for stop rows, positions below the unlocked count; the label row has no
        // backing stop and must not be looked up here.
        return stops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType can return so the list recycles rows only into
        // rows of the same type.
        return 1 + (stillNotDiscovered > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // the last row shows the number of still locked stops
        return (position == getCount() - 1 && this.stillNotDiscovered > 0) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Stop rows reuse a recycled view when one is given, and init then rebinds the shared
        // fields to it so the previous stop's values are overwritten below.
        if (getItemViewType(position) == 0) {
            if (vi == null)
                vi = inflater.inflate(R.layout.layout_tour_stop, null);
            init(vi);
            Stop stop = getItem(position);
            // The score panel appears only for game tours whose stop has at least one challenge;
            // otherwise it is GONE and takes no space.
            if (tour.isGame() && stop.getChallenges().size() > 0) {
                rlGamePanel.setVisibility(View.VISIBLE);
                if (stop.getNumberOfObjects() > 0) {
                    tvObjects.setVisibility(View.VISIBLE);
                } else {
                    tvObjects.setVisibility(View.INVISIBLE);
                }
                tvScore.setText(stop.getEarnedScore() + "/" + stop.getTotalScore());
                tvScore.setTypeface(rounded);
                tvChallenges.setText(stop.getNumberOfAccomplishedChallenges() + "/" + stop.getChallenges().size());
                // The flag stays enabled while the stop is unfinished, and the objects counter
                // below follows the same rule.
                ivChallengesFlag.setEnabled(!stop.isStopFinished());
                tvChallenges.setTypeface(rounded);
                if (stop.getNumberOfObjects() > 0) {
                    // Counts objects earned: a challenge gives one when accomplished, or when
                    // failed with give-object-on-failure set. Example: one accomplished, one
                    // failed with object and one failed without, out of 4 objects, gives "2/4".
                    int res = 0;
                    for (Challenge challenge : stop.getChallenges()) {
                        if (challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED || (
                                challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED && challenge.isGiveObjectOnFailure()))
                            res++;
                    }
                    tvObjects.setText(res + "/" + stop.getNumberOfObjects());
                    tvObjects.setEnabled(!stop.isStopFinished());
                    tvObjects.setTypeface(rounded);
                }
            } else {
                rlGamePanel.setVisibility(View.GONE);
            }
            tvStopName.setText(stop.getName());
            // The thumbnail is requested twice on the same view: first by reference with a loading
            // placeholder and an empty owner id, then from the local image path with this
            // adapter's owner id.
            ImageLoader.getInstance().displayImagePeltevio(stops.get(position).getThumbnail(), ivStopThumbnail,
                    new ImageLoader.ImageLoaderOption().palceHolderRes(R.drawable.common_thumbnail_stop_loading_400).ownerId(""));
            File imageFile = new File(FileUtils.getImagePath(stop.getThumbnail()));
            ImageLoader.getInstance().DisplayImage(Uri.fromFile(imageFile), ivStopThumbnail, new ImageLoader.ImageLoaderOption().ownerId(ownerId));
            tvStopOrder.setText("" + stop.getStopOrder());
            // The address is cleared explicitly so a reused row never keeps the previous stop's
            // text.
            if (StringUtils.isEmpty(stop.getLocation())) {
                tvStopAdress.setText("");
            } else {
                tvStopAdress.setText(stop.getLocation());
            }
            if (stop.hasNextStop()) {
                rlStopDistance.setVisibility(View.VISIBLE);
                // A distance of zero or below hides only the text, leaving the distance area
                // itself visible.
                if (stop.getDistance() > 0) {
                    tvStopDistance.setText(MathUtils.getDistanceString(context, stop.getDistance()));
                    tvStopDistance.setVisibility(View.VISIBLE);
                } else {
                    tvStopDistance.setVisibility(View.GONE);
                }
            } else {
                // INVISIBLE rather than GONE keeps the distance area's space on a stop with no
                // next stop.
                rlStopDistance.setVisibility(View.INVISIBLE);
            }
        } else {
            // The label row is always built as a new centred TextView, even when a recycled view
            // is passed in.
            vi = new TextView(context);
            AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((TextView) vi).setGravity(Gravity.CENTER);
            // The locked count both selects the plural form and fills its format argument, so 2
            // locked stops pick the plural text for 2 and insert 2.
            vi.setLayoutParams(rlp);
            ((TextView) vi).setText(context.getResources().getQuantityString(R.plurals.stops_list_locked_stops_left, stillNotDiscovered, stillNotDiscovered));
        }
        return vi;
    }

    /**
     * Looks up a stop row's children into the shared fields and applies typefaces; it expects the
     * stop row layout and runs on every bind, not only on inflation.
     */
    private void init(View vi) {
        tvStopName = (TextView) vi.findViewById(R.id.tvStopName);
        ivStopThumbnail = (ImageView) vi.findViewById(R.id.ivStopThumbnail);
        tvStopOrder = (TextView) vi.findViewById(R.id.tvStopOrder);
        tvStopAdress = (TextView) vi.findViewById(R.id.tvStopAdress);
        rlStopDistance = (RelativeLayout) vi.findViewById(R.id.rlStopDistance);
        tvStopDistance = (TextView) vi.findViewById(R.id.tvStopDistance);
        tvStopName.setTypeface(rounded);
        tvStopOrder.setTypeface(rounded);
        tvStopDistance.setTypeface(georgia, Typeface.ITALIC);
        rlGamePanel = (RelativeLayout) vi.findViewById(R.id.rlGamePanel);
        tvScore = (TextView) vi.findViewById(R.id.tvScore);
        tvChallenges = (TextView) vi.findViewById(R.id.tvChallenges);
        ivChallengesFlag = (ImageView) vi.findViewById(R.id.ivChallengesFlag);
        tvObjects = (TextView) vi.findViewById(R.id.tvObjects);
    }


}
