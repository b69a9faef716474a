/*
 * Lists game challenges as inventory rows, one per challenge, with an optional trailing row
 * counting objects still not discovered. The count passed to the constructor decides whether that
 * row exists and what it says, and getCount, getViewTypeCount and getItemViewType all follow it.
 * getView fills each challenge row by pointing shared view fields at it in initView and then
 * writing them in bindView, choosing among three looks by challenge status.
 */
package com.peltevio.activities.adapters.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Challenge;
import com.peltevio.utilities.utils.DateUtils;

import java.util.List;

public class ObjectListAdapter extends BaseAdapter {
    /**
     * Per instance, so each adapter inflates rows with the inflater from its own context.
     */
    private LayoutInflater inflater = null;
    private List<Challenge> challenges;
    private Context context;
    private Typeface font;
    /**
     * True exactly when stillNotDiscovered is above zero; it adds the label row and its view type.
     */
    private boolean withStillNotDiscoveredLabel;
    private int stillNotDiscovered;
    /**
     * Shared fields pointing at the children of the row last passed to initView; bindView relies
     * on initView having run for the same row first.
     */
    private ImageView ivObjectThumbnail;
    private TextView tvObjectName;
    private TextView tvObjectDiscoveryDate;
    private TextView tvObjectLocation;
    private RelativeLayout rlObjectThumbnail;

    public ObjectListAdapter(Activity a, List<Challenge> challenges, int stillNotDiscovered, Typeface font) {
        super();
        inflater = (LayoutInflater) a.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.challenges = challenges;
        this.font = font;
        this.stillNotDiscovered = stillNotDiscovered;
        this.withStillNotDiscoveredLabel = (stillNotDiscovered > 0);
        this.context = a;

    }

    @Override
    public int getCount() {
        int size = challenges.size();
        size += (withStillNotDiscoveredLabel ? 1 : 0);
        return size;
    }

    @Override
    public Challenge getItem(int position) {
        return challenges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1 + (withStillNotDiscoveredLabel ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The label row sits right after the last challenge. Example: 4 challenges and 2
        // undiscovered give 5 rows, with position 4 of type 1.
        return (withStillNotDiscoveredLabel && position == challenges.size()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Challenge rows reuse a recycled view when one is given, and bindView overwrites every
        // field it set before.
        if (getItemViewType(position) == 0) {
            if (vi == null)
                vi = inflater.inflate(R.layout.game_layout_object_item, null);
            initView(vi);
            bindView(vi, position);
        } else if (getItemViewType(position) == 1) {
            // The label row is inflated fresh on every call, ignoring any recycled view.
            vi = inflater.inflate(R.layout.game_layout_object_still_not_discovered, null);
            TextView tvStillNotDisovered = (TextView) vi.findViewById(R.id.tvStillNotDisovered);
            tvStillNotDisovered.setTypeface(font);
            // The undiscovered count fills the string's format argument.
            tvStillNotDisovered.setText(context.getString(R.string.inventory_still_not_discovered, stillNotDiscovered));
        }
        return vi;
    }


    private void initView(View vi) {
        ivObjectThumbnail = (ImageView) vi.findViewById(R.id.ivObjectThumbnail);
        rlObjectThumbnail = (RelativeLayout) vi.findViewById(R.id.rlObjectThumbnail);
        tvObjectName = (TextView) vi.findViewById(R.id.tvObjectName);
        tvObjectLocation = (TextView) vi.findViewById(R.id.tvObjectLocation);
        tvObjectDiscoveryDate = (TextView) vi.findViewById(R.id.tvObjectDiscoveryDate);
        tvObjectName.setTypeface(font);
        tvObjectLocation.setTypeface(font);
        tvObjectDiscoveryDate.setTypeface(font, Typeface.ITALIC);
    }

    /**
     * Three cases by status. An obtained object (accomplished, or failed with
     * give-object-on-failure) shows its image, title, stop and discovery time on a tinted
     * background. A failed challenge with no object shows the lost thumbnail, and any other status
     * shows the unknown one. Both of these hide the date and reset the background to transparent,
     * so a reused row never keeps the obtained look.
     */
    private void bindView(View vi, int position) {
        if (getItem(position).getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED || (
                getItem(position).getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED && getItem(position).isGiveObjectOnFailure())) {
            rlObjectThumbnail.setBackgroundColor(context.getResources().getColor(R.color.cB4ACA6));
            ivObjectThumbnail.setImageBitmap(challenges.get(position).getObjectImage(context));
            tvObjectName.setText(getItem(position).getObjectTitle(context));
            // The stop order is turned into a string before formatting, so the resource's
            // placeholder receives text.
            tvObjectLocation.setText(context.getResources().getString(R.string.inventory_artefacts_subtitle,
                    "" + getItem(position).getStop().getStopOrder()));
            tvObjectDiscoveryDate.setVisibility(View.VISIBLE);
            // If formatting throws, the date view is cleared.
            try {
                tvObjectDiscoveryDate.setText(DateUtils.timeAgo(getItem(position).getProgressLastAttemptDate(), context));
            } catch (Exception e) {
                tvObjectDiscoveryDate.setText("");
            }
        } else if (getItem(position).getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED && !getItem(
                position).isGiveObjectOnFailure()) {
            rlObjectThumbnail.setBackgroundColor(Color.TRANSPARENT);
            ivObjectThumbnail.setImageResource(R.drawable.gaming_challenge_thumb_bg_lost);
            tvObjectName.setText(R.string.inventory_artefacts_failed_title);
            tvObjectLocation.setText(context.getResources().getString(R.string.inventory_artefacts_failed_subtitle,
                    "" + getItem(position).getStop().getStopOrder()));
            tvObjectDiscoveryDate.setVisibility(View.GONE);
        } else {
            rlObjectThumbnail.setBackgroundColor(Color.TRANSPARENT);
            ivObjectThumbnail.setImageResource(R.drawable.gaming_challenge_thumb_bg_unknown);
            tvObjectName.setText(R.string.inventory_artefacts_not_finished_title);
            tvObjectLocation.setText(context.getResources().getString(R.string.inventory_artefacts_not_finished_subtitle,
                            "" + getItem(position)
                                    .getStop()
                                    .getStopOrder()));
            tvObjectDiscoveryDate.setVisibility(View.GONE);
        }
    }

}
