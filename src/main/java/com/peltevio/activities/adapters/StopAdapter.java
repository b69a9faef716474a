/*
 * Shows one row per stop with a thumbnail, name, order number, presentation text and, when the
 * stop has a duration, an audio time. Each getView call looks up the row's child views into shared
 * fields through initViewItems and then fills them, so those fields refer only to the row last
 * bound. The presentation text gets a fixed tilt whose direction alternates between even and odd
 * positions.
 */
package com.peltevio.activities.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Stop;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.utils.Utils;

import java.util.List;

public class StopAdapter extends BaseAdapter
{
    private LayoutInflater inflater = null;
    private TableLayout tlAudio;
    private ImageView ivStopThumbnail;
    private TextView tvStopOrder;
    private TextView tvStopName;
    private TextView tvStopDescription;
    private TextView tvStopDuration;

    /**
     * Passed in the image loader option with each thumbnail request.
     */
    private String ownerId = null;

    private Typeface font;
    // Animation
    public static final float ROTATION_ANGLE = 1.5f;
    private List<Stop> stops;

    public StopAdapter(Activity a, List<Stop> stops, Typeface font, String ownerId) {
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.stops = stops;
        this.font = font;
        this.ownerId = ownerId;
    }

    @Override
    public int getCount() {
        return stops.size();
    }

    @Override
    public Object getItem(int position)  {
        return stops.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View vi, ViewGroup vgroup)
    {
        if (vi == null)
            vi = inflater.inflate(R.layout.layout_stop, null);

        initViewItems(vi);

        //Display
        ImageLoader.getInstance().displayImagePeltevio(stops.get(position).getThumbnail(), ivStopThumbnail, new ImageLoader.ImageLoaderOption().palceHolderRes(R.drawable.common_thumbnail_stop_loading_400).ownerId(ownerId));
        tvStopDescription.setText(stops.get(position).getPresentation());
        tvStopName.setText(stops.get(position).getName());
        // Concatenating with an empty string turns the int order into text, so setText does not
        // treat it as a resource id.
        tvStopOrder.setText("" + stops.get(position).getStopOrder());

        //Rotate descriptions
        RotateAnimation ra = new RotateAnimation(1, position % 2 == 0 ? ROTATION_ANGLE : -ROTATION_ANGLE, 0, tvStopDescription.getHeight() / 2);
        ra.setFillAfter(true);
        ra.setDuration(0);
        tvStopDescription.startAnimation(ra);

        // A zero duration hides the audio table but keeps its space; otherwise the duration is
        // multiplied by 1000 before formatting, e.g. 90 becomes 90000.
        if (stops.get(position).getDuration() == 0)
            tlAudio.setVisibility(View.INVISIBLE);
        else{
            tlAudio.setVisibility(View.VISIBLE);
            tvStopDuration.setText(Utils.milliSecondsToTimer((stops.get(position).getDuration() * 1000)));
        }
        return vi;
    }

    private void initViewItems(View vi){
        ivStopThumbnail = (ImageView) vi.findViewById(R.id.ivStopThumbnail);
        tlAudio = (TableLayout) vi.findViewById(R.id.tlAudio);
        tvStopOrder = (TextView) vi.findViewById(R.id.tvStopOrder);
        tvStopName = (TextView) vi.findViewById(R.id.tvStopName);
        tvStopDescription = (TextView)vi.findViewById(R.id.tvStopDescription);
        tvStopDuration = (TextView)vi.findViewById(R.id.tvStopDuration);

        tvStopOrder.setTypeface(font);
        tvStopName.setTypeface(font);
        tvStopDescription.setTypeface(font);
    }
}
