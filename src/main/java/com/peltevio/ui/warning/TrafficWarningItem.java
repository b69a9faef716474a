/*
 * Traffic warning row: once WarningItem has inflated the shared layout, it fills it with the
 * traffic icon and the traffic label and sublabel strings.
 */
package com.peltevio.ui.warning;

import android.content.Context;
import android.util.AttributeSet;

import com.peltevio.R;

public class TrafficWarningItem extends WarningItem {

    public TrafficWarningItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        warningIcon.setImageResource(R.drawable.model_warning_icon_traffic);
        warningLabel.setText(R.string.label_warning_traffic);
        warningSublabel.setText(R.string.label_warning_traffic_sublabel);
    }

}
