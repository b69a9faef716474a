package com.peltevio.activities.adapters.generic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A default array adapter who can support different item layouts for the regular view and the dropdown view.
 * 
 * @param <T>
 *            the type of the items
 */
public abstract class DefaultAdapter<T> extends BaseAdapter {

	protected Context ctx;
	protected List<T> allItems;
	protected List<T> filteredItems;
	private LayoutInflater layoutInflater;
	private int itemLayoutResId;
	private int itemDropdownLayoutResId;

	/**
	 * A null list is treated as empty. Both lists are copies of the caller's list, and
	 * filteredItems starts out with every item of allItems.
	 */
	public DefaultAdapter(Context ctx, List<T> allItems, int itemLayoutResId, int itemDropdownLayoutResId) {
		if (allItems == null) {
			allItems = Collections.emptyList();
		}
		this.ctx = ctx;
		this.itemLayoutResId = itemLayoutResId;
		this.itemDropdownLayoutResId = itemDropdownLayoutResId;
		this.filteredItems = new ArrayList<T>(allItems);
		this.allItems = new ArrayList<T>(allItems);
		layoutInflater = LayoutInflater.from(ctx);
	}

	/**
	 * A default array adapter using the same item layout for the regular view and the dropdown view.
	 * 
	 * @param allItems
	 *            all the items to show
	 * @param itemResId
	 *            the layout of both the regular and the dropdown view for an item
	 */
	public DefaultAdapter(Context ctx, List<T> allItems, int itemResId) {
		this(ctx, allItems, itemResId, itemResId);
	}

	/**
	 * Fills in one row. inflatedView is never null here because getView inflates a view when no
	 * recycled one is passed in.
	 */
	public abstract View getInflatedView(T currentItem, View inflatedView, int currentItemPosition);

	public View getInflatedDropdownView(T currentItem, View inflatedView, int currentItemPosition) {
		return getInflatedView(currentItem, inflatedView, currentItemPosition);
	}

	public void setDropdownLayoutReource(int dropdownLayoutResource) {
		itemDropdownLayoutResId = dropdownLayoutResource;
	}

	@Override
	public final int getCount() {
		return filteredItems.size();
	}

	@Override
	public final Object getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is the position in filteredItems, so ids shift whenever that list changes.
		return position;
	}

	/**
	 * A recycled view is reused as it is. A new view is inflated with attachToRoot false because
	 * the list attaches the row itself.
	 */
	private View getOrInflateView(View view, ViewGroup viewGroup, int layoutResId) {
		return ((view == null) ? layoutInflater.inflate(layoutResId, viewGroup, false) : view);
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewGroup) {
		view = getOrInflateView(view, viewGroup, itemLayoutResId);
		T currentItem = filteredItems.get(position);
		return getInflatedView(currentItem, view, position);
	}

	@Override
	public final View getDropDownView(int position, View view, ViewGroup viewGroup) {
		// The dropdown uses its own layout, which is the same as the item layout unless one was
		// set.
		view = getOrInflateView(view, viewGroup, itemDropdownLayoutResId);
		T currentItem = filteredItems.get(position);
		return getInflatedDropdownView(currentItem, view, position);
	}
}
