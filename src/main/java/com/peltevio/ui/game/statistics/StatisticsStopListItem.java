/*
 * Header row in the statistics list that shows one stop's name.
 */
package com.peltevio.ui.game.statistics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Stop;
import com.peltevio.ui.game.CustomRelativeLayout;

public class StatisticsStopListItem extends CustomRelativeLayout {

    private TextView tvStopName;

    private Stop stop;

    public StatisticsStopListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatisticsStopListItem(Context context, Stop stop) {
        super(context);

        this.stop = stop;

        // bindView reads stop, so it runs only after the field is assigned; tvStopName must
        // already be found by initView.
        bindView();
    }

    @Override
    protected int getLayout() {
        return R.layout.game_layout_statistics_stop_list_item;
    }

    @Override
    protected void initView() {
        tvStopName = (TextView) findViewById(R.id.tvStopName);
    }

    @Override
    protected void bindView() {
        tvStopName.setText(stop.getName());
    }
}
