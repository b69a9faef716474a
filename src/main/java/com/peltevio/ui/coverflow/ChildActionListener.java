/*
 * Callbacks receiving a child's adapter position and view on click or long click.
 */
package com.peltevio.ui.coverflow;

import android.view.View;

public interface ChildActionListener {

    void onSelectedChildClicked(int position, View selectedView);
    /**
     * Returning true marks the long click as consumed.
     */
    boolean onSelectedChildLongClicked(int position, View selectedView);

}
