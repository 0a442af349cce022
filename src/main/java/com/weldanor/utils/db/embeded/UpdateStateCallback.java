/*
 * Turns an upgrade state reported to the update service into an action: a critical-update
 * activity, a direct quiet update, or a notification with "now" and "later" buttons. Whether
 * anything is offered depends on the state, the app's critical-update permission and the stored
 * update frequency. State is shared through the service's app field, its private
 * SharedPreferences, the default preferences and the static Utils.showAtStart. The notification
 * path registers an UpdateReceiver on the service for the two button actions.
 */
package com.weldanor.utils.db.embeded;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.updateDbWithReminders.CriticalUpdateActivity;

import pl.draralia.leaflets.R;

public final class UpdateStateCallback implements UpdateService.Callback {
	private final UpdateService service;

	public UpdateStateCallback(final UpdateService service) {
		this.service = service;
	}

	@Override
	public final void callback(final Object data) {
		// The data must be an UpgradeState; any other object throws ClassCastException here.
		final DbFileOperations.UpgradeState state = (DbFileOperations.UpgradeState) data;
		Log.d("UPDATE_TYPE", state.name());
		boolean showUpdate;
		// Only TO_UPDATE and CRITICAL may offer an update; CRITICAL may also start a critical one
		if (state == DbFileOperations.UpgradeState.TO_UPDATE || state == DbFileOperations.UpgradeState.CRITICAL) {
			boolean criticalStarted = false;
			if (state == DbFileOperations.UpgradeState.CRITICAL) {
				final UpdateUtils.Application app = service.app;
				if (app != null && app.allowCriticalUpdate()) {
					final Intent intent = new Intent(service, CriticalUpdateActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					service.startActivity(intent);
					criticalStarted = true;
				}
			}
			// Settings are read from the preferences file named after the package, not the default
			// preferences written further down.
			final SharedPreferences sharedPreferences = service.getSharedPreferences(service.getPackageName(),
					Context.MODE_PRIVATE);
			final String frequency;
			if (sharedPreferences.contains("updateFrequency")) {
				frequency = sharedPreferences.getString("updateFrequency", "1");
			} else {
				frequency = "1";
			}
			boolean due;
			switch (frequency) {
				case "1":
					due = true;
					break;
				case "2": {
					// At most once every three days
					final long lastQueryTime = sharedPreferences.getLong("LAST_QUERY_TIME_KEY", 0L);
					// 259200000 ms is 72 hours. A missing timestamp reads as 0, so the first check
					// is always due, and the stored time is only moved forward when it is due.
					due = System.currentTimeMillis() - lastQueryTime > 259200000L;
					if (due) {
						final SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putLong("LAST_QUERY_TIME_KEY", System.currentTimeMillis());
						editor.apply();
					}
					break;
				}
				case "3":
					// Only once, at start
					due = Utils.showAtStart;
					// Cleared after reading, so only the first callback in this process sees true.
					Utils.showAtStart = false;
					break;
				default:
					// An unknown frequency value, for example "0", never offers an update unless a
					// critical activity was started.
					due = false;
					break;
			}
			// A started critical update forces the offer even when the frequency says it is not
			// due.
			showUpdate = criticalStarted | due;
		} else {
			showUpdate = false;
		}
		if (showUpdate) {
			if (service.app.isQuietUpdate()) {
				// Quiet mode skips the question: ASK_FOR_UPDATE is cleared, and the update runs at
				// once with ResetDataBaseCallback reopening the database afterwards.
				final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(service).edit();
				editor.putBoolean("ASK_FOR_UPDATE", false);
				editor.apply();
				new UpdateService.DoUpdateTask(service, new ResetDataBaseCallback(service)).execute();
			} else {
				final NotificationCompat.Builder builder = UpdateService.createNotyficationBase(service,
						"UPDATE_NOTIFICATION_CHANNEL_ID");
				// Action names end with the app name, so receivers for different apps do not catch
				// each other's broadcasts.
				final String nowAction = String.format("%s%s", "KEY_NOW", service.app.name());
				final String laterAction = String.format("%s%s", "KEY_LATER", service.app.name());
				final Intent nowIntent = new Intent(nowAction);
				nowIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request codes 1 and 2 keep the two PendingIntents apart; ONE_SHOT lets each fire
				// only once.
				final PendingIntent nowPendingIntent = PendingIntent.getBroadcast(service, 1, nowIntent,
						PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				final Intent laterIntent = new Intent(laterAction);
				laterIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				final PendingIntent laterPendingIntent = PendingIntent.getBroadcast(service, 2, laterIntent,
						PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				final IntentFilter filter = new IntentFilter();
				filter.addAction(laterAction);
				filter.addAction(nowAction);
				// The receiver is also kept in service.broadcastReceiver so the service holds a
				// reference to it.
				service.registerReceiver(
						service.broadcastReceiver = new UpdateReceiver(service, laterAction, nowAction),
						filter);
				builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_close,
						service.getString(R.string.updateLater), laterPendingIntent).build());
				builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_do_update,
						service.getString(R.string.updateNow), nowPendingIntent).build());
				// Tapping the notification body acts like "now".
				builder.setContentIntent(nowPendingIntent);
				builder.setCategory(NotificationCompat.CATEGORY_STATUS);
				final Notification notification = builder.build();
				final NotificationManager notificationManager = (NotificationManager) service
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The channel is created before posting; the fixed id 1234 makes a repeated offer
				// replace the previous notification.
				UpdateService.createNotificationChannel(service, notificationManager);
				if (notificationManager != null) {
					notificationManager.notify(1234, notification);
				}
			}
		}
	}
}
