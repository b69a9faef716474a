/*
 * Header that reuses the menu category layout to show how many menu items match a search. apply
 * writes the formatted count and shows the header; hide removes it from the layout.
 */
package com.peltevio.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.ui.menu.base.MenuItemView;

/**
 * toUpperCase below is called without a Locale, which this annotation lets through lint.
 */
@SuppressLint("DefaultLocale")
public class SearchResultsCategory implements MenuItemView {
    private Context context;
    private final View inflated;
    private final TextView labelTextView;

    //region Constructors
    public SearchResultsCategory(Context context) {
        this.context = context;
        this.inflated = LayoutInflater.from(context).inflate(R.layout.g_menu_category_item, null);
        this.labelTextView = (TextView) inflated.findViewById(R.id.g_id_tv_menu_category_label);
    }
    //endregion

    //region Public methods
    public void apply(int matchingItems) {
        // The count fills the string resource's placeholder; the result is then upper-cased, e.g.
        // 4 matches gives the resource text in capitals.
        String label = context.getString(R.string.menu_search_results, matchingItems).toUpperCase();
        labelTextView.setText(label);
        // Shows the header even when matchingItems is 0.
        show();
    }

    public void show() {
        asView().setVisibility(View.VISIBLE);
    }

    public void hide() {
        asView().setVisibility(View.GONE);
    }
    //endregion Public methods

    //region asView
    @Override
    public View asView() {
        return inflated;
    }
    //endregion
}
