/*
 * Sends errors to Sentry. Each log method first adds an ERROR-level breadcrumb carrying the
 * description, the optional error text and extra key-value pairs, then captures an exception, then
 * clears the breadcrumbs so they do not ride along on the next event. Building a breadcrumb also
 * sets scope tags for the app name, user type, database version date and app version; these tags
 * are never cleared, so they stay on later events. Overloads that take error text instead of an
 * exception wrap the title in a new Exception, so Sentry still receives a captured event.
 */
package com.weldanor.utils;

import android.content.Context;

import com.weldanor.libsendnoitem.AppUtils;
import com.weldanor.utils.db.embeded.DataBase;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.util.HashMap;
import java.util.Map;

import pl.draralia.leaflets.R;

public class SentryUtils {
    public static void createBreadcrumb(Context context, String errorContent, String title, String description, HashMap<String, String> extra, String userType) {

        Sentry.setTag("aplikacja", context.getString(R.string.app_name));

        // A null userType is derived from the stored preference: DOCTOR and PATIENT get their own
        // Polish labels, and anything else, NO_TYPE included, gets the undetermined label.
        if (userType == null) {
            // Fully qualified because the imported AppUtils is the libsendnoitem class that
            // supplies the app version, not this package's AppUtils.
            UserType ut = com.weldanor.utils.AppUtils.getUserType(context);
            if (ut == UserType.DOCTOR) {
                userType = "Lekarz";
            } else if (ut == UserType.PATIENT) {
                userType = "Pacjent";
            } else {
                userType = "Nieokreślony";
            }
        }
        Sentry.setTag("typ uzytkownika", userType);
        Sentry.setTag("wersja bazy", DataBase.getInstance(context).getVersionDateAsString(context));
        Sentry.setTag("wersja aplikacji", AppUtils.getAppVersion(context));

        Breadcrumb breadcrumb = new Breadcrumb(title);
        breadcrumb.setCategory(title);
        breadcrumb.setData("opis błędu", description);

        // Null or empty error text adds no entry, so the shorter overload below, which passes "",
        // leaves this key off the breadcrumb.
        if (errorContent != null && !errorContent.isEmpty()) {
            breadcrumb.setData("treść błędu", errorContent);
        }

        if (extra != null && !extra.isEmpty()) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                // Null values are stored as the string "null", so every key in extra still appears
                // on the breadcrumb.
                if (entry.getValue() != null) {
                    breadcrumb.setData(entry.getKey(), entry.getValue());
                } else {
                    breadcrumb.setData(entry.getKey(), "null");
                }
            }
        }
        breadcrumb.setLevel(SentryLevel.ERROR);
        Sentry.addBreadcrumb(breadcrumb);
    }

    public static void createBreadcrumb(Context context, String title, String description, HashMap<String, String> extra, String userType) {
        createBreadcrumb(context, "", title, description, extra, userType);
    }

    public static void logSentryDefaultError(Context context, String errorContent, String title, String description) {
        createBreadcrumb(context, errorContent, title, description, null, null);
        Exception e = new Exception(title);
        // Clearing right after the capture keeps this breadcrumb off any later, unrelated event.
        Sentry.captureException(e);
        Sentry.clearBreadcrumbs();
    }

    public static void logSentryDefaultError(Context context, Exception exception, String title, String description, HashMap<String, String> extra) {
        createBreadcrumb(context, title, description, extra, null);
        Sentry.captureException(exception);
        Sentry.clearBreadcrumbs();
    }

    public static void logSentryDefaultError(Context context, Throwable exception, String title, String description, HashMap<String, String> extra) {
        createBreadcrumb(context, title, description, extra, null);
        Sentry.captureException(exception);
        Sentry.clearBreadcrumbs();
    }

    public static void logSentryHttpError(Context context, String errorContent, String title, String description, HashMap<String, String> extra) {
        createBreadcrumb(context, errorContent, title, description, extra, null);
        Exception e = new Exception(title);
        Sentry.captureException(e);
        Sentry.clearBreadcrumbs();
    }

    public static void logSentryHttpError(Context context, Exception exception, String title, String description, HashMap<String, String> extra) {
        createBreadcrumb(context, title, description, extra, null);
        Sentry.captureException(exception);
        Sentry.clearBreadcrumbs();
    }
}
