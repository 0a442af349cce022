/*
 * Static helpers for locale checks, shared date formats, starting a database update, hiding the
 * soft keyboard, detecting tablet screens, and checking network status and SDK level, plus two
 * process-wide mutable fields. doUpdate depends on isNetworkAvailable: it sets the update flags
 * and opens the update screen only when a connection is present.
 */
package com.weldanor.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.weldanor.utils.updateDbWithReminders.UpdateActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pl.draralia.leaflets.R;

public class Utils {
    public static final Locale PL = new Locale("pl", "PL");
    public static final Locale EN = new Locale("en", "EN");

    /**
     * Compares whole locale strings, so only pl_PL counts as Polish; a plain "pl" locale, or
     * Polish with another country, returns false.
     */
    public static boolean languageIsPolish() {
        String currentLang = Locale.getDefault().toString();
        String polishLang = PL.toString();
        return currentLang.equals(polishLang);
    }

    /**
     * Both formats use the Polish locale whatever the device language is, so the output does not
     * shift with the user's locale settings.
     */
    public static final SimpleDateFormat STANDARD_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Utils.PL);
    public static final SimpleDateFormat STANDARD_DATE_FORMAT_WITHOUT_SECS = new SimpleDateFormat("yyyy-MM-dd HH:mm", Utils.PL);

    /**
     * Records in the package-named preferences file that the update was started from the app and
     * not from a notification, then launches UpdateActivity. Without a connection it only shows a
     * short toast and writes nothing.
     */
    public static void doUpdate(Context context) {
        if(isNetworkAvailable(context)) {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("UPDATE_FROM_NOTIFICATION", false);
            editor.putBoolean("UPDATE_FROM_APP", true);
            editor.apply();
            context.startActivity(UpdateActivity.getStartIntent(context.getApplicationContext(), null));
        } else {
            Toast.makeText(context, R.string.noInternetConnectionFound, Toast.LENGTH_SHORT).show();
        }
    }


    public static void hideKeyboard(View editText, Context context) {
        if (context == null || editText == null) {
            return;
        }
        // Hides any soft keyboard attached to the given view's window; a null context or view
        // returns quietly, with no effect.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static boolean isTablet(Context context) {
        // Masks screenLayout down to its size bits, so only the LARGE and XLARGE size classes
        // count as a tablet, and NORMAL and SMALL screens return false.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // True only when an active network exists and reports itself connected; a null context or
        // a missing connectivity service gives false.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isAndroidVersionOrHigher(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    /**
     * Static, so these are shared across the whole process and go back to their initial values
     * only when the process restarts.
     */
    public static boolean showAtStart = true;
    public static PendingIntent updateService = null;

}
