package com.peltevio.ui.gmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.CustomMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Adapter used in CustomMapsListView class
 */
class CustomMapArrayAdapter extends ArrayAdapter<CustomMap> {

	/**
	 * Letters for map orders 1 to 26. Any later order is shown as "...".
	 */
	private static final char ALPHABET[] = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
		'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

	private LayoutInflater layoutInflater;
	private int selectedMapEntry;
	private List<CustomMap> shownMaps;
	private List<CustomMap> allMaps;
	/**
	 * Stays null until setBeaconMaps is called, and then no row shows the beacon indicator.
	 */
	private List<Number> beaconMaps;
	private boolean itemSelected;
	private boolean show3Dots;
    private class ViewHolder {
		public View beaconIndicatorView;
		public TextView dotsTextView;
		public TextView letterTextView;
		public TextView nameTextView;
	}


	/**
	 * Constructs the adapter with the given context and list of CustomMap objects.
	 * @param context Context in which the views will be created.
	 * @param textViewResourceId Resource id passed on to ArrayAdapter.
	 * @param customMaps List of maps that will be shown by the view.
	 */
	public CustomMapArrayAdapter(Context context, int textViewResourceId,
			List<CustomMap> customMaps) {
		super(context, textViewResourceId, customMaps);

		// shownMaps is the same list handed to ArrayAdapter and to this constructor. Collapsing
		// and expanding edit it in place, so the caller's list changes too. allMaps is a separate
		// copy that keeps the full set.
		shownMaps = customMaps;

		allMaps = new ArrayList<CustomMap>();
		for (CustomMap map : customMaps) {
			allMaps.add(map);
		}

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Indexes allMaps. Starting at 0 means showOnlyOneItem has a map to show before any
		// selection is made.
		selectedMapEntry = 0;
	}

	/**
	 * For more information about the purpose of this method, check ArrayAdapter's documentation.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// Use the holder pattern to keep references to the TextView's
		// and reduce the number of findViewById() calls.
        ViewHolder holder;

		// If the layout doesn't exist we need to inflate it.
		if (rowView == null) {
			holder = new ViewHolder();

			rowView = layoutInflater.inflate(R.layout.custom_map_list_item, null);

			holder.letterTextView =	(TextView) rowView.findViewById(R.id.custom_map_list_item_textView1);
			holder.dotsTextView = (TextView) rowView.findViewById(R.id.custom_map_list_item_textView2);
			holder.nameTextView = (TextView) rowView.findViewById(R.id.custom_map_list_item_textView3);
			holder.beaconIndicatorView = rowView.findViewById(R.id.beaconIndicatorView);

			rowView.setTag(holder);
		} else {
			// If the layout exists we just need to set the data in each child view.
			holder = (ViewHolder)rowView.getTag();
		}

		CustomMap customMap = getItem(position);

		// Set the item's descriptive text
		holder.nameTextView.setText(customMap.getName());

		// Set the letter in each element of the list
		holder.letterTextView.setText(getCustomMapLetter(customMap.getOrder() - 1));

		// Set the icon for the list item
		if (shownMaps.size() == 1) {
			// Only one item is shown
			if (itemSelected) {
				// A custom map is selected.
				holder.letterTextView.setBackgroundResource(R.drawable.model_tourpages_map_menu_spot_current);
				holder.nameTextView.setTextColor(getContext().getResources().getColor(R.color.dark));
			} else {
				// No custom map is selected.
				holder.letterTextView.setBackgroundResource(R.drawable.model_tourpages_map_menu_spot);
				holder.nameTextView.setTextColor(getContext().getResources().getColor(R.color.custom_map_list_item_text));
			}
		} else {
			// Several items are shown
			if ((position == selectedMapEntry) && (itemSelected)) {
				// This custom map is the selected one.
				holder.letterTextView.setBackgroundResource(R.drawable.model_tourpages_map_menu_spot_current);
				holder.nameTextView.setTextColor(getContext().getResources().getColor(R.color.dark));
			} else {
				// This custom map is not selected.
				holder.letterTextView.setBackgroundResource(R.drawable.model_tourpages_map_menu_spot);
				holder.nameTextView.setTextColor(getContext().getResources().getColor(R.color.custom_map_list_item_text));
			}
		} 

		// The dots mark the collapsed first row when there are more maps to expand to. The beacon
		// indicator is hidden on that row.
		if ((position == 0) && (show3Dots)) {
			// Show the dotsTextView on the first item
			holder.dotsTextView.setVisibility(View.VISIBLE);
			holder.beaconIndicatorView.setVisibility(View.INVISIBLE);
		} else {
			// Hide the dotsTextView
			holder.dotsTextView.setVisibility(View.INVISIBLE);
			// contains compares with equals, so the boxed type of getMapID must match the type of
			// the list entries.
			if(beaconMaps != null && beaconMaps.contains(customMap.getMapID())){
				holder.beaconIndicatorView.setVisibility(View.VISIBLE);
			} else{
				holder.beaconIndicatorView.setVisibility(View.INVISIBLE);
			}
		}

		return rowView;
	}

	/**
	 * Only the map at the selected entry of {@link #allMaps} will be shown.
	 */
	public void showOnlyOneItem() {
		// Dots only make sense when there is more than one map to expand to.
		show3Dots = (allMaps.size() > 1);
		shownMaps.clear();
		// selectedMapEntry must be a valid index into allMaps. After a deselect it is 0, so the
		// first map is shown.
		shownMaps.add(allMaps.get(selectedMapEntry));
		notifyDataSetChanged();
	}

	/**
	 * The whole list of maps will be shown.
	 */
	public void showAllItems() {
		show3Dots = false;
		shownMaps.clear();
		shownMaps.addAll(allMaps);
		notifyDataSetChanged();
	}

	/**
	 * Select the indicated item. Deselects the item if it was already selected.
	 * @param option Number of the item to select.
	 */
	public void selectItem(int option) { 
		// Selecting the current option again clears the selection and resets the entry to 0. Any
		// other option moves the selection.
		if (itemSelected) {
			if (selectedMapEntry == option) {
				// Deselect the current selection
				itemSelected = false;
				selectedMapEntry = 0;
			} else {
				// Move the selection to a different element
				selectedMapEntry = option;
			}
		} else {
			itemSelected = true;
			selectedMapEntry = option;
		}
		notifyDataSetChanged();
	}

	/**
	 * Method used to return the letter of a custom map based on its number
	 * @param customMapNumber Number of the custom map. It starts in zero.
	 * @return Letter of the custom map.
	 */
	private String getCustomMapLetter(int customMapNumber)
	{
		// Only the upper bound is checked. Indexes 0 to 25 give a letter, 26 or more gives "...".
		if(customMapNumber< ALPHABET.length)
			return new String(new char[] {ALPHABET[customMapNumber]});
		return "...";
	}

    public List<Number> getBeaconMaps() {
        return beaconMaps;
    }

    public void setBeaconMaps(List<Number> beaconMaps) {
        this.beaconMaps = beaconMaps;
        notifyDataSetChanged();
    }

}
