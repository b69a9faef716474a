/*
 * Base for clickable drawer rows. The constructor inflates the shared list-item layout, finds the
 * icon, label, search-snippet and separator views, and colours the label and snippet. It then
 * registers itself as the row's click listener, so subclasses only implement onClick and search
 * matching. The snippet starts hidden. The remaining helpers toggle the pressed look and
 * clickability or change row and separator visibility.
 */
package com.peltevio.ui.menu.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.ui.menu.widgets.SearchableTextView;

@SuppressLint("InflateParams")
public abstract class MenuButton implements
        View.OnClickListener,
        MenuItemView,
        Searchable
{
    private final View inflatedLayout;
    protected TextView menuLabelTextView;
    protected TextView menuIconTextView;
    protected View separator;
    protected Context context;
    protected SearchableTextView menuMatchingSearchable;
    private Typeface rounded;

    public MenuButton(Context context) {
         this.context = context;
         // Inflated with no parent; the returned root is the view that every helper here acts on.
         inflatedLayout = LayoutInflater.from(context).inflate(R.layout.g_menu_list_item, null);
         inflatedLayout.setBackgroundResource(R.drawable.g_menu_item_background);
         // Views must be bound before the colour calls below touch them.
         bindViews();
         menuLabelTextView.setTextColor(context.getResources().getColorStateList(R.color.g_menu_item_label_text_color));
         menuMatchingSearchable.setTextColor(context.getResources().getColorStateList(R.color.g_menu_item_label_text_color));
         // A click anywhere on the row reaches the subclass's onClick.
         inflatedLayout.setOnClickListener(this);
     }

    private void bindViews()
    {
        menuIconTextView = (TextView) inflatedLayout.findViewById(R.id.g_id_iv_menu_item_icon);
        menuLabelTextView = (TextView) inflatedLayout.findViewById(R.id.g_id_tv_menu_item_label);
        menuMatchingSearchable = (SearchableTextView)inflatedLayout.findViewById(R.id.g_id_tv_matching_searchable);

        menuIconTextView.setTypeface(rounded);
        menuLabelTextView.setTypeface(rounded);
        menuMatchingSearchable.setTypeface(rounded);
        menuMatchingSearchable.setVisibility(View.GONE);
        separator = inflatedLayout.findViewById(R.id.g_id_v_separator);
    }

    @Override
    public View asView() {
        return inflatedLayout;
    }

    /**
     * Shows the row as pressed and stops it taking clicks; unhighlight reverses both.
     */
    public void highlight() {
        asView().setPressed(true);
        asView().setClickable(false);
    }

    public void unhighlight() {
        asView().setPressed(false);
        asView().setClickable(true);
    }

    public void hide() {
        asView().setVisibility(View.GONE);
    }

    public void show() {
        asView().setVisibility(View.VISIBLE);
    }

    public void hideSeparator() {
        separator.setVisibility(View.GONE);
    }

    @Override
    public String toString() {
        // Uses the label for debug output, e.g. a row labelled Map prints MenuButton{Map}.
        final StringBuilder sb = new StringBuilder("MenuButton{");
        sb.append(menuLabelTextView.getText());
        sb.append('}');
        return sb.toString();
    }

    public Typeface getRounded() {
        return rounded;
    }

    protected WithMenuDrawerActivity getWithMenuDrawerActivity() {
        // Throws ClassCastException if the construction context is not a WithMenuDrawerActivity.
        return (WithMenuDrawerActivity) context;
    }
}
