/*
 * Callback contract for code that reacts to a back press.
 */
package com.peltevio.ui.menu.base;

public interface OnBackPressedListener {
    void onBackPressed();
}
