/*
 * Settings row that toggles between signing in and signing out, depending on whether
 * DatabaseManager holds a User. Its label comes from that same check. onClick either opens the
 * SignIn screen through the Settings activity's parent or asks for sign-out confirmation in a
 * dialog. Confirming disconnects SigningHelper, deletes the stored user, flips the label and
 * notifies the optional SignOutListener. onUserLoggedIn and onUserLoggedOut let the owner relabel
 * the row after a sign-in result without rebuilding it.
 */
package com.peltevio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.peltevio.R;
import com.peltevio.activities.Settings;
import com.peltevio.activities.SignIn;
import com.peltevio.db.DatabaseManager;
import com.peltevio.helpers.SigningHelper;
import com.peltevio.models.User;
import com.peltevio.utilities.ConnectivityHelper;

public class SignSettingsRowView extends SettingsRowView {
    /**
     * Optional. When left null, a sign-out only relabels the row, because onSignOut is called
     * behind a null check.
     */
    SignOutListener listener;
    public void setListener(SignOutListener listener) {
        this.listener = listener;
    }

    public SignSettingsRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected int specifyLabelResId() {
        // Read each time the label is specified, so the row shows sign in when no user is stored
        // and sign out when one is.
        User user = DatabaseManager.getInstance().getUser();
        return (user == null) ? R.string.settings_sign_in : R.string.settings_sign_out;
    }
    protected int specifyImageResId() { return R.drawable.model_settings_icon_signin; }

    public void onClick(View view) {
        User user = DatabaseManager.getInstance().getUser();
        if (user == null) {
            // Sign-in needs a network connection; without one, only a long toast is shown and no
            // screen starts.
            if (!ConnectivityHelper.getInstance().isConnected()) {
                Toast.makeText(getContext(), R.string.toast_check_connection, Toast.LENGTH_LONG).show();
            } else {
                // The cast and the getParent call require the row to live inside a Settings
                // activity that has a parent activity. The sign-in result goes back to that parent
                // under Settings.REQUEST_CODE.
                Settings settingsActivity = (Settings) getContext();
                Intent intent = new Intent(settingsActivity.getApplicationContext(), SignIn.class);
                settingsActivity.getParent().startActivityForResult(intent, Settings.REQUEST_CODE);
                settingsActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(((Settings)getContext()).getParent());

            builder.setTitle(R.string.dialog_logout_title);
            builder.setMessage(R.string.dialog_logout_message);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Disconnect first, then delete the stored user so later getUser calls return
                    // null and match the relabelled row; the listener hears of it last.
                    SigningHelper.getInstance().disconnect();
                    DatabaseManager databaseManager = DatabaseManager.getInstance();
                    databaseManager.deleteUser();
                    onUserLoggedOut();
                    if (listener != null) {
                        listener.onSignOut();
                    }
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).setCancelable(true);

            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    public void onUserLoggedIn() {
        rowLabelTextView.setText(R.string.settings_sign_out);
    }

    public void onUserLoggedOut() {
        rowLabelTextView.setText(R.string.settings_sign_in);
    }

    public interface SignOutListener {
        void onSignOut();
    }
}
