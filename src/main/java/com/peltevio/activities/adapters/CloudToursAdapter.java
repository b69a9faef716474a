/*
 * Backs a list with up to four row kinds: a header for imported passes, one row per pass, a header
 * for the cloud tours, and one row per tour. getItemViewType maps each position to type 0 to 3
 * from showHeaders and the pass count, and getCount, getItem and getView follow the same layout,
 * so the three must change together. The tour mutators recompute loading from whether the tour
 * list is empty, and that flag drives the progress bar in the tours header. None of the mutators
 * call notifyDataSetChanged, so callers must do that after changing data.
 */
package com.peltevio.activities.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.helpers.PassHelper;
import com.peltevio.models.Pass;
import com.peltevio.models.Tour;
import com.peltevio.ui.RatingView;
import com.peltevio.ui.RibbonView;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.peltevio.utilities.utils.LanguageUtils;

import java.util.List;

public class CloudToursAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Obtained from this instance's context in the constructor.
	 */
	private LayoutInflater inflater = null;

	/**
	 * When false, no header rows are counted or drawn, and positions map straight onto passes and
	 * then tours.
	 */
	private boolean showHeaders = true;
	/**
	 * True while no tours are present; the tour mutators recompute it, and the tours header shows
	 * it as a progress bar.
	 */
	private boolean loading = true;

	private Typeface font;

	/**
	 * Both lists are held by reference and changed in place by addPasses, addTours and setTours,
	 * so lists passed in are modified.
	 */
	public List<Pass> passes;
	public List<Tour> tours;

	//Pass
	private ImageView ivPassThumbnail;
	/**
	 * The widget fields below are reassigned by the init methods on every getView call and refer
	 * only to the row being bound at that moment, not to a per-row holder.
	 */
	private TextView tvPassName;
	private TextView tvPassDetails;


	//Header Pass
	private TextView tvListTitle;

	//Header Tours
	private TextView tvListToursTitle;
	private TextView tvListToursTitle2;
	private ImageButton ibDownloadAllCloudTours;
	private ProgressBar progressBar;

	//Tour
	private TextView tvTourName;
	private TextView tvCityCountry;
	private TextView tvLang;
	private TextView tvPrice;
	private ImageView ivThumbnail;
	private RibbonView ribbon;

	//RatingView
	private RatingView ratingView;

	//LocationData
	private View rlDistance;
	private View rlDate;

	public CloudToursAdapter(Context context, List<Pass> passes, List<Tour> tours, Typeface font) {
		this.context = context;
		this.passes = passes;
		this.tours = tours;
		// An empty initial tour list means tours are still expected, so the header starts with its
		// progress bar shown; tours must not be null.
		this.loading = tours.size() == 0;
		this.font = font;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setPasses(List<Pass> passes) {
		// The list held before is emptied in place, so any other holder of it sees it empty; the
		// new list is then kept as given.
		this.passes.clear();
		this.passes = passes;
	}

	public void addPasses(List<Pass> newPasses) {
		this.passes.addAll(newPasses);
	}

	public void addTours(List<Tour> newTours) {
		this.tours.addAll(newTours);
		// Loading ends as soon as at least one tour is present.
		this.loading = tours.size() == 0;
	}

	public void setTours(List<Tour> newTours) {
		this.tours.clear();
		this.tours.addAll(newTours);
		this.loading = tours.size() == 0;
	}

	public boolean isShowHeaders() {
		return this.showHeaders;
	}

	public void setShowHeaders(boolean showHeaders) {
		this.showHeaders = showHeaders;
	}

	@Override
	public int getCount() {
		// Example with headers on, 2 passes and 3 tours: 3 + 1 + 2 + 1 = 7 rows; with no passes
		// the pass header is dropped too, giving tours + 1.
		int count = 0;
		count += tours.size();
		count += this.showHeaders ? 1 : 0; //1 for the first header
		if (passes.size() != 0) {
			count += passes.size();
			count += this.showHeaders ? 1 : 0; //1 for the tours header
		}
		return count;
	}

	@Override
	public Object getItem(int position) {

		switch (getItemViewType(position)) {
			case 1:
				// Only reached for type 1, so position 1 maps to passes[0] with headers on and
				// position 0 maps to it with headers off.
				return passes.get(position - (this.showHeaders ? 1 : 0));
			case 3:
				if (passes.size() == 0) {
					return tours.get(position - (this.showHeaders ? 1 : 0));
				}
				// With 2 passes and headers on, position 4 gives 4 - 2 - 2 = tours[0]; with
				// headers off only the pass rows are skipped.
				return tours.get(position - passes.size() - (this.showHeaders ? 2 : 0)); // 2 for the two headers
		}

		// Header rows of type 0 and 2 carry no item.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever passes or tours change.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The types are 0 pass header, 1 pass, 2 tours header and 3 tour; the list only hands back
		// a convertView of the same type, which is why each case can reuse it without checking its
		// layout.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		int result;
		if (this.showHeaders) {
			if (passes.size() == 0) {
				// Without passes, the tours header sits at position 0 and every later row is a
				// tour.
				result = position == 0 ? 2 : 3; //If no passes are there, show only one Header
			} else
				if (position == 0) {
					result = 0;
				} else
					if (position <= passes.size()) {
						result = 1;
					} else
						if (position == passes.size() + 1) {
							result = 2;
						} else {
							result = 3;
						}
		} else {
			// Example with headers off and 2 passes: positions 0 and 1 are passes, and 2 onward
			// are tours.
			result = position < passes.size() ? 1 : 3;
		}

		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		switch (getItemViewType(position)) {
			case 0:
				if (vi == null)
					vi = inflater.inflate(R.layout.layout_cloud_tours_header_importedpasses, null);

				initPassHeader(vi);

				break;
			case 1:
				if (vi == null)
					vi = inflater.inflate(R.layout.layout_cloud_tours_pass_item, null);

				Pass pass = (Pass) getItem(position);

				initPass(vi);

				tvPassName.setText(pass.getTitle());
				// Shows downloaded over total tours in bold, the localized label, a line break,
				// then the distributor name in bold.
				tvPassDetails.setText(Html.fromHtml("<b>" + pass.getNumberOfDownloadedTours() + "/" + pass.getNumberOfTours() + "</b> " + context.getString(R.string.cloud_tours_passes_tours_downloaded) + "<br/>" + context.getString(R.string.by) + " <b>" + pass.getDistributorDisplayName() + "</b>"));

				ImageLoader.getInstance().displayImagePeltevio(pass.getThumbnail(), ivPassThumbnail);

				break;
			case 2:
				if (vi == null)
					vi = inflater.inflate(R.layout.layout_cloud_tours_header_toursoncloud, null);

				initTourHeader(vi);

				// The count and a trailing space go here; the pluralized label goes in the second
				// view.
				tvListToursTitle.setText(String.format("%s ", this.tours.size()));
				// Zero and one tour both pick the singular quantity, so 0 reads like 1; from 2 on,
				// the real count is used.
				tvListToursTitle2.setText(context.getResources().getQuantityString(R.plurals.not_on_this_device, tours.size() < 2 ? 1 : tours.size()));

				if (this.tours.size() == 0) {
					ibDownloadAllCloudTours.setVisibility(View.INVISIBLE);
				} else {
					ibDownloadAllCloudTours.setVisibility(View.VISIBLE);
					ibDownloadAllCloudTours.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// PassHelper is initialised with this context before its instance is
							// fetched, and then every listed tour is queued.
							PassHelper.init(context);
							PassHelper.getInstance().downloadAllToursOfPass(tours, new PassHelper.OnToursQueuedListener() {
								@Override
								public void onToursQueued() {

								}
							});
						}
					});
				}

				if (this.loading) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.INVISIBLE);
				}

				break;
			case 3:
				if (vi == null)
					vi = inflater.inflate(R.layout.layout_tour, null);

				Tour tour = (Tour) getItem(position);

				initTour(vi);

				String gameType = tour.getGameType(context);
				// Otherwise the ribbon is hidden with GONE, so a recycled row never keeps a
				// previous tour's label.
				if (tour.isGame() && gameType != null && gameType.isEmpty() == false) {
					ribbon.setVisibility(View.VISIBLE);
					ribbon.setText(gameType);
				} else {
					ribbon.setVisibility(View.GONE);
				}

				tvTourName.setText(tour.getName());

				tvCityCountry.setText(tour.getCity() + ", " + tour.getCountry());
				LanguageUtils l = new LanguageUtils();
				tvLang.setText(l.get(tour.getLanguageID()));

				//Options label
				if (DownloadManager.getInstance().isDownloadComplete(tour.getInternalTourID())) {
					// A finished download takes precedence over one in progress; both get the gray
					// tag, and only a tour not yet on the device gets the green download tag.
					tvPrice.setText(R.string.tourinfo_price_downloaded);
					tvPrice.setBackgroundResource(R.drawable.common_list_pricetag_gray);
				} else
					if (DownloadManager.getInstance().isDownloading(tour.getInternalTourID())) {
						tvPrice.setText(R.string.tourinfo_price_downloading);
						tvPrice.setBackgroundResource(R.drawable.common_list_pricetag_gray);
					} else {
						tvPrice.setText(R.string.tourinfo_price_download2);
						tvPrice.setBackgroundResource(R.drawable.common_list_pricetag_green);
					}

				//Rating
				ratingView.setVisibility(View.VISIBLE);

				//LocationData
				rlDistance.setVisibility(View.INVISIBLE);
				// Distance and date have no data in this list, so both are hidden but keep their
				// space.
				rlDate.setVisibility(View.INVISIBLE);

				ratingView.setRating(tour.getAverageRating());

				ImageLoader.getInstance().displayImagePeltevio(tour.getThumbnail(), ivThumbnail);

				break;
		}
		return vi;
	}

	private void initPassHeader(View vi) {
		tvListTitle = (TextView) vi.findViewById(R.id.tvListTitle);
		// The typeface is applied again on every bind, because the view may be freshly inflated or
		// recycled.
		tvListTitle.setTypeface(font);
	}

	private void initPass(View vi) {
		ivPassThumbnail = (ImageView) vi.findViewById(R.id.ivPassThumbnail);
		tvPassName = (TextView) vi.findViewById(R.id.tvPassName);
		tvPassDetails = (TextView) vi.findViewById(R.id.tvPassDetails);

		tvPassName.setTypeface(font);
		tvPassDetails.setTypeface(font);
	}

	private void initTourHeader(View vi) {
		tvListToursTitle = (TextView) vi.findViewById(R.id.tvListToursTitle);
		tvListToursTitle2 = (TextView) vi.findViewById(R.id.tvListToursTitle2);
		ibDownloadAllCloudTours = (ImageButton) vi.findViewById(R.id.ibDownloadAllCloudTours);
		progressBar = (ProgressBar) vi.findViewById(R.id.progressBar1);

		tvListToursTitle.setTypeface(font);
		tvListToursTitle2.setTypeface(font);
	}

	private void initTour(View vi) {
		tvTourName = (TextView) vi.findViewById(R.id.tvTourName);
		tvCityCountry = (TextView) vi.findViewById(R.id.tvCityCountry);
		tvLang = (TextView) vi.findViewById(R.id.tvLang);
		tvPrice = (TextView) vi.findViewById(R.id.tvPrice);
		ivThumbnail = (ImageView) vi.findViewById(R.id.ivThumbnail);

		ratingView = (RatingView) vi.findViewById(R.id.iRatingView);

		rlDistance = vi.findViewById(R.id.rlDistance);
		rlDate = vi.findViewById(R.id.rlDate);

		ribbon = (RibbonView) vi.findViewById(R.id.ribbon);

		tvCityCountry.setTypeface(font);
		tvLang.setTypeface(font);
		tvPrice.setTypeface(font);
		tvTourName.setTypeface(font);
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Lets callers set the progress bar state directly; the next addTours or setTours call
	 * recomputes it from the tour count.
	 */
	public void setLoading(boolean loading) {
		this.loading = loading;
	}
}
