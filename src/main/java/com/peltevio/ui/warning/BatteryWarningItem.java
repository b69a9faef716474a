/*
 * Battery warning row: once WarningItem has inflated the shared layout, it fills it with the
 * battery icon and the charge label and sublabel strings.
 */
package com.peltevio.ui.warning;

import android.content.Context;
import android.util.AttributeSet;

import com.peltevio.R;

public class BatteryWarningItem extends WarningItem {

    public BatteryWarningItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        warningIcon.setImageResource(R.drawable.model_warning_icon_battery);
        warningLabel.setText(R.string.label_warning_charge);
        warningSublabel.setText(R.string.label_warning_charge_sublabel);
    }

}
