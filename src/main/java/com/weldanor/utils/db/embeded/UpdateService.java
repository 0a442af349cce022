/*
 * Checks, at most once every ten minutes, whether the application's embedded database has an
 * update, and hands the resulting UpgradeState to callbacks. onStartCommand throttles on a
 * timestamp in preferences named after the package, then starts or reuses an AskForUpdateTask held
 * in a static field and gives it an UpdateStateCallback. The UpdateTask base holds a weak context,
 * the callback and the application. After calling the callback, it navigates or resets the
 * database on the activity stored in the static onUpdateListener. DoUpdateTask and its subclass
 * also download and apply the update file, and they show its progress in one notification.
 */
package com.weldanor.utils.db.embeded;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;
import com.weldanor.utils.user_interface.FragmentController;
import com.weldanor.utils.user_interface.FragmentType;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.NavigateActivityResetDatabaseRunnable;
import com.weldanor.utils.user_interface.NavigationData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import pl.draralia.leaflets.R;

public class UpdateService extends Service {

	/**
	 * Static so it outlives a single start; a task that is still pending or running is reused
	 * instead of starting a second check.
	 */
	public static AskForUpdateTask askForUpdateTask;
	/**
	 * Cast to NavigateActivity when a task finishes, so only a NavigateActivity may be stored
	 * here.
	 */
	public static OnUpdateListener onUpdateListener;
	/**
	 * Reassigned on every non-null start and compared against by UpdateReceiver.
	 */
	public UpdateUtils.Application app;
	public static NotificationChannel updateNotificationChannel;
	public BroadcastReceiver broadcastReceiver;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; catching it lets super.onDestroy still run.
		try {
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.d("UPDATE RECEIVER", "Receiver not registered");
			SentryUtils.logSentryDefaultError(this, e, "Błąd bazy danych",
					"Błąd odrejestrowywania broadcastReceivera", null
			);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service restarted by the system gets a null intent; returning START_NOT_STICKY
		// then stops further restarts until the service is started again.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		app = UpdateUtils.Application.fromContext(this);
		// LAST_CHECK_TIME is rewritten only when the check below runs, so starts less than ten
		// minutes apart do not push the next check back.
		SharedPreferences shp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		long lastUpdateCheckTimeInMs = shp.getLong("LAST_CHECK_TIME", 0);
		SharedPreferences.Editor editor = shp.edit();
		long currentTime = System.currentTimeMillis();
		// For example, a stored 1,000,000 and a current 1,300,000 differ by 300,000, under the
		// 600,000 ms limit, so 1,000,000 is kept and no check runs. At 1,700,000 the gap is
		// 700,000, so the new time is stored and the check runs. On a first run the default 0
		// makes the gap large.
		editor.putLong("LAST_CHECK_TIME", currentTime - lastUpdateCheckTimeInMs >= 10 * 60 * 1000L ? currentTime : lastUpdateCheckTimeInMs);
		// These two flags are written on every start, even when the check is skipped.
		editor.putBoolean("UPDATE_FROM_NOTIFICATION", true);
		editor.putBoolean("UPDATE_FROM_APP", false);
		editor.apply();
		// check for an update at most once every 10 minutes
		if (currentTime - lastUpdateCheckTimeInMs >= 10 * 60 * 1000L) {
			Callback<DbFileOperations.UpgradeState> doUpdateTaskCallback = new UpdateStateCallback(this);

			// A new task starts only when there is none or the last one has FINISHED; execute is
			// called on the main thread, where onStartCommand runs.
			if (askForUpdateTask == null || askForUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
				askForUpdateTask = new AskForUpdateTask(this, doUpdateTaskCallback);
				askForUpdateTask.execute();
			}
			// A task that is already pending or running keeps going but reports to this start's
			// callback, because UpdateTask.onPostExecute reads the field only when it finishes.
			if (askForUpdateTask != null) {
				askForUpdateTask.callback = doUpdateTaskCallback;
			}
		}
		return START_STICKY;
	}

	/**
	 * progress is a percentage from 0 to 100, and -1 shows a final message without a bar. Every
	 * call reuses notification id 1234, so each replaces the previous one, and nothing is shown
	 * when the application uses quiet updates.
	 */
	private static void showBaseUpdateNotification(Context context, String contentText, int progress) {
		if (!UpdateUtils.Application.fromContext(context).isQuietUpdate()) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			createNotificationChannel(context, notificationManager);
			NotificationCompat.Builder builder = createNotyficationBase(context, "UPDATE_NOTIFICATION_CHANNEL_ID");
			builder.setProgress(100, progress, false);
			builder.setContentText(contentText);
			// For example, progress 42 shows as "42 %".
			builder.setContentInfo(String.format(Utils.PL, "%d %%", progress));
			builder.setAutoCancel(true);
			Intent intentClose = new Intent("KEY_CLOSE");
			intentClose.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Tapping the notification sends a "KEY_CLOSE" broadcast once, with request code 2.
			PendingIntent pendingIntentClose = PendingIntent.getBroadcast(context, 2, intentClose, PendingIntent.FLAG_ONE_SHOT);
			builder.setContentIntent(pendingIntentClose);
			if (progress == -1) {
				//notification . hide
				builder.setProgress(0, 0, false);
				builder.setContentInfo(null);
			}
			if (notificationManager != null) {
				notificationManager.notify(1234, builder.build());
			}
		}
	}

	/**
	 * On Android O and later a channel without lights, vibration or sound is registered once per
	 * process and cached; on older versions nothing happens, since channels do not exist there.
	 */
	public static void createNotificationChannel(Context context, NotificationManager notificationManager) {
		if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.O)) {
			if (updateNotificationChannel == null) {
				CharSequence name = context.getString(R.string.dbUpdate);
				String description = context.getString(R.string.updateDbDescr);
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel channel = new NotificationChannel("UPDATE_NOTIFICATION_CHANNEL_ID", name, importance);
				channel.setDescription(description);
				channel.enableLights(false);
				channel.enableVibration(false);
				channel.setSound(null, null);
				notificationManager.createNotificationChannel(channel);
				updateNotificationChannel = channel;
			}
		}
	}

	public static NotificationCompat.Builder createNotyficationBase(Context context, String channelId) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
		builder.setContentTitle(
				context.getString(R.string.app_name)
						.concat(context.getString(R.string.updateIsReady))
		);
		builder.setContentText(context.getString(R.string.updateReadyToDownload));
		builder.setSmallIcon(R.drawable.update_icon);
		builder.setPriority(NotificationCompat.PRIORITY_LOW);
		builder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		// Before O_MR1 an oversized icon is scaled down to the compat limits while keeping its
		// aspect ratio. For example, 200x100 with 64x64 limits gives ratio min(0.32, 0.64) = 0.32
		// and a 64x32 bitmap. Math.max(1, ...) keeps a zero-sized bitmap from dividing by zero.
		if (largeIcon != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
			Resources res = builder.mContext.getResources();
			int width = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
			int height = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
			final int outWidth;
			final int outHeight;
			if (largeIcon.getWidth() > width || largeIcon.getHeight() > height) {
				double ratio = Math.min((double) width / Math.max(1, largeIcon.getWidth()),
						(double) height / Math.max(1, largeIcon.getHeight())
				);
				outWidth = (int) Math.ceil(largeIcon.getWidth() * ratio);
				outHeight = (int) Math.ceil(largeIcon.getHeight() * ratio);
				largeIcon = Bitmap.createScaledBitmap(largeIcon, outWidth, outHeight, true);
			}
		}
		builder.setLargeIcon(largeIcon);
		return builder;
	}

	/**
	 * Downloads and applies the update as well as checking for it. As its own Callback<Integer> it
	 * receives upgradeFile's progress and republishes it to the UI thread.
	 */
	@Deprecated
	public static class DoUpdateTask extends UpdateTask<DbFileOperations.UpgradeState> implements Callback<Integer> {

		public DoUpdateTask(Context context, Callback<DbFileOperations.UpgradeState> callback) {
			super(context, callback);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (weakContext.get() != null) {
				showBaseUpdateNotification(weakContext.get(), weakContext.get().getString(R.string.gettingData), 0);
			}
		}

		@Override
		public DbFileOperations.UpgradeState doInBackground(Void... params) {
			// Returned unchanged when no server data arrives, or after upgradeFile returns without
			// an IOException.
			DbFileOperations.UpgradeState updateOk = DbFileOperations.UpgradeState.TO_UPDATE;
			DataBase dataBase = DataBase.getInstance(weakContext.get());
			DbFileOperations.UpdateData updateData = app.getUpdateServerData(dataBase.getVersion(weakContext.get()));
			Context context = weakContext.get();
			if (updateData != null) {
				// Only TO_UPDATE and CRITICAL lead to a download; any other state is returned as
				// is.
				DbFileOperations.UpgradeState checkForUpdateResp = dataBase.updateExists(context, updateData.check);
				if (checkForUpdateResp == DbFileOperations.UpgradeState.TO_UPDATE
						|| checkForUpdateResp == DbFileOperations.UpgradeState.CRITICAL
				) {
					String updateUrl = null;
					try {
						updateUrl = updateData.update.getUrl(context);
						int currentDataBaseVersion = DataBase.checkDbVersionNumber(
								context,
								UpdateUtils.Application.getCheckDbVersionUrl(context)
						);
						String newData = String.format(Utils.PL, "&db=%d", currentDataBaseVersion);
						// Replaces the first "&db=", its digits and any leading dashes with the
						// local version. For example, "x?a=1&db=-1&b=2" with version 57 becomes
						// "x?a=1&db=57&b=2", and a URL without "&db=" is left unchanged.
						updateUrl = updateUrl.replaceFirst("&db=-*[0-9]*", newData);
						dataBase.upgradeFile(context, updateUrl, this);
					} catch (IOException e) {
						Log.e(DataBase.class.getName(), e.getMessage(), e);
						HashMap<String, String> tags = new HashMap<>();
						if (updateUrl != null) {
							tags.put("url", updateUrl);
						}
						tags.put("upgradeState", checkForUpdateResp.name());
						SentryUtils.logSentryHttpError(context, e, "Błąd aktualizacji",
								"Błąd sprawdzania obecności aktualizacji", tags
						);
						return DbFileOperations.UpgradeState.ERROR;
					}
				} else {
					updateOk = checkForUpdateResp;
				}
			}
			return updateOk;
		}

		@Override
		public void onPostExecute(DbFileOperations.UpgradeState updateOk) {
			// TO_UPDATE here means the download path finished without an exception; ERROR and any
			// state other than UP_TO_DATE fall to the last branch with the failure message.
			if (updateOk == DbFileOperations.UpgradeState.TO_UPDATE
					&& weakContext.get() != null
			) {
				//notification . show
				showBaseUpdateNotification(weakContext.get(), weakContext.get().getString(R.string.resultDataExecuteSucceed), -1);
				DB.images.clear();
			} else if (updateOk == DbFileOperations.UpgradeState.UP_TO_DATE) {
				//notification . hide
				UpdateActivity.hideNotyfication(weakContext.get());
				Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.databaseActual), Toast.LENGTH_SHORT).show();
			} else {
				//notification . show
				showBaseUpdateNotification(weakContext.get(), weakContext.get().getString(R.string.resultDataExecuteFailed), -1);
			}
			// The base class hands the result to the callback and navigates only after the
			// notification has been updated.
			super.onPostExecute(updateOk);
			SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(weakContext.get());
			SharedPreferences.Editor editor = shp.edit();
			if (UpdateService.onUpdateListener != null) {
			}
			// Written after the callback has run.
			editor.putBoolean("UPDATE_FINISHED", true);
			editor.putBoolean("SHOULD_SHOW_ADMOB", DB.getInstance(weakContext.get()).shouldShowAdMob(weakContext.get()));
			editor.apply();
		}

		@Override
		public void callback(Integer progress) {
			publishProgress(progress);
		}
	}

	/**
	 * Adds a listener that receives each progress value in addition to the notification.
	 */
	public static class DoUpdateTask2 extends DoUpdateTask {
		public Callback<Integer> progressListener = null;

		public DoUpdateTask2(Context context, Callback<DbFileOperations.UpgradeState> callback) {
			super(context, callback);
		}

		public DoUpdateTask2(Context context, Callback<DbFileOperations.UpgradeState> callback, Callback<Integer> progressListener) {
			super(context, callback);
			this.progressListener = progressListener;
		}

		@Override
		public void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
			// Forwarded only when exactly one value is published, as callback does.
			if (progressListener != null && values.length == 1) {
				progressListener.callback(values[0]);
			}
		}
	}

	/**
	 * Base for the update tasks; the weak context, the result callback and the application are
	 * captured at construction.
	 */
	public static abstract class UpdateTask<RESULT> extends AsyncTask<Void, Integer, RESULT> {
		public WeakReference<Context> weakContext;
		public Callback<RESULT> callback;
		public UpdateUtils.Application app;

		public UpdateTask(Context context, Callback<RESULT> callback) {
			this.weakContext = new WeakReference<>(context);
			this.callback = callback;
			this.app = UpdateUtils.Application.fromContext(context);
		}

		@Override
		public void onPostExecute(RESULT result) {
			// With no callback set, neither the callback nor the navigation below happens.
			if (callback != null) {
				callback.callback(result);
				if (UpdateService.onUpdateListener != null) {
					// For WEZ_DAWKE the activity goes to the SEARCH fragment with id -1 and no
					// coordinates. Other applications get NavigateActivityResetDatabaseRunnable,
					// and both run on the stored activity's UI thread.
					if (UpdateUtils.Application.fromContext(weakContext.get()) == UpdateUtils.Application.WEZ_DAWKE) {
						((NavigateActivity) onUpdateListener).runOnUiThread(() -> {
							NavigationData navigationData = new NavigationData();
							navigationData.setLatitude(null);
							navigationData.setLongitude(null);
							navigationData.setId(-1);
							FragmentController.navigateFragments(
									(NavigateActivity) onUpdateListener,
									FragmentType.SEARCH, navigationData
							);
						});
					} else {
						((NavigateActivity) onUpdateListener).runOnUiThread(
								new NavigateActivityResetDatabaseRunnable((NavigateActivity) onUpdateListener));
					}
				}
			}
		}

		@Override
		public void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Guards a null or empty array; only the first value is shown.
			if ((values == null ? 0 : values.length) > 0) {
				showBaseUpdateNotification(weakContext.get(), weakContext.get().getString(R.string.updatingInProgress), values[0]);
			}
		}

	}

	/**
	 * Only asks whether an update exists; it never downloads or publishes progress.
	 */
	public static class AskForUpdateTask extends UpdateTask<DbFileOperations.UpgradeState> {

		public AskForUpdateTask(Context context, Callback<DbFileOperations.UpgradeState> callback) {
			super(context, callback);
		}

		@Override
		public DbFileOperations.UpgradeState doInBackground(Void... params) {
			DataBase dataBase = DataBase.getInstance(this.weakContext.get());
			// A missing database or missing server data both count as UP_TO_DATE.
			if (dataBase == null) {
				return DbFileOperations.UpgradeState.UP_TO_DATE;
			}
			DbFileOperations.UpdateData updateData = app.getUpdateServerData(dataBase.getVersion(weakContext.get()));
			if (updateData == null) {
				return DbFileOperations.UpgradeState.UP_TO_DATE;
			}
			return dataBase.updateExists(weakContext.get(), updateData.check);
		}

	}

	/**
	 * Marker type with no methods, used as the type of the static onUpdateListener field.
	 */
	public interface OnUpdateListener {
	}

	/**
	 * Single-method callback used both for task results and for progress percentages.
	 */
	public interface Callback<T> {
		void callback(T obj);
	}
}
