/*
 * Builds a two-button prompt asking the user to rate the app and records the answer in private
 * preferences named after the package. Accepting opens the app's store page through a market URI,
 * stores RATE_QUESTION as true and sends a "yes" tracking event. Declining stores the current time
 * under INSTALL_DATE and sends a "no" event.
 */
package com.weldanor.utils.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.weldanor.utils.TrackingApplication;

import pl.draralia.leaflets.R;

public class RateDialog extends DialogFragment {
    /**
     * Filled into the rateCaption message when the dialog is built, so any change must happen
     * before the dialog is shown; the constructor sets "DrWidget" as the default.
     */
    public String appName;

    public RateDialog() {
        this.appName = "DrWidget";
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Context context = this.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.rateApp);
        builder.setMessage(this.getString(R.string.rateCaption, this.appName));
        builder.setPositiveButton(R.string.rateNow, (dialog, which) -> {
            // The context comes from the dialog itself, so this branch does not depend on the
            // activity captured below, which may be null.
            final Context dialogContext = ((AlertDialog) dialog).getContext();
            // Open the store page of this app
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=".concat(dialogContext.getPackageName())));
            dialog.dismiss();
            try {
                dialogContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No store app on the device; the answer is still kept below.
            }
            // The same package-named preferences file is used by both buttons, so RATE_QUESTION
            // and INSTALL_DATE live side by side.
            final SharedPreferences.Editor editor = dialogContext
                    .getSharedPreferences(dialogContext.getPackageName(), Context.MODE_PRIVATE).edit();
            // True records that the user accepted; it is written after the store activity has been
            // started, or was not found.
            editor.putBoolean("RATE_QUESTION", true);
            TrackingApplication.trackerEvent("Alert", "Rate_Question", this.getString(R.string.yes));
            editor.apply();
        });
        builder.setNegativeButton(R.string.notNow, (dialog, which) -> {
            // getActivity() returns null when the fragment is not attached; then nothing is stored
            // and only the tracking event is sent.
            if (context != null) {
                final SharedPreferences.Editor editor = context
                        .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
                // Stores epoch milliseconds, for example 1700000000000, and leaves RATE_QUESTION
                // unset, so declining does not count as an answer.
                editor.putLong("INSTALL_DATE", System.currentTimeMillis());
                editor.apply();
            }
            TrackingApplication.trackerEvent("Alert", "Rate_Question", this.getString(R.string.no));
            dialog.dismiss();
        });
        return builder.create();
    }
}
