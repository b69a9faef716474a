/*
 * Collapsible list of custom maps. Collapsed, it is one row tall and shows only the selected map;
 * expanded, it shows every map for picking. setCustomMaps hands the caller's list to
 * CustomMapArrayAdapter, which clears and refills that same list on each mode switch. As a result
 * customMaps holds the rows currently shown, while allMaps keeps the full set.
 */
package com.peltevio.ui.gmap;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltevio.R;
import com.peltevio.models.CustomMap;

import java.util.ArrayList;
import java.util.List;

public class CustomMapsListView extends ListView {
	
	public interface OnCustomMapClickListener {
		public void onCustomMapSelected(CustomMap map);
		public void onCustomMapDeselected();
	}

	private int px49;

	private List<CustomMap> customMaps;
	private List<CustomMap> allMaps;
	private int selectedMapEntry;

	private OnCustomMapClickListener onCustomMapClickListener;

	private boolean inDrawOneItemMode;
	/**
	 * When collapsed, any tap expands the list. When expanded, tapping the selected row collapses
	 * it, and tapping another row selects it and reports it.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {

			if (inDrawOneItemMode) {
				showAllItems();
			} else {
				if (selectedMapEntry == position) {
					showOnlyOneItem();
				} else {
					customMapArrayAdapter.selectItem(position);
					selectedMapEntry = position;

					// In expanded mode customMaps holds every map, so the tapped position indexes
					// the full list.
					if (onCustomMapClickListener != null)
						onCustomMapClickListener.onCustomMapSelected(customMaps.get(position));
				}
			}
		}
	};	

	private CustomMapArrayAdapter customMapArrayAdapter;

	public CustomMapsListView(Context context) {
		super(context);
		initialize();
	}

	public CustomMapsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public CustomMapsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width;
		int height;

		if (inDrawOneItemMode) {
			width = MeasureSpec.getSize(widthMeasureSpec);
			// Collapsed height is one row whatever the map count, which also lets measuring run
			// before setCustomMaps while customMaps is still null.
			height = px49;
		} else {
			width = MeasureSpec.getSize(widthMeasureSpec);
			// Show at most four and a half rows
			if (customMaps.size() < 5) {
				// With px49 at 98, three maps give 294 and six give 98*4+49 = 441.
				height = px49 * customMaps.size();
			} else { 
				height = px49 * 4 + px49 / 2;
			}
		}

		setMeasuredDimension(width,height);
	}

	public void setCustomMaps(List<CustomMap> customMaps) {

		if ((customMaps != null) && (customMaps.size() > 0)) {

			this.setVisibility(View.VISIBLE);

			// This list becomes the adapter's shown list and is cleared and refilled by it, so the
			// caller's list changes too.
			this.customMaps = customMaps;

			allMaps = new ArrayList<CustomMap>();
			for (CustomMap map : this.customMaps) {
				allMaps.add(map);
			}

			customMapArrayAdapter = new CustomMapArrayAdapter(getContext(),
					R.layout.custom_map_list_item, this.customMaps);
			setAdapter(customMapArrayAdapter);
			// -1 means no entry is selected; the adapter starts at entry 0, so the collapsed row
			// first shows the first map unselected.
			selectedMapEntry = -1;

			showOnlyOneItem();

		} else {
			this.setVisibility(View.GONE);
		}
	}

	public void setOnCustomMapClickListener(OnCustomMapClickListener onCustomMapClickListener) {
		this.onCustomMapClickListener = onCustomMapClickListener;
	}

	public boolean isExpanded() {
		return !inDrawOneItemMode;
	}

	public void selectItem(int position) {	
		if (allMaps == null) {
			throw new IllegalStateException("The view has not been initialized " +
					"with the list of custom maps.");
		}

		// Accepts positions up to size-1; with 3 maps, position 3 throws.
		if (allMaps.size()-1 < position) {
			throw new ArrayIndexOutOfBoundsException("Position can't be greather than the number " +
					"of maps. Position is " + position + " and there are " + allMaps.size() + ".");
		}

		customMapArrayAdapter.selectItem(position);
		selectedMapEntry = position;
		// Selecting from code also collapses the list, whereas a tap on another row leaves it
		// expanded.
		showOnlyOneItem();

		if (onCustomMapClickListener != null)
			onCustomMapClickListener.onCustomMapSelected(allMaps.get(position));
	}

	public void showOnlyOneItem() {
		inDrawOneItemMode = true;
		customMapArrayAdapter.showOnlyOneItem();
		requestLayout();
	}

	private void showAllItems() {
		inDrawOneItemMode = false;
		customMapArrayAdapter.showAllItems();
		requestLayout();
	}

	private void initialize() {
		Context context = CustomMapsListView.this.getContext();
		Resources resources = context.getResources();

		float scale = resources.getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: density 1.5 gives 74, and
		// density 2.75 gives 135.25, which becomes 135.
		px49 = (int) (49 * scale + 0.5f); // Height of one list row in pixels

		inDrawOneItemMode = true;
		selectedMapEntry = -1;
		setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Needs a prior setCustomMaps call with a non-empty list, because the adapter is created
	 * there.
	 */
	public void setBeaconMaps(List<Number> beaconMaps) {
		customMapArrayAdapter.setBeaconMaps(beaconMaps);
	}
	
}
