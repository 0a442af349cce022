package com.weldanor.utils.db;

import android.content.Context;

import com.weldanor.utils.AppSeries;
import com.weldanor.utils.db.embeded.DbFileOperations;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.draralia.leaflets.R;

/**
 * The applications that share this code, and the addresses of the update server. The production
 * addresses are kept here; every address the app calls goes through resolveAddress, which points
 * it at another server when the Java system property weldanor.server is set.
 */
public final class UpdateUtils {

    /** System property that replaces the scheme, host and port of every server address. */
    public static final String SERVER_PROPERTY = "weldanor.server";

    /** Production update server. */
    public static final String UPDATE_SERVER = "https://update.leaflets.example";
    /** Version line "N#yyyy-MM-dd" (database version and refund list date). */
    public static final String CHECK_VERSION_URL = UPDATE_SERVER + "/mobile/version.php?platform=android";
    /** Newest database version number; the device's version is appended after "db=". */
    public static final String CHECK_DB_VERSION_URL = UPDATE_SERVER + "/mobile/db_version.php?app=%s&db=";
    /** The zipped database; the device's version is appended after "db=". */
    public static final String DOWNLOAD_DB_URL = UPDATE_SERVER + "/mobile/database.php?format=zip&db=";
    /** The bzip2 file with the full descriptions. */
    public static final String DESCRIPTIONS_URL = UPDATE_SERVER + "/mobile/descriptions.php?app=%s";

    private static final Pattern SCHEME_HOST_PORT = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*");

    private UpdateUtils() {
    }

    /**
     * With the system property weldanor.server set (for example "http://127.0.0.1:8123"), the
     * url's scheme://host[:port] is replaced with it; otherwise the url is returned unchanged.
     */
    public static String resolveAddress(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.trim().isEmpty()) {
            return url;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        Matcher matcher = SCHEME_HOST_PORT.matcher(url);
        if (!matcher.find()) {
            return url;
        }
        return server + url.substring(matcher.end());
    }

    public enum Application {
        DRUG_BASE_POLPHARMA,
        DRUG_BASE_DRARALIA,
        DRUG_BASE_APTEKARZ,
        CENY_LEKOW,
        ICD10,
        ICD9,
        MED_CALC,
        INTERACT_APTEKARZ,
        INTERACT,
        SENIOR,
        CIAZA_PLUS,
        DRUG_BASE_LEAFLETS("weldanor_leaflets.db", AppSeries.DRARALIA, false, true, true, 0),
        WEZ_DAWKE,
        CECHA_BOBASA,
        DR_100_PATIENT,
        PRODUCTS;

        private final String dbFileName;
        private final AppSeries appSeries;
        private final boolean quietUpdate;
        private final boolean criticalUpdate;
        private final boolean refund;
        private final int navigationColumnCount;

        /** Applications this build is not: they have no settings here. */
        Application() {
            this(null, null, false, false, false, 0);
        }

        Application(String dbFileName, AppSeries appSeries, boolean quietUpdate, boolean criticalUpdate,
                    boolean refund, int navigationColumnCount) {
            this.dbFileName = dbFileName;
            this.appSeries = appSeries;
            this.quietUpdate = quietUpdate;
            this.criticalUpdate = criticalUpdate;
            this.refund = refund;
            this.navigationColumnCount = navigationColumnCount;
        }

        /**
         * This build is the leaflets drug base, so every context belongs to DRUG_BASE_LEAFLETS.
         */
        public static Application fromContext(Context context) {
            return DRUG_BASE_LEAFLETS;
        }

        /**
         * Address that answers the server's newest database version; callers append the
         * device's version (checkDbVersionNumber sends 0 when nothing is appended).
         */
        public static String getCheckDbVersionUrl(Context context) {
            return resolveAddress(String.format(CHECK_DB_VERSION_URL, context.getString(R.string.app)));
        }

        /** Address of the bzip2 descriptions file. */
        public static String getUpdateDescrUrl(Context context) {
            return resolveAddress(String.format(DESCRIPTIONS_URL, context.getString(R.string.app)));
        }

        /**
         * The downloaded database in the app's database folder (the folder is created if it is
         * missing, so the file can be opened); null for an application without a database.
         */
        public DbFileOperations.DbPath getDbFilePath(Context context) {
            if (dbFileName == null || context == null) {
                return null;
            }
            File file = context.getDatabasePath(dbFileName);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            return new DbFileOperations.DbPath(file.getPath(), dbFileName);
        }

        /**
         * The update check and the download for a device holding database version dbVersion;
         * null for an application without a database.
         */
        public DbFileOperations.UpdateData getUpdateServerData(int dbVersion) {
            if (dbFileName == null) {
                return null;
            }
            return new DbFileOperations.UpdateData(new DbFileOperations.RequestEntry(CHECK_VERSION_URL),
                    new DbFileOperations.RequestEntry(DOWNLOAD_DB_URL + dbVersion));
        }

        /** A quiet application updates at once, with no notification. */
        public boolean isQuietUpdate() {
            return quietUpdate;
        }

        /** Whether a critical update may open CriticalUpdateActivity. */
        public boolean allowCriticalUpdate() {
            return criticalUpdate;
        }

        /** Whether the database carries a refund list date. */
        public boolean hasRefund() {
            return refund;
        }

        /** 1 forces one column, 2 two columns on large screens, 0 lets the screen size decide. */
        public int getNavigationColumnCount() {
            return navigationColumnCount;
        }

        public AppSeries getAppSeries() {
            return appSeries;
        }
    }
}
