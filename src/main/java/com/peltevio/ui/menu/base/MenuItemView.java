/*
 * Lets the drawer treat every menu entry uniformly through the Android view it exposes.
 */
package com.peltevio.ui.menu.base;

import android.view.View;

public interface MenuItemView {
    View asView();

}
