/*
 * Binds each MoreInfoSection into a MoreInfoGenericSection row that DefaultAdapter inflates from
 * the generic list item layout, with every row disabled.
 */
package com.peltevio.activities.adapters;

import android.content.Context;
import android.view.View;

import com.peltevio.R;
import com.peltevio.activities.adapters.generic.DefaultAdapter;
import com.peltevio.models.MoreInfoSection;
import com.peltevio.ui.MoreInfoGenericSection;

import java.util.List;

public class MoreInfoGenericAdapter extends DefaultAdapter<MoreInfoSection> {

	public MoreInfoGenericAdapter(Context ctx, List<MoreInfoSection> allItems) {
		
		super(ctx, allItems, R.layout.layout_more_info_generic_list_item);
	}
	
	@Override
	public View getInflatedView(MoreInfoSection currentItem, View inflatedView, int currentItemPosition) {
		
		// The cast assumes the layout's root view is a MoreInfoGenericSection.
		MoreInfoGenericSection sectionView = (MoreInfoGenericSection) inflatedView;
		
		sectionView.apply(currentItem);	
		
		return sectionView;
	}
	
	@Override
	public boolean isEnabled(int position) {

		// Rows are display-only, so taps never select or click them.
		return false;
	}
}
