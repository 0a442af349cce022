/*
 * Application subclass that starts Firebase when the process starts and keeps the
 * FirebaseAnalytics instance in a static field, which the static tracking methods use from
 * anywhere. Event and screen-entry names get a language prefix: the Polish base word alone under
 * the pl_PL locale, otherwise the base word plus the locale's language code. A screen-entry report
 * that fails with IllegalStateException is forwarded to SentryUtils instead of propagating.
 */
package com.weldanor.utils;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Locale;

public class TrackingApplication extends Application {
    public static FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before getInstance so analytics has an initialized app. Until onCreate finishes,
        // firebaseAnalytics is null and trackerEvent only writes to the debug log.
        FirebaseApp.initializeApp(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * The event name is the prefix, an underscore and the upper-cased category_id. For example,
     * category_id "search" gives "Zdarzenie_SEARCH" under pl_PL and "Zdarzenie_en_SEARCH" under an
     * English locale. The bundle carries the category, category_id joined to name by three
     * underscores, and the language code.
     */
    public static void trackerEvent(String category_id, String name, String category) {
        String language = "Zdarzenie";
        if (!Utils.languageIsPolish()) {
            language = String.format("%s_%s", language, Locale.getDefault().getLanguage());
        }
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            bundle.putString("event_name", category_id + "___" + name);
            bundle.putString(FirebaseAnalytics.Param.LOCATION, Locale.getDefault().getLanguage());
            firebaseAnalytics.logEvent(String.format("%s_%s", language, category_id.toUpperCase()), bundle);
        }
        Log.d("TRACKING", String.format("event: category = %s", category_id));
    }

    /**
     * Builds the same event as the three-argument version, with value added under the standard
     * VALUE parameter.
     */
    public static void trackerEvent(String category_id, String name, String category, long value) {
        String language = "Zdarzenie";
        if (!Utils.languageIsPolish()) {
            language = String.format("%s_%s", language, Locale.getDefault().getLanguage());
        }
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
            bundle.putString("event_name", category_id + "___" + name);
            bundle.putString(FirebaseAnalytics.Param.LOCATION, Locale.getDefault().getLanguage());
            firebaseAnalytics.logEvent(String.format("%s_%s", language, category_id.toUpperCase()), bundle);
        }
        Log.d("TRACKING", String.format("event: category = %s", category_id));
    }

    /**
     * The screen name is ob's runtime class name, with "_" and additionalInfo appended when
     * additionalInfo is non-empty. The event is "Wejscie" under pl_PL, or "Wejscie_" plus the
     * language code otherwise.
     */
    public static void trackerReport(Context context, Object ob, String additionalInfo) {
        try {
            String screen = Utils.languageIsPolish() ? "Wejscie" : String.format("%s_%s", "Wejscie", Locale.getDefault().getLanguage());
            String screenName;
            if (additionalInfo.isEmpty()) {
                screenName = ob.getClass().getName();
            } else {
                screenName = String.format("%s_%s", ob.getClass().getName(), additionalInfo);
            }
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.LEVEL_NAME, screenName);
            params.putString(FirebaseAnalytics.Param.LOCATION, Locale.getDefault().getLanguage());
            firebaseAnalytics.logEvent(screen, params);
            Log.d("TRACKING", screenName);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            HashMap<String, String> extra = new HashMap<>();
            extra.put("Object", ob.toString());
            extra.put("additionalInfo", additionalInfo);
            SentryUtils.logSentryHttpError(
                    context,
                    ex,
                    "Błąd raportowania",
                    "Błąd wysyłania raportu Firebase",
                    extra);
        }
    }
}
