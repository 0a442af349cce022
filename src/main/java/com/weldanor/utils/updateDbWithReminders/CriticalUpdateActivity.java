/*
 * Shows a dialog telling the user that a critical database update is needed, with one button that
 * runs Utils.doUpdate and one that leaves. On creation it writes ASK_FOR_UPDATE as false to the
 * default preferences, before the user answers. A permission result with request code 0 is also
 * handled here: a grant retries the update and closes the activity, and a refusal shows a themed
 * explanation.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

import pl.draralia.leaflets.R;

public class CriticalUpdateActivity extends AppCompatActivity {
	
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().hide();
		}
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Written on every creation, whichever button is later pressed.
		edit.putBoolean("ASK_FOR_UPDATE", false);
		edit.apply();
		alertDialogBuilder.setPositiveButton(R.string.ud_positive, (dialog, which) -> {
			Utils.doUpdate(this);
			finish();
		});
		// Both buttons end with finish(), so the activity is closed once the user answers.
		alertDialogBuilder.setNegativeButton(R.string.ud_negative, (dialog, which) -> finish());
		alertDialogBuilder.setTitle(R.string.ud_title);
		alertDialogBuilder.setMessage(R.string.ud_critical_message);
		alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		final String name = this.getClass().getName();
		final FragmentManager supportFragmentManager = this.getSupportFragmentManager();
		// The class name is the fragment tag; if the activity is recreated and the fragment
		// manager has restored the dialog, no second copy is added.
		if (supportFragmentManager.findFragmentByTag(name) == null) {
            FragmentDialogUtil.convertAlertDialog(alertDialogBuilder).show(supportFragmentManager, name);
        }
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		if (requestCode == 0) {
			// An empty grantResults array, which Android returns when the request is cancelled,
			// falls through to the refusal dialog.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Utils.doUpdate(this);
                finish();
			}
			else {
				final String message = this.getString(R.string.noPermissionsToUpdateDbText);
				final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.PermissionsDialogTheme);
				// A null listener on the positive button only dismisses the dialog, so the
				// activity stays open after a refusal.
				new AlertDialog.Builder(contextThemeWrapper).setMessage(message).setTitle(contextThemeWrapper.getString(R.string.weNeedsPermissions)).setIcon(R.drawable.ic_launcher).setPositiveButton(contextThemeWrapper.getString(R.string.ok), null).create().show();
			}
			return;
		}
		// Results for any request code other than 0 go to the superclass.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
