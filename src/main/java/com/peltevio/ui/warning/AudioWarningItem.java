/*
 * Audio warning row: once WarningItem has inflated the shared layout, it fills the icon, label and
 * sublabel with the pause icon and the audio strings.
 */
package com.peltevio.ui.warning;

import android.content.Context;
import android.util.AttributeSet;

import com.peltevio.R;

public class AudioWarningItem extends WarningItem {

    public AudioWarningItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        warningIcon.setImageResource(R.drawable.model_warning_icon_pause);
        warningLabel.setText(R.string.label_warning_audio);
        warningSublabel.setText(R.string.label_warning_audio_sublabel);
    }

}
