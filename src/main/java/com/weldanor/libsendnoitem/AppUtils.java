/*
 * Builds the HTML page that loads an advert script into a web view, converts dp to pixels, reads
 * the app's version name, tells which application a context belongs to, and puts HTML text into a
 * TextView. Each helper is static and stands alone, and none keeps state between calls. The advert
 * page depends on three things: whether the device is a tablet, its orientation and whether the
 * adverts sit at the bottom.
 */
package com.weldanor.libsendnoitem;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;

public final class AppUtils {
    public static String calculateHtmlAdvertsLink(Context context, final String htmlAdverts, boolean isAdvertsOnTheBottom) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();


        // Tablets always get "1" and phones always get ".6", because both branches give a tablet
        // "1". For example, a phone with bottom adverts takes the first branch and gets ".6".
        final String scale;
        if (!Utils.isTablet(context) || !isAdvertsOnTheBottom) {
            scale = Utils.isTablet(context) ? "1" : ".6";
        } else {
            scale = "1";
        }


        // The leading quote opens the viewport content attribute, which closes after the
        // target-densityDpi value in the head template.
        String width = String.format("\"width=%s", metrics.xdpi);
        String initialScale = scale;
        // Only landscape with bottom adverts overrides the initial scale, to ".5" on tablets and
        // ".3" on phones. Otherwise it equals scale.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isAdvertsOnTheBottom) {
            if (Utils.isTablet(context)) {
                initialScale = ".5";
            } else {
                initialScale = ".3";
            }
        }

        final String head = String.format(Utils.PL, "<head><meta name=\"viewport\" " +
                        "content=%s" +
                        ", " +
                        "initial-scale=%s" +
                        ", " +
                        "user-scalable=no, target-densityDpi=%d\"/></head>",
                width,
                initialScale,
                metrics.densityDpi);
        // The viewport head sits inside the body, followed by a script element whose source is
        // htmlAdverts.
        final String mainAdvertsLink = String.format("<body style='margin:0;padding:0;'>%s<center><script src=\"%s\"></script><center></body>",
                head,
                htmlAdverts);
        Log.d("HTML_ADVERT", mainAdvertsLink);
        return mainAdvertsLink;
    }

    /**
     * Converts dps to pixels.
     * @param dp dps count.
     * @return pixels count.
     */
    public static int dpToPxInt(float dp) {
        // Uses the system display density rather than a context's, and the cast truncates toward
        // zero. For example, at density 1.5, 10dp gives 15 and 3dp gives 4.5, which becomes 4.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns an empty string when the package lookup fails, after logging the error and reporting
     * it to Sentry.
     */
    public static String getAppVersion(final Context context) {
        try {
            final PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e("Utils", e.getMessage(), e);
            SentryUtils.logSentryDefaultError(context, e, "Wersja aplikacji", "Błąd przy pobieraniu wersji aplikacji", null);
            return "";
        }
    }

    /**
     * Compares by identity against the application resolved from the context.
     */
    public static boolean isApp(Context context, UpdateUtils.Application application) {
        return UpdateUtils.Application.fromContext(context) == application;
    }

    public static boolean isCenyLekow(Context context){
        return isApp(context, UpdateUtils.Application.CENY_LEKOW);
    }

    public static boolean isDrugBaseLeaflets(Context context){
        return isApp(context, UpdateUtils.Application.DRUG_BASE_LEAFLETS);
    }

    public static boolean isDrugBaseDraralia(Context context) {
        return isApp(context, UpdateUtils.Application.DRUG_BASE_DRARALIA);
    }

    public static void setTextFormHtml(TextView textView, String message) {
        // From Android N on, uses the two-argument overload with legacy mode. Older versions only
        // have the one-argument form.
        if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.N)) {
            textView.setText(Html.fromHtml(
                    message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(message));
        }
    }
}
