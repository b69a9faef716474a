/*
 * Base for non-clickable section headers in the drawer. It inflates the category layout and sets
 * the label from the subclass's string resource, upper-cased. During search a header never counts
 * as a match and is visible only when the query is empty.
 */
package com.peltevio.ui.menu.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.peltevio.R;

public abstract class MenuCategory implements MenuItemView, Searchable {

    private final View inflatedLayout;


    @SuppressLint("DefaultLocale")
    public MenuCategory(Context context) {
        inflatedLayout = LayoutInflater.from(context).inflate(R.layout.g_menu_category_item, null);
        final TextView menuLabelTextView = (TextView) inflatedLayout.findViewById(R.id.g_id_tv_menu_category_label);
        // specifyLabelResId runs inside the superclass constructor, before subclass fields are
        // initialised, so implementations should return a constant.
        String labelUpperCase = context.getString(specifyLabelResId()).toUpperCase();

        menuLabelTextView.setText(labelUpperCase);
    }

    @Override
    public boolean matchesWithSearchInput(String input) {
        if (TextUtils.isEmpty(input)) {
            asView().setVisibility(View.VISIBLE);
        } else {
            asView().setVisibility(View.GONE);
        }

        return false;
    }

    @Override
    public View asView() {
        return inflatedLayout;
    }

    protected abstract int specifyLabelResId();

}
