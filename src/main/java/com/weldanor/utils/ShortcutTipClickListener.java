/*
 * Click handler for the shortcut-tip dialog. If the checkbox is ticked when the button is pressed,
 * it stores DONT_SHOW_SHORTCUT_TIP as true in the app preferences file. It then dismisses the
 * dialog either way, and an unticked box leaves any earlier stored value unchanged.
 */
package com.weldanor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

public final class ShortcutTipClickListener implements View.OnClickListener {
    public final CheckBox box;
    public final Activity activity;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        if (box.isChecked()) {
            AppUtils.setPreferencesBooleanValue(activity, "DONT_SHOW_SHORTCUT_TIP", true);
        }
        dialog.dismiss();
    }

    public ShortcutTipClickListener(CheckBox checkBox, Activity activity, AlertDialog alertDialog) {
        this.box = checkBox;
        this.activity = activity;
        this.dialog = alertDialog;
    }

    
}
