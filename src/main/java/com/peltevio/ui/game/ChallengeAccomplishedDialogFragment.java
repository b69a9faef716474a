/*
 * Builds a titleless dialog with the finished-challenge layout on a transparent window background,
 * which a tap outside does not dismiss.
 */
package com.peltevio.ui.game;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.peltevio.R;

/**
 * Represents finished challenge screen.
 */
public class ChallengeAccomplishedDialogFragment extends DialogFragment {

    /**
     * Initializes the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.game_dialog_challenge_finished);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
