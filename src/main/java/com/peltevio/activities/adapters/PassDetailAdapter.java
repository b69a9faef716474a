/*
 * Feeds a list view whose first row describes a pass and whose remaining rows describe its tours,
 * so every position past zero maps to tours index position minus one. getView picks one of two
 * layouts by view type, then calls initPass or initTour to look up that row's child views into
 * shared fields before filling them. Those fields therefore describe only the row most recently
 * bound. Tour rows show a game ribbon, location, language, rating, thumbnail and a price tag whose
 * text and colour follow the tour's download state.
 */
package com.peltevio.activities.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Pass;
import com.peltevio.models.Tour;
import com.peltevio.ui.RatingView;
import com.peltevio.ui.RibbonView;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.peltevio.utilities.utils.LanguageUtils;

import java.util.List;

public class PassDetailAdapter extends BaseAdapter
{
    public Pass pass;
    /**
     * Held by reference, not copied, so addTours and outside changes to this list alter what the
     * adapter shows.
     */
    public List<Tour> tours;
    private Context context;
    private LayoutInflater inflater = null;
    private Typeface font;

    /**
     * These view fields are rebound by initPass or initTour on each getView call and are valid
     * only for the row being bound at that moment.
     */
    private ImageView ivPassThumbnail;
    private TextView tvPassName;
    private TextView tvPassDetails;

    private TextView tvTourName;
    private TextView tvCityCountry;
    private TextView tvLang;
    private TextView tvPrice;
    private ImageView ivThumbnail;
    private RatingView ratingView;
    private View rlDistance;
    private View rlDate;
    private RibbonView ribbon;

    private boolean showHeaders = true;

    public PassDetailAdapter(Context context,Pass pass, List<Tour> tours, Typeface font) {
        super();
        this.context = context;
        this.pass = pass;
        this.tours = tours;
        this.font = font;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends to the shared tours list without calling notifyDataSetChanged, so the caller must do
     * that for the list view to refresh.
     */
    public void addTours(List<Tour> items){
        tours.addAll(items);
    }

    public List<Tour> getTours() {
        return tours;
    }

    public boolean isShowHeaders() {
        return showHeaders;
    }

    public void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
    }

    @Override
    public int getCount() {
        // One extra row for the pass header: with three tours the count is 4.
        return (tours.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the pass; the others shift down by one, e.g. position 2 returns
        // tours.get(1).
        if(position == 0)
            return pass;
        else
            return tours.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getViewTypeCount() {
        // Two layouts, pass header and tour row, so the list view only hands back a recycled view
        // inflated for the same kind of row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        switch (getItemViewType(position)) {
            case 0: {

                if (view == null)
                    view = inflater.inflate(R.layout.layout_cloud_tours_pass_item, null);

                Pass pass = (Pass) getItem(position);
                initPass(view);

                tvPassName.setText(pass.getTitle());
                // Builds HTML so the downloaded/total counter and the distributor name render
                // bold, e.g. 2/5 and the name in bold around the plain resource strings.
                tvPassDetails.setText(Html.fromHtml("<b>" + pass.getNumberOfDownloadedTours() + "/" + pass.getNumberOfTours() + "</b> " + context.getString(R.string.cloud_tours_passes_tours_downloaded) +  "<br/>" + context.getString(R.string.by) + " <b>" + pass.getDistributorDisplayName() + "</b>"));
                ImageLoader.getInstance().displayImagePeltevio(pass.getThumbnail(), ivPassThumbnail);
                break;
            }
            case 1: {

                if (view == null)
                    view = inflater.inflate(R.layout.layout_tour, null);

                Tour tour = (Tour) getItem(position);
                initTour(view);

                String gameType = tour.getGameType(context);
                // The ribbon is shown only for games with a non-empty game type and hidden
                // otherwise, so a recycled row does not keep an earlier tour's ribbon.
                if (tour.isGame() && gameType != null && !gameType.isEmpty()) {
                    ribbon.setVisibility(View.VISIBLE);
                    ribbon.setText(gameType);
                } else {
                    ribbon.setVisibility(View.GONE);
                }

                //Fill Data.
                tvTourName.setText(tour.getName());
                tvCityCountry.setText(tour.getCity() + ", " + tour.getCountry());

                //Set Language
                LanguageUtils l = new LanguageUtils();
                tvLang.setText(l.get(tour.getLanguageID()));

                // Completed downloads are checked first, then in-progress ones; a tour in neither
                // state gets the green download tag.
                if (DownloadManager.getInstance().isDownloadComplete(tour.getInternalTourID())) {
                    tvPrice.setText(R.string.tourinfo_price_downloaded);
                    tvPrice.setBackgroundResource(R.drawable.common_list_pricetag_gray);
                } else if (DownloadManager.getInstance().isTourDownloadingNotComplete(tour.getInternalTourID())) {
                    tvPrice.setText(R.string.tourinfo_price_downloading);
                    tvPrice.setBackgroundResource(R.drawable.common_list_pricetag_gray);
                } else {
                    tvPrice.setText(R.string.tourinfo_price_download2);
                    tvPrice.setBackgroundResource(R.drawable.common_list_pricetag_green);
                }

                // Reset on every bind: rating shown, distance and date hidden while still taking
                // up their space.
                ratingView.setVisibility(View.VISIBLE);
                rlDistance.setVisibility(View.INVISIBLE);
                rlDate.setVisibility(View.INVISIBLE);

                ratingView.setRating(tour.getAverageRating());
                ImageLoader.getInstance().displayImagePeltevio(tour.getThumbnail(), ivThumbnail);
                break;
            }
        }
        return view;
    }

    private void initPass(View view){
        ivPassThumbnail = (ImageView) view.findViewById(R.id.ivPassThumbnail);
        tvPassName = (TextView) view.findViewById(R.id.tvPassName);
        tvPassDetails = (TextView) view.findViewById(R.id.tvPassDetails);

        tvPassName.setTypeface(font);
        tvPassDetails.setTypeface(font);
    }

    /**
     * Only the four text views get the adapter font; the ribbon and rating view keep their own
     * styling.
     */
    private void initTour(View view) {
        tvTourName = (TextView) view.findViewById(R.id.tvTourName);
        tvCityCountry = (TextView) view.findViewById(R.id.tvCityCountry);
        tvLang = (TextView) view.findViewById(R.id.tvLang);
        tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        ivThumbnail = (ImageView) view.findViewById(R.id.ivThumbnail);
        ratingView = (RatingView) view.findViewById(R.id.iRatingView);
        rlDistance = view.findViewById(R.id.rlDistance);
        rlDate = view.findViewById(R.id.rlDate);
        ribbon = (RibbonView) view.findViewById(R.id.ribbon);

        tvCityCountry.setTypeface(font);
        tvLang.setTypeface(font);
        tvPrice.setTypeface(font);
        tvTourName.setTypeface(font);
    }
}
