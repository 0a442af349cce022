/*
 * Runs the embedded database update behind a progress dialog and can then open a follow-up
 * activity. getStartIntent stores that activity's class as the NEXT_ACTIVITY extra. updateDatabase
 * copies it into the arguments of an UpdateDialog, which first runs an availability check and then
 * DoUpdateTask2. The task reports progress and a final state through two callbacks that the dialog
 * creates in onCreate. The final state dismisses the dialog, starts the next activity if one was
 * given, and finishes this one. A receiver registered while the activity is resumed cancels the
 * update notification when a KEY_CLOSE broadcast arrives.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.embeded.DbFileOperations;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

import java.util.HashMap;
import java.util.Locale;

import pl.draralia.leaflets.R;

/**
* Activity showing only progress dialog with update db message.
*/
public class UpdateActivity extends AppCompatActivity {
	public final BroadcastReceiver broadcastReceiver;
	
	/**
	 * NEW_TASK lets a non-activity context start this activity, and SINGLE_TOP reuses an instance
	 * that is already on top; the class is passed as a Serializable extra.
	 */
	public static Intent getStartIntent(final Context context, final Class<? extends Activity> clazz) {
		final Intent intent = new Intent(context, UpdateActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("NEXT_ACTIVITY", clazz);
		return intent;
	}
	
	/**
	 * NotificationManager.cancel only removes a notification that was posted with the same id.
	 */
	public static void hideNotyfication(final Context context) {
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(1234);
		}
	}
	
	@Override
	@SuppressLint( { "MissingSuperCall" })
	public void onSaveInstanceState(final Bundle bundle) {
		// State is deliberately not saved
	}
	
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		final SharedPreferences sharedPreferences = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		final boolean fromNotification = sharedPreferences.getBoolean("UPDATE_FROM_NOTIFICATION", false);
		final boolean fromApp = sharedPreferences.getBoolean("UPDATE_FROM_APP", false);
		final boolean firstUpdate = sharedPreferences.getBoolean("FIRST_UPDATE", true);
		// The analytics event is sent only when both UPDATE_FROM flags are false and FIRST_UPDATE
		// is false; because FIRST_UPDATE defaults to true, a missing key never reports.
		if (!fromApp && !fromNotification && !firstUpdate) this.reportUpdateToGAorFirebase();
		this.updateDatabase();
	}
	
	public UpdateActivity() {
		this.broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				if ("KEY_CLOSE".equals(intent.getAction())) {
					hideNotyfication(context);
				}
			}
		};
	}
	
	public final void updateDatabase() {
		this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE).edit().apply();
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().hide();
		}
		final Bundle extras = this.getIntent().getExtras();
		Class c = null;
		if (extras != null && extras.containsKey("NEXT_ACTIVITY")) {
			c = (Class)extras.getSerializable("NEXT_ACTIVITY");
		}
		final String name = this.getClass().getName();
		final FragmentManager supportFragmentManager = this.getSupportFragmentManager();
		// A dialog already restored under this tag is reused; otherwise a new UpdateDialog is
		// built, and its NEXT_ACTIVITY argument is null when no class was passed.
		FragmentDialogUtil.ProgressDialogFragment alertDialogFragment = (FragmentDialogUtil.ProgressDialogFragment)supportFragmentManager.findFragmentByTag(name);
		if (alertDialogFragment == null) {
			if (c != null) {
				final Bundle bundle = new Bundle();
				alertDialogFragment = new UpdateActivity.UpdateDialog();
				bundle.putSerializable("NEXT_ACTIVITY", c);
				alertDialogFragment.setArguments(bundle);
			}
			else {
				final Bundle bundle = new Bundle();
				alertDialogFragment = new UpdateActivity.UpdateDialog();
				bundle.putSerializable("NEXT_ACTIVITY", null);
				alertDialogFragment.setArguments(bundle);
			}
		}
		// If show throws IllegalStateException, the stack trace is printed and a Sentry error is
		// sent that includes this class name and, if present, the next activity's canonical name.
		try {
			alertDialogFragment.show(supportFragmentManager, name);
			alertDialogFragment.setProgress(0);
		} catch (
				final IllegalStateException ex) {
			ex.printStackTrace();
			final HashMap<String, String> hashMap = new HashMap<String, String>();
			if (c != null) {
				hashMap.put("następna aktywność", c.getCanonicalName());
			}
			hashMap.put("nazwa klasy", name);
			SentryUtils.logSentryDefaultError(this, ex, "Błąd bazy danych", "Błąd aktualizacji bazy", hashMap);
		}
	}
	
	private void reportUpdateToGAorFirebase() {
		// For a Polish locale the event is named Zdarzenie_APPSHORTCUTS; for English it becomes
		// Zdarzenie_en_APPSHORTCUTS.
		final String appendFirebaseLanguageToAction = !Utils.languageIsPolish()
				? String.format("%s_%s", "Zdarzenie", Locale.getDefault().getLanguage()) : "Zdarzenie";
		final Bundle bundle = new Bundle();
		bundle.putString("event_name", "AppShortcuts___Aktualizacja");
		bundle.putString("location", Locale.getDefault().getLanguage());
		TrackingApplication.firebaseAnalytics.logEvent(String.format("%s_%s", appendFirebaseLanguageToAction, "AppShortcuts".toUpperCase()), bundle);
		Log.d("TRACKING", String.format("event: category = %s", "AppShortcuts"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// This is safe to call because onResume always registers the receiver: the final field is
		// set in the constructor, so the null check there never skips registration.
		this.unregisterReceiver(this.broadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.broadcastReceiver != null) {
			final IntentFilter intentFilter = new IntentFilter("KEY_CLOSE");
			intentFilter.addAction("KEY_CLOSE");
			this.registerReceiver(this.broadcastReceiver, intentFilter);
		}
	}

	@Override
	public void onDestroy() {
		final DB db = DB.getInstance(this);
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Before the activity is destroyed, the database's current answer about ads is copied into
		// the default preferences under SHOULD_SHOW_ADMOB.
		edit.putBoolean("SHOULD_SHOW_ADMOB", db.shouldShowAdMob(this));
		edit.apply();
		super.onDestroy();
	}
	
	/**
	 * Shows the progress of the update and drives its two tasks; the askUpdate and update fields
	 * stop the tasks from being started twice on the same instance.
	 */
	public static class UpdateDialog extends FragmentDialogUtil.ProgressDialogFragment {
		public UpdateService.AskForUpdateTask askUpdate;
		public UpdateService.Callback<DbFileOperations.UpgradeState> updateResultState;
		public UpdateService.Callback<Integer> updateProgress;
		public UpdateService.DoUpdateTask2 update;
		
		public UpdateDialog() {
			this.update = null;
			this.updateResultState = null;
			this.updateProgress = null;
		}
		
		@Override
		public Dialog getDialog() {
			final ProgressDialog progressDialog = (ProgressDialog) super.getDialog();
			// The dialog is null before the dialog is created; then null is returned and no message
			// is set.
			if (progressDialog != null) {
				progressDialog.setMessage(this.getString(R.string.ud_doing_message));
			}
			return progressDialog;
		}
		
		@Override
		public void onActivityCreated(final Bundle bundle) {
			super.onActivityCreated(bundle);
			final FragmentActivity activity = this.getActivity();

			// The fragment's onCreate has already run at this point, so both callbacks passed to
			// DoUpdateTask2 are set; the callback starts the update whatever value the check
			// returns.
			if (this.askUpdate == null && this.update == null) {
				(this.askUpdate = new UpdateService.AskForUpdateTask(this.getActivity(), result -> {
					// Run the update once the availability check has finished
					this.update = new UpdateService.DoUpdateTask2(activity, this.updateResultState, this.updateProgress);
					this.update.execute();
				})).execute();
			}
		}
		
		@Override
		public void onCreate(final Bundle bundle) {
			super.onCreate(bundle);
			// Returns early when the fragment is no longer attached. Otherwise it reads
			// NEXT_ACTIVITY from the arguments, dismisses the dialog with state loss allowed,
			// starts the next activity if there is one, and finishes the host.
			this.updateResultState = state -> {
				final FragmentActivity activity = this.getActivity();
				if (activity == null) {
					return;
				}
				final Bundle arguments = this.getArguments();
				final Class next = arguments != null ? (Class) arguments.getSerializable("NEXT_ACTIVITY") : null;
				this.dismissAllowingStateLoss();
				if (next != null) {
					activity.startActivity(new Intent(activity, next));
				}
				activity.finish();
			};
			// Progress values from the update task are passed straight to the dialog's
			// setProgress.
			this.updateProgress = this::setProgress;
		}
		
		public final void reportUpdateQuestionToGAorFirebase(final int answerResId) {
			// The label of the tracking event is the text of the given string resource, for
			// example the text of a yes or no button.
			TrackingApplication.trackerEvent("Alert", "Update_question", this.getResources().getString(answerResId));
		}
	}
}
