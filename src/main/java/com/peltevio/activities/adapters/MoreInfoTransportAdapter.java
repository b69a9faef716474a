/*
 * Sorts sections by transport type before handing them to DefaultAdapter, then binds each one into
 * a MoreInfoTransportSection row. A row is grouped when its transport type equals the previous
 * row's, so sections of one type appear as one run, and all rows are disabled.
 */
package com.peltevio.activities.adapters;

import android.content.Context;
import android.view.View;

import com.peltevio.R;
import com.peltevio.activities.adapters.generic.DefaultAdapter;
import com.peltevio.models.MoreInfoSection;
import com.peltevio.ui.MoreInfoTransportSection;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MoreInfoTransportAdapter extends DefaultAdapter<MoreInfoSection> {

	public MoreInfoTransportAdapter(Context ctx, List<MoreInfoSection> allItems) {
		
		super(
			ctx, 
			groupByTransportTypes(allItems), 
			R.layout.layout_more_info_transport_list_item
		);
	}
	
	@Override
	public View getInflatedView(MoreInfoSection currentItem, View inflatedView, int currentItemPosition) {
		
		MoreInfoTransportSection sectionView = (MoreInfoTransportSection) inflatedView;
		sectionView.apply(currentItem);
		
		// The first row has no predecessor, so it is never grouped.
		if(currentItemPosition == 0) {
			
			sectionView.ungroup();
		
		} else {
			
			// Relies on the sorted order: with types A, A, B, row 1 is grouped and row 2 is not.
			if(currentItem.getTransportType().equals(((MoreInfoSection) this.getItem(currentItemPosition - 1)).getTransportType()) ) {
						
				sectionView.group();				
			} else {
				
				sectionView.ungroup();
			}
		}
		
		return inflatedView;
	}
	
	@Override
	public boolean isEnabled(int position) {

		return false;
	}
	
	private static List<MoreInfoSection> groupByTransportTypes(List<MoreInfoSection> allItems) {
		
		// Sorts the caller's list in place and returns that same list; Collections.sort is stable,
		// so sections of one type keep their given order.
		Collections.sort(allItems, new Comparator<MoreInfoSection>() {

			@Override
			public int compare(MoreInfoSection lhs, MoreInfoSection rhs) {

				return lhs.getTransportType().compareTo(rhs.getTransportType());
			}
		});
		
		return allItems;
	}
}
