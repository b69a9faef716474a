/*
 * Drawer row telling how many of a tour's stops are still locked. It is visible only while a game
 * tour has locked stops and is not finished. It has no model until setTour is called, which binds
 * once and then registers for that tour's score-change and stop-unlocked events. Both events store
 * the tour they carry and rebind. The label comes from a plural resource keyed by the locked
 * count.
 */
package com.peltevio.ui.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.game.GameListenersManager;
import com.peltevio.ui.game.IStopUnlockedListener;
import com.peltevio.ui.game.ITourScoreChangedListener;
import com.peltevio.ui.menu.base.MenuItemView;
import com.peltevio.ui.menu.base.TourDependentView;

public class UnlockedStops implements MenuItemView, TourDependentView, IStopUnlockedListener, ITourScoreChangedListener
{

    private final View inflatedLayout;
    protected TextView menuLabelTextView;
    protected TextView menuIconTextView;
    protected TextView tvStopsLeft;
    private Tour tour;
    private Context context;

    public UnlockedStops(Context context) {
        this.context = context;
        // The font is loaded from assets on each construction and applied only to the counter
        // text.
        Typeface rounded = Typeface.createFromAsset(context.getAssets(), "fonts/ARLRDBD.TTF");
        inflatedLayout = LayoutInflater.from(context).inflate(R.layout.g_unlocked_stops, null);
        menuIconTextView = (TextView) inflatedLayout.findViewById(R.id.g_id_iv_menu_item_icon);
        menuLabelTextView = (TextView) inflatedLayout.findViewById(R.id.g_id_tv_menu_item_label);
        tvStopsLeft = (TextView) inflatedLayout.findViewById(R.id.tvStopsLeft);
        tvStopsLeft.setTypeface(rounded);
    }

    @Override
    public View asView() {
        return inflatedLayout;
    }

    @Override
    public void setTour(Tour tour) {
        this.tour = tour;
        bind();
        GameListenersManager.getInstance().registerScoreChangedValuesListener(tour, this);
        GameListenersManager.getInstance().registerStopUnlockedListener(tour, this);
    }

    private void bind()
    {
        // With 10 stops and 4 unlocked, stopsLeft is 6, and the plural form for 6 is chosen and
        // formatted with 6.
        int stopsLeft = tour.getStops().size() - tour.getUnlockedStops().size();
        tvStopsLeft.setText(context.getResources().getQuantityString(R.plurals.menu_locked_stops_left, stopsLeft, stopsLeft));
        // The row is hidden when nothing is locked, for non-game tours, or once the game is
        // finished.
        if (stopsLeft > 0 && tour.isGame() && !tour.isGameFinished())
        {
            inflatedLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            inflatedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStopUnlocked(Tour tour, Stop stop) {
        this.tour = tour;
        bind();
    }

    @Override
    public void onScoreChanged(Tour tour) {
        this.tour = tour;
        bind();
    }
}
