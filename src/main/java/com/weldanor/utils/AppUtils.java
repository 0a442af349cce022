/*
 * Static helpers that read JSON fields without throwing, store settings and the user type in
 * shared preferences, check SQLite tables, show the rating dialog, and report JSON read failures
 * to Sentry through SentryUtils. String and boolean settings go to a preferences file named after
 * the current UpdateUtils.Application. The user type goes to the default preferences, so a value
 * written through one group is never seen by the other group's getters.
 */
package com.weldanor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.rate.RateDialog;

import java.util.HashMap;

import org.json.JSONObject;

final public class AppUtils {
	/**
	 * Returns the field's text, or "" when the stored value is JSON null or the literal string
	 * "null". A missing field makes getString throw before isNull is reached. That exception, or
	 * any other, is logged to Sentry with fromWhere and fieldName and also yields "".
	 */
	public static String getString(Context context, String fromWhere, JSONObject object, String fieldName) {
		try {
			if(object.getString(fieldName).equals(JSONObject.NULL) || object.getString(fieldName).equals("null") || object.isNull(fieldName)) {
				return "";
			} else {
				return object.getString(fieldName);
			}
		} catch(Exception e) {
			e.printStackTrace();
			logSentryError(context, fromWhere, fieldName, e);
			return "";
		}
	}

	/**
	 * Writes through apply, so the disk write is asynchronous, but getPreferencesStringValue sees
	 * the new value straight away because both use the same preferences file.
	 */
	public static void setPreferencesStringValue(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(UpdateUtils.Application.fromContext(context).name(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	public static String getPreferencesStringValue(Context context, String key, String defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(UpdateUtils.Application.fromContext(context).name(), Context.MODE_PRIVATE);
		return preferences.getString(key, defaultValue);
	}
	
	public static void setPreferencesBooleanValue(Context context, String key, boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(UpdateUtils.Application.fromContext(context).name(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static boolean isTableExists(DataBase mDb, String tableName) {
		if(mDb == null || mDb.db == null || !mDb.db.isOpen()) {
			return false;
		}
		return mDb.isTableExists(tableName);
	}
	
	public static boolean isTableExists(SQLiteDatabase db, String tableName) {
		if (db == null) {
			return false;
		}
		// Counts sqlite_master rows of type table with the given name, so an existing table gives
		// 1 and returns true, and a missing one gives 0 and returns false. The name is bound as a
		// query argument, not concatenated into the SQL.
		Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{String.valueOf(tableName)});
		try {
			int count = 0;
			cursor.moveToFirst();
			if(cursor.getCount()>0){
				count = cursor.getInt(0);
			}

			if(count>0){
				return true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Reads the stored numeric id from the default preferences. With nothing stored, the default 0
	 * maps to NO_TYPE, and an unknown id also falls back to NO_TYPE in getUserTypeById.
	 */
	public static UserType getUserType(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int userTypeId = preferences.getInt("NEW_USER_TYPE", UserType.NO_TYPE.getUserTypeId());
		return UserType.getUserTypeById(userTypeId);
	}

	public static void setUserType(Context context, UserType userType) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("NEW_USER_TYPE", userType.getUserTypeId());
		editor.apply();
	}

	public static void showRateDialog(AppCompatActivity activity, String appName) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		// The tag lookup stops repeated calls from adding a second rating dialog while one is
		// still attached to the fragment manager.
		if(fragmentManager.findFragmentByTag("RATE_DIALOG_TAG") == null) {
			RateDialog dialog = new RateDialog();
			dialog.appName = appName;
			dialog.show(fragmentManager, "RATE_DIALOG_TAG");
		}
	}

	/**
	 * Entries are added only for non-null arguments. The report goes through the exception
	 * overload of logSentryHttpError, which puts the entries on a breadcrumb, captures e and then
	 * clears the breadcrumbs.
	 */
	public static void logSentryError(Context context, String fromWhere, String fieldName, Exception e) {
		HashMap<String, String> extra = new HashMap<>();
		if (fromWhere != null) {
			extra.put("url", fromWhere);
		}
		if (fieldName != null) {
			extra.put("brakujące pole", fieldName);
		}
		SentryUtils.logSentryHttpError(
				context,
				e,
				"API JSONObject",
				"Coś jest nie tak z tym obiektem, szczegóły w kodzie błędu",
				extra);
	}
}
