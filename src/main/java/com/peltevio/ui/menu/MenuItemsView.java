/*
 * Vertical LinearLayout that holds the drawer's menu views. Buttons and categories are also kept
 * in a list so search can test each against the typed text, while views added through
 * addMenuItemView are only laid out. highlight keeps at most one button highlighted by
 * unhighlighting the previous one.
 */
package com.peltevio.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.MenuCategory;
import com.peltevio.ui.menu.base.MenuItemView;
import com.peltevio.ui.menu.base.Searchable;

import java.util.ArrayList;
import java.util.List;

public class MenuItemsView extends LinearLayout {
    /**
     * Holds only what addButton and addCategory add; views from addMenuItemView are never
     * searched.
     */
    private List<Searchable> searchableList = new ArrayList<>();
    private MenuButton highlightedButton;

    //region Constructors
    public MenuItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }
    //endregion

    //region Public methods
    public void addButton(MenuButton menuButton) {
        addView(menuButton.asView());
        searchableList.add(menuButton);
    }

    public void removeButton(MenuButton menuButton) {
        removeView(menuButton.asView());
        searchableList.remove(menuButton);
    }

    public void addCategory(MenuCategory menuCategory) {
        addView(menuCategory.asView());
        searchableList.add(menuCategory);
    }

    public void addMenuItemView(final MenuItemView menuItemView) {
        addView(menuItemView.asView());
    }

    public void removeMenuItemView(MenuItemView menuItemView) {
        removeView(menuItemView.asView());
    }

    /**
     * A null argument is ignored and leaves the current highlight in place. Passing the already
     * highlighted button unhighlights it, then highlights it again.
     */
    public void highlight(MenuButton menuButton) {
        if (menuButton == null) return;
        if (highlightedButton != null) highlightedButton.unhighlight();
        menuButton.highlight();
        this.highlightedButton = menuButton;
    }

    /**
     * Searches menu items and categories against searchInput.
     *
     * @return a number of views with matches
     */
    public int search(String searchInput) {
        // Each searchable decides its own match and may change its own visibility as a side
        // effect, as TourMoreInfoMenuButton does. Example: five searchables with two matches
        // returns 2.
        int matchesViewsNo = 0;
        for (Searchable searchable : searchableList) {
            if (searchable.matchesWithSearchInput(searchInput)) matchesViewsNo++;
        }
        return matchesViewsNo;
    }
    //endregion Public methods
}
