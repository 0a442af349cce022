/*
 * Keeps one shared SQLite connection to a downloaded reference database and manages updating that
 * database from a server. The constructor opens the file path that the resolved application
 * reports, and getInstance reuses the static instance only while isOpen finds a live connection
 * whose stored data_version is high enough. The read helpers all go through executeQueryForString
 * and the cfg table to get the data version and refund date. updateExists compares those local
 * values with two HTTP checks and returns an UpgradeState. upgradeFile then downloads a zip,
 * extracts one entry over the database file and replaces the static instance so later getInstance
 * calls see the new data.
 */
package com.weldanor.utils.db.embeded;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.libsendnoitem.AppUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.db.UpdateUtils;

import io.sentry.Sentry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;

import pl.draralia.leaflets.R;

public class DataBase {

    /**
     * Shared singleton; getInstance replaces it when isOpen rejects it, and upgradeFile clears it
     * and reopens it after writing a new file.
     */
    public static DataBase instance;
    /**
     * Stays null when the application has no database path or when opening throws, and every query
     * helper treats null as "no database".
     */
    public SQLiteDatabase db = null;
    /**
     * Resolved once from the constructor's context; getDbFilePath on it is asked again in
     * upgradeFile, so the file is rewritten at the path the reopened instance will use.
     */
    public final UpdateUtils.Application app;

    public DataBase(Context context) {
        this.app = UpdateUtils.Application.fromContext(context);
        String path = null;
        try {
            // A missing or empty path leaves db null instead of creating a database at an unusable
            // location.
            if (app.getDbFilePath(context) != null && app.getDbFilePath(context).path != null && !app.getDbFilePath(context).path.isEmpty()){
                path = app.getDbFilePath(context).path;
                Log.d("DB_PATH", path);
                db = SQLiteDatabase.openOrCreateDatabase(path, null);
                // Write-ahead logging is turned off, so the data lives in the single file at path
                // and no separate log files sit next to it.
                db.disableWriteAheadLogging();
            } else {
                db = null;
            }
        } catch (Throwable t) {
            final String message = String.format("Database open error %s", path);
            Log.w(DataBase.class.getName(), message, t);
            HashMap<String, String> extras = new HashMap<>();
            extras.put("path", path);
            SentryUtils.createBreadcrumb(context, "Błąd bazy danych", "Błąd otwierania bazy danych", extras, null);
            Sentry.captureException(t);
            // The breadcrumb is added only for this one captured exception and is cleared straight
            // after, so it does not stick to later reports.
            Sentry.clearBreadcrumbs();
        }
    }

    /**
     * Synchronized on the class, the same lock upgradeFile takes when it swaps the instance, so a
     * swap and a reopen cannot interleave.
     */
    public static synchronized DataBase getInstance(final Context context) {
        if (!isOpen(context, instance)) {
            // With a null context no new instance can be built, so the existing one is returned as
            // is; it may be null or closed.
            if (context != null) {
                instance = new DataBase(context);
            } else {
                Log.e("DB ERROR", "Connection to db closed.");
                SentryUtils.logSentryDefaultError(context, "Zamknięta baza", "Błąd bazy danych", "Nieudane połączenie z bazą danych");
            }
        }
        return instance;
    }

    // database version is a Unix timestamp in seconds
    public static boolean isOpen(final Context context, final DataBase instance) {
        // A version below the threshold, including the 0 that getVersion returns when cfg or the
        // key is missing, counts as not open, so getInstance builds a new instance on every call
        // until valid data is present.
        return instance != null && instance.db != null && instance.db.isOpen() && instance.getVersion(context) >= 1424426075;
    }

    /**
     * Returns null when db is null, an empty string when the connection is closed or the query
     * gives no rows, and otherwise column 0 of the first row; query is turned into SQL with
     * toString().
     */
    public String executeQueryForString(Object query) {
        if(db != null) {
            if(db.isOpen()) {
                Log.d("QUERY", query.toString());
                try (Cursor cursor = db.rawQuery(query.toString(), null)) {
                    // Only a result with more than one row and more than one column is rejected;
                    // several rows of a single column still return the first row's value.
                    if(cursor.getCount() > 1 && cursor.getColumnCount() > 1) {
                        throw new IllegalArgumentException();
                    }
                    // An aggregate such as MAX over no matching rows still yields one row holding
                    // NULL, so callers get null here rather than the empty string.
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                }
            }
            return "";
        } else {
            return null;
        }
    }

    @Override
    public void finalize() throws Throwable {
        if(db != null && db.isOpen()) {
            db.close();
        }
        super.finalize();
    }


    /**
     * Gives the largest cfg value stored under list_date, or null when the cfg table is missing,
     * the key has no rows, or the query throws.
     */
    public String getRefundDate(final Context context) {
        if(isTableExists("cfg")) {
            try {
                return executeQueryForString("SELECT MAX(val) FROM cfg WHERE key='list_date'");
            } catch (Throwable t) {
                Log.w(DataBase.class.getName(), "Version number error", t);
                HashMap<String, String> extras = new HashMap<>();
                extras.put("SELECT", "SELECT MAX(val) FROM cfg WHERE key='list_date'");
                SentryUtils.logSentryDefaultError(context, t, "Błąd bazy danych", "Błąd pobierania daty refundacji", extras);
            }
        }
        return null;
    }

    /**
     * Parses the largest cfg value under data_version; a missing table, a missing key or any
     * exception, including a value that is not a number, gives 0.
     */
    public int getVersion(final Context context) {
        String version = null;
        try {
            if(isTableExists("cfg")) {
                version = executeQueryForString("SELECT MAX(val) FROM cfg WHERE key='data_version'");
                if(version != null) {
                    return Integer.parseInt(version);
                }
            }
            return 0;
        } catch (Throwable t) {
            Log.w(DataBase.class.getName(), "Version number error", t);
            HashMap<String, String> extras = new HashMap<>();
            extras.put("SELECT", "SELECT MAX(val) FROM cfg WHERE key='data_version'");
            extras.put("query", version);
            SentryUtils.logSentryDefaultError(context, t, "Błąd bazy danych", "Błąd wersji bazy", extras);
            return 0;
        }
    }

    public String getVersionDateAsString(final Context context) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The long literal keeps the multiplication in long arithmetic: 1424426075 * 1000 is far
        // above Integer.MAX_VALUE (2147483647) and would wrap in int. A version of 0 formats the
        // epoch in the default time zone.
        final Date date = new Date(this.getVersion(context) * 1000L);
        return format.format(date);
    }


    public boolean isTableExists(String tableName) {
        // The table name is put into the SQL text directly, and sqlite_master lists each table
        // once, so the count is 0 or 1.
        final String query = String.format("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='%s'", tableName);
        final String result = executeQueryForString(query);
        if (result != null) {
            return Integer.parseInt(result) > 0;
        } else {
            return false;
        }
    }

    /**
     * Returns ERROR when either server check fails, CRITICAL when a local refund date exists and
     * differs from the server's, and otherwise UP_TO_DATE or TO_UPDATE from the numeric versions.
     */
    public final DbFileOperations.UpgradeState updateExists(final Context context, final DbFileOperations.RequestEntry entry) {
        // Only the applications listed here ask the server for a refund date; for all others
        // forGet is false, refundDate stays null and the CRITICAL branch can never be taken.
        final boolean forGet = AppUtils.isApp(context, UpdateUtils.Application.DRUG_BASE_POLPHARMA) || AppUtils.isDrugBaseDraralia(context) || AppUtils.isApp(context, UpdateUtils.Application.DRUG_BASE_APTEKARZ) || AppUtils.isCenyLekow(context) || AppUtils.isApp(context, UpdateUtils.Application.ICD10) || AppUtils.isApp(context, UpdateUtils.Application.MED_CALC) || AppUtils.isApp(context, UpdateUtils.Application.INTERACT_APTEKARZ) || AppUtils.isApp(context, UpdateUtils.Application.INTERACT) || AppUtils.isApp(context, UpdateUtils.Application.SENIOR) || AppUtils.isApp(context, UpdateUtils.Application.CIAZA_PLUS) || AppUtils.isDrugBaseLeaflets(context);
        VersionInfo serverNo;
        try {
            if(forGet) {
                serverNo = checkVersionNumber(context, entry.getUrl(context));
                if (serverNo == null) {
                    return DbFileOperations.UpgradeState.ERROR;
                }
            } else {
                // Without the refund check an empty VersionInfo is used, so only its versionNumber
                // is filled in below.
                serverNo = new VersionInfo();
            }
            // The local version is appended to the check URL, for example a base ending in "db="
            // becomes "...db=1500000000"; with no cfg data it appends 0.
            String dbVersionCheckUrl = UpdateUtils.Application.getCheckDbVersionUrl(context).concat(String.valueOf(getVersion(context)));
            Log.d("DE_V_URL", dbVersionCheckUrl);
            // This overwrites any versionNumber that checkVersionNumber parsed, so from that first
            // call only refundDate is used.
            serverNo.versionNumber = checkDbVersionNumber(context, dbVersionCheckUrl);
            // 0 means the check failed; a database version is never 0
            if (serverNo.versionNumber == 0) {
                return DbFileOperations.UpgradeState.ERROR;
            }
        } catch (Exception e) {
            HashMap<String, String> extras = new HashMap<>();
            extras.put("url", entry.getUrl(context));
            SentryUtils.logSentryHttpError(context, e, "Błąd aktualizacji", "Błąd sprawdzania obecności aktualizacji", extras);
            return DbFileOperations.UpgradeState.ERROR;
        }

        final int deviceNo = getVersion(context);
        String refundDate = null;
        if(forGet) {
            refundDate = getRefundDate(context);
            if(refundDate == null) {
                // A database without a stored list_date still gets a non-blank default, so it is
                // compared with the server and differs unless the server reports the same default.
                refundDate = "1970-01-01";
            }
        }
        Log.d("DB_VERSION", String.format("Device: %d, serwer: %d",deviceNo, serverNo.versionNumber));
        if(forGet) {
            String message = "Device: " + refundDate;
            if (serverNo.refundDate != null && !serverNo.refundDate.isEmpty()) {
                message += ", serwer: " + serverNo.refundDate;
            } else {
                message += ", serwer: null";
            }
            Log.d("REFUND", message);
        }
        // StringUtils.equals is null-safe, so a server line without a '#' part (refundDate null)
        // against a non-blank local date gives CRITICAL.
        if(StringUtils.isNotBlank(refundDate) && !StringUtils.equals(serverNo.refundDate, refundDate)) {
            return DbFileOperations.UpgradeState.CRITICAL;
        } else {
            // Example: device 1500000000 and server 1600000000 with matching refund dates gives
            // TO_UPDATE; equal or lower server numbers give UP_TO_DATE.
            return serverNo.versionNumber <= deviceNo ? DbFileOperations.UpgradeState.UP_TO_DATE : DbFileOperations.UpgradeState.TO_UPDATE;
        }
    }

    /**
     * Returns the integer on the first line of the response body, and 0 for any failure: non-200
     * status, an unparsable body or an exception. updateExists treats 0 as ERROR.
     */
    public static int checkDbVersionNumber(final Context context, final String checkUrl) throws NumberFormatException {
        HttpURLConnection connection = null;
        String useurl = checkUrl;
        // A URL that ends with an empty db parameter is completed with 0, so the server always
        // receives a number.
        if (useurl.endsWith("db=")) {
            useurl += "0";
        }

        Log.d("CHCK_DB_URL", useurl);
        try {
            URL url = new URL(useurl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept","application/json");
            connection.setRequestMethod("GET");
            // Only the connect timeout is set; reading the response has no timeout of its own
            // here.
            connection.setConnectTimeout(10_000);
            connection.connect();

            final int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String content;
                try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    // Only the first line counts; any further lines are ignored.
                    content = br.readLine();
                }

                int serverVersionNumber;
                try {
                    serverVersionNumber = Integer.parseInt(content);
                } catch (NumberFormatException e) {
                    Log.e("DB_VERSION", context.getString(R.string.badDbVersion), e);
                    final HashMap<String, String> extras = new HashMap<>();
                    extras.put("url", useurl);
                    extras.put("sVersion", content);
                    SentryUtils.logSentryHttpError(context, e, "Błąd bazy danych", context.getString(R.string.badDbVersion), extras);
                    return 0;
                }

                return serverVersionNumber;
            } else {
                Log.d("DB_ERROR", responseCode + ": " + connection.getResponseMessage());
                return 0;
            }
        } catch (Exception e) {
            if(e.getMessage() != null && !e.getMessage().isEmpty()) {
                Log.d("CHCK_DB_ERROR", e.getMessage());
            } else {
                e.printStackTrace();
            }
            HashMap<String, String> extras = new HashMap<>();
            extras.put("url", useurl);
            SentryUtils.logSentryHttpError(context, e, "Baza danych", "Błąd przy sprawdzaniu wersji bazy danych", extras);
            return 0;
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns null for a non-200 status or any exception. On success it returns a VersionInfo,
     * which keeps the defaults 0 and null when the first line has no '#' or its number does not
     * parse.
     */
    public static VersionInfo checkVersionNumber(final Context context, final String checkUrl) throws NumberFormatException {
        HttpURLConnection connection = null;
        String useUrl = checkUrl;
        try {
            // The check is for the substring "app" anywhere in the URL, not for the parameter
            // itself, and the parameter is appended with '&', so the URL must already have a query
            // string.
            if (!useUrl.contains("app")) {
                useUrl += "&app=" + context.getString(R.string.app);
            }
            Log.d("DB_VERS_URL", useUrl);
            URL url = new URL(useUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept","application/json");
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10_000);
            connection.connect();

            int responseCode = connection.getResponseCode();
            Log.d("DB VERS", connection.getResponseCode() + ": " + connection.getResponseMessage());

            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    final String content = br.readLine();
                    // A line like "1700000000#d" gives versionNumber 1700000000 and refundDate
                    // "d"; extra '#' parts are ignored.
                    final String[] vars = content.split("#");

                    final VersionInfo info = new VersionInfo();
                    if(vars.length > 1) {
                        try {
                            info.versionNumber = Integer.parseInt(vars[0]);
                            // refundDate is set only after the number parses, so a bad number
                            // leaves both fields at their defaults.
                            info.refundDate = vars[1];
                        } catch (NumberFormatException ex) {
                            Log.e(DataBase.class.getName(), context.getString(R.string.errorParsingVersionNo), ex);
                            SentryUtils.logSentryDefaultError(context, "Baza danych", "Błąd bazy danych", "Błąd przy sprawdzaniu wersji bazy danych");
                        }
                    }
                    return info;
                }
            } else {
                return null;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // The toast has to be shown from the UI thread, and only an Activity context can post
            // to it, so other contexts only log the timeout.
            if(context instanceof Activity) {
                ((Activity)context).runOnUiThread(() -> Toast.makeText(context, R.string.ConnectTimeout, Toast.LENGTH_LONG).show());
            }
            HashMap<String, String> extras = new HashMap<>();
            extras.put("url", useUrl);
            SentryUtils.logSentryHttpError(context, e, "Baza danych", "Błąd przy sprawdzaniu wersji bazy danych", extras);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String, String> extras = new HashMap<>();
            extras.put("url", useUrl);
            SentryUtils.logSentryHttpError(context, e, "Baza danych", "Błąd przy sprawdzaniu wersji bazy danych", extras);
            return null;
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    // download the zipped database to a tmp file, unpack it and replace the database file
    public final void upgradeFile(final Context context, String url, final UpdateService.Callback<Integer> onProcess) throws IOException {
        HttpURLConnection connection = null;
        FileOutputStream fileOutStream = null;
        DbFileOperations.TmpFileData localTmpFile = null;
        // The path is read before the download; after the copy the path is asked for again and the
        // instance is rebuilt from it.
        DbFileOperations.DbPath dbPath = app.getDbFilePath(context);
        Log.d("DB_PATH", dbPath.path);

        try {
            if(!url.contains("app=")) {
                url += "&app=" + context.getString(R.string.app);
            }
            Log.d("URL_DB", url);
            final URL uUrl = new URL(url);
            connection = (HttpURLConnection) uUrl.openConnection();
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("GET");
            connection.connect();
            final int responseCode = connection.getResponseCode();

            if(responseCode == HttpURLConnection.HTTP_OK) {
                try (InputStream fileIn = connection.getInputStream()) {
                    // The length comes from a custom FileLength header; without it fileLength is 0
                    // and no download progress is reported.
                    String fileLit = connection.getHeaderField("FileLength");
                    final int fileLength = fileLit != null && !fileLit.isEmpty() ? Integer.parseInt(fileLit) : 0;
                    String baseDir = "";
                    // The first usable location wins: internal files dir, then the external
                    // downloads dir, then the system data directory; a subfolder is always
                    // appended.
                    if (context != null && context.getFilesDir() != null) {
                        baseDir = context.getFilesDir().getAbsolutePath();
                    } else if (context != null && context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
                        baseDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    } else if (Environment.getDataDirectory() != null) {
                        baseDir = Environment.getDataDirectory().getAbsolutePath();
                    }

                    baseDir += "/weldanor";
                    final String tmpFilePath = baseDir + "/tmp_" + dbPath.filename + ".binary";
                    final File tmpFile = new File(tmpFilePath);
                    final File directory = new File(baseDir);
                    // File.delete removes a directory only when it is empty, so this usually fails
                    // on a folder that still holds files; mkdirs then makes sure the folder
                    // exists.
                    Log.v("DELETED", String.valueOf(directory.delete()));
                    Log.v("CREATED CATALOG", String.valueOf(directory.mkdirs()));
                    if (!tmpFile.getParentFile().exists()) {
                        tmpFile.getParentFile().mkdirs();
                    }
                    Log.v("CREATED FILE", String.valueOf(tmpFile.createNewFile()));
                    fileOutStream = new FileOutputStream(tmpFile);
                    int m;
                    byte[] buffer = new byte[1024];
                    int total = 0;
                    int counter = 0;
                    while ((m = fileIn.read(buffer)) != -1) {
                        fileOutStream.write(buffer, 0, m);
                        total += m;
                        // Progress is reported on the first 1024-byte chunk and every 32nd after
                        // it. Example: 500000 of 1000000 bytes gives 50, divided by 1.25 gives 40
                        // on the 0 to 80 scale.
                        if (counter++ % 32 == 0) {
                            final Integer progress = (int) ((double) total / (double) fileLength * 100);
                            if (onProcess != null && fileLength > 0) {
                                onProcess.callback((int) (progress / 1.25));
                            }
                        }
                    }
                    // Set only after the whole body has been copied, so a non-200 response leaves
                    // it null and leads to the IOException below.
                    localTmpFile = new DbFileOperations.TmpFileData(baseDir, tmpFile.getName());
                }
            }
        } finally {
            if (connection != null){
                connection.disconnect();
            }

            // The output stream is flushed and closed here, not in the copy loop, so the temp file
            // is complete before it is reopened for unzipping.
            if (fileOutStream != null) {
                try {
                    fileOutStream.flush();
                    fileOutStream.close();
                } catch (IOException e) {
                    Log.e("ERROR", "ERRRO", e);
                    SentryUtils.logSentryDefaultError(context, e, "Błąd bazy danych", "Błąd  zamykania strumieni", null);
                }
            }
        }

        if(localTmpFile == null) {
            Log.d("FILE_NOT_EXISTS", context.getString(R.string.DbFileNotExists));
            throw new IOException(context.getString(R.string.DbFileNotExists));
        }

        String tmpDirPath = localTmpFile.dirPath;
        String unpackFileName = localTmpFile.fileName + "_extracted";

        final File tmpFile = new File(localTmpFile.getFilePath());
        final InputStream tmp = new FileInputStream(tmpFile);
        String outFilePath = tmpDirPath + "/" + unpackFileName;
        // Joining the directory with "/" can double the slash when the directory already ends in
        // one, so double slashes are collapsed.
        outFilePath = outFilePath.replace("//", "/");
        final File unpackFile = new File(outFilePath);
        // Closing the ZipInputStream also closes the FileInputStream it wraps, so tmp needs no
        // close of its own.
        try (ZipInputStream in = new ZipInputStream(tmp); FileOutputStream f = new FileOutputStream(unpackFile)) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Only the first entry whose name has the expected prefix is extracted and the
                // loop stops after it; if no entry matches, the extracted file stays empty and is
                // still copied over the database.
                if (StringUtils.startsWith(entry.getName(), "weldanor_")) {
                    final byte[] buffer = new byte[1024];
                    final double size = entry.getSize();
                    double total = 0;
                    int i;
                    int counter = 0;
                    while ((i = in.read(buffer)) != -1) {
                        total += i;
                        if (counter++ % 512 == 0) {
                            // Example: half of the entry's size read gives progress 50, reported
                            // as 80 + 50 / 5 = 90; updates come on the first chunk and every 512th
                            // after it.
                            final Integer progress = (int) (total *  100 / size);
                            if (onProcess != null) {
                                onProcess.callback(80 + (int) (progress / 5.0));
                            }
                        }
                        f.write(buffer, 0, i);
                    }
                    in.closeEntry();
                    break;
                } else {
                    in.closeEntry();
                }
            }
        }

        String inFilePath = tmpDirPath + "/" + unpackFileName;
        inFilePath = inFilePath.replace("//", "/");
        Log.d("UNPACKED_DB", inFilePath);
        String outPath = app.getDbFilePath(context).path;
        Log.d("UNPACK_DIR", outPath);
        final String dir = outPath.substring(0, outPath.lastIndexOf("/"));
        final File outF = new File(outPath);
        final File dirF = new File(dir);
        // The old database file is deleted and recreated empty before the copy, so a failure
        // during the copy leaves a partial file that isOpen's version check rejects.
        if(outF.exists()) {
            outF.delete();
        }
        if(!dirF.exists()) {
            dirF.mkdirs();
        }
        final File outFile = new File(outPath);
        Log.d("CREATED", String.valueOf(outFile.createNewFile()));


        try (InputStream in = new FileInputStream(inFilePath); OutputStream out = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }

        // Clearing the field forces getInstance to build a new connection on the new file instead
        // of returning the old one, whose connection is only closed by finalize.
        synchronized(DataBase.class) {
            instance = null;
            instance = DataBase.getInstance(context);
        }
        // Reads back through the new instance so the log shows the version and refund date of the
        // file just installed.
        Log.d("DB_UPDATED", getInstance(context).getVersion(context) + " " + getInstance(context).getRefundDate(context));
        if (onProcess != null) {
            onProcess.callback(100);
        }
    }



    /**
     * Carries the server's answer between the two checks: versionNumber 0 and refundDate null mean
     * that nothing was parsed.
     */
    public static class VersionInfo {
        public static final VersionInfo instance = new VersionInfo();

        public int versionNumber = 0;
        public String refundDate = null;
    }
}
