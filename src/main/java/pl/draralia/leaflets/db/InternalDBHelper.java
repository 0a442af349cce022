/*
 * Copies the bundled SQLite file from the app assets into the database directory the first time
 * the helper is built, then opens it read-write directly, bypassing SQLiteOpenHelper's own open
 * path, which is why onCreate is empty. getInstance keeps one shared helper, and its database
 * handle serves every query. The favourite and pinned checks create their one-column tables on
 * first use, and removePinned deletes a row only after checkIfIsPinned finds it. If the copy
 * fails, the partial file is deleted, the error is reported, and construction throws.
 */
package pl.draralia.leaflets.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldanor.utils.AppUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class InternalDBHelper extends SQLiteOpenHelper {

    public static final String DBNAME = "baza_lekow.db";
    private static final int DB_VERSION = 1;
    public static String DB_PATH;
    /**
     * Handle set by openDataBase and used by all queries; close() closes it explicitly because the
     * superclass does not know about it.
     */
    public SQLiteDatabase database;
    /**
     * Counters filled by copyDataBase and reset by the constructor before each copy; they appear
     * only in log output.
     */
    public int bytes_copied = 0;
    public int blocks_copied = 0;

    /**
     * Synchronized, so concurrent first calls build one instance; the first caller's context is
     * kept and later contexts are ignored. The constructor is public, so callers can still build
     * other instances, and each resets the static DB_PATH.
     */
    public static synchronized InternalDBHelper getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new InternalDBHelper(context);
        }
        return sInstance;
    }

    public static InternalDBHelper sInstance;

    public InternalDBHelper(Context context) {
        super(context, DBNAME, null, DB_VERSION);

        // Static, and reset by every construction: the folder of getDatabasePath(DBNAME), where
        // copyDataBase writes. openDataBase joins it directly to DBNAME, so it ends with a separator.
        DB_PATH = context.getDatabasePath(DBNAME).getParent() + File.separator;

        // Existence is checked once here, and the same flag decides both directory creation and
        // the copy, so an existing file is never overwritten.
        File dbFile = new File(context.getDatabasePath(DBNAME).getPath());
        boolean isExists = dbFile.exists();
        if (!isExists) {
            File parentDir = dbFile.getParentFile();
            // The directory must exist before copyDataBase's FileOutputStream can create the file
            // in it.
            if (!parentDir.exists()) {
                dbFile.getParentFile().mkdirs();
                parentDir.mkdirs();
            }
        }

        if (!isExists) {
            bytes_copied = 0;
            blocks_copied = 0;
            try {
                copyDataBase(context);
            } catch (IOException e) {
                // The partial file is removed so that a later construction copies again instead of
                // opening a truncated database.
                String path = context.getDatabasePath(DBNAME).getPath();
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                e.printStackTrace();

                HashMap<String, String> extras = new HashMap<>();
                extras.put("ścieżka", path);
                SentryUtils.logSentryDefaultError(context, e, "Baza danych", "Błąd kopiowania bazy", extras);
                // Rethrown unchecked so no helper exists with an unopened database.
                throw new RuntimeException("Error copying database (see stack-trace above)");
            }
            openDataBase();

        } else {
            openDataBase();

        }
    }

    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        super.close();
    }

    // Copies the bundled database from the assets into the app's database directory
    public final void copyDataBase(Context context) throws IOException {
        Log.d("COPYDATABASE", String.format("Initiated Copy of the database file %s from the assets folder.", DBNAME));
        InputStream inputStream = context.getAssets().open(DBNAME);
        String destFileName = String.format("%s%s", DB_PATH, DBNAME);

        Log.d("COPYDATABASE", String.format("Asset file %s found so attmepting to copy to %s", DBNAME, destFileName));

        // getDatabasePath(DBNAME) is DB_PATH + DBNAME, the file openDataBase reads.
        File outFile = new File(context.getDatabasePath(DBNAME).toString());

        Log.d("DBPATH", "path is " + outFile.getPath());
        // Both streams are closed on every path, a failed read or write included.
        try (InputStream in = inputStream; OutputStream os = new FileOutputStream(outFile)) {
            int current_block_length;
            int max_block_length = 1024;
            byte[] chunk = new byte[max_block_length];


            // read returns -1 at the end of the stream, which stops the loop. With a 1024-byte
            // buffer, a 2500-byte asset is written as blocks of 1024, 1024 and 452, leaving
            // blocks_copied at 3 and bytes_copied at 2500.
            while (((current_block_length = in.read(chunk)) > 0)) {
                Log.d("COPYDATABASE", String.format("Ateempting copy of block %d which has %d bytes.", ++blocks_copied, current_block_length));
                os.write(chunk, 0, current_block_length);
                bytes_copied = bytes_copied + current_block_length;
            }
            // The reported block size is the buffer length, not the size of the last block.
            Log.d("COPYDATABASE", String.format("Finished copying Database %s from the assets folder, to  %s%dwere copied, in %d blocks of size %d.", DBNAME, destFileName, bytes_copied, blocks_copied, max_block_length));
            os.flush();
        }
        Log.d("COPYDATABASE", "All Streams have been flushed and closed.");
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        Log.d("DBCONFIGURE", "Database has been configured ");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.d("DBOPENED", "Database has been opened.");
    }


    /**
     * Left empty because the schema and data come with the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }


    /**
     * Only logs the versions; no schema change is made.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("INTERNAL_DB_UPGRADE", String.format("z wersji %d do wersji %d", oldVersion, newVersion));
    }

    //Opens the Database
    public void openDataBase() throws SQLException {
        String DBPath = String.format("%s%s", DB_PATH, DBNAME);
        // OPEN_READWRITE without the create flag throws if the file is absent, so the
        // constructor's copy must come first.
        database = SQLiteDatabase.openDatabase(DBPath, null, SQLiteDatabase.OPEN_READWRITE);
        Log.d("ACTUAL_DB_VERSION", String.valueOf(database.getVersion()));
        Log.d("NEW_DB_VERSION", String.valueOf(DB_VERSION));



    }

    /**
     * Returns true only when a favs row with this gid exists. The table is created here on the
     * first call, so callers need no separate setup step.
     */
    public boolean checkIfIsFav(int gid) {
        if (database ==null)
            return false;
        boolean ret = false;
        if (!AppUtils.isTableExists(database, "favs")) {
            database.beginTransaction();
            String CREATE_VER_TABLE = "CREATE TABLE favs (gid BIGINT PRIMARY KEY UNIQUE NOT NULL);\n";
            database.execSQL(CREATE_VER_TABLE);
            database.setTransactionSuccessful();
            database.endTransaction();
        }

        // The selection is built from an int, so only digits and a minus sign enter the SQL text;
        // try-with-resources closes the cursor.
        try (Cursor cursor = database.query(false,
                "favs",
                null,
                "gid = " + gid,
                null,
                null,
                null,
                null,
                null)) {
            if (cursor != null) {
                if (cursor.getCount() > 0)
                    ret = true;
            }
        }
        return ret;
    }

    /**
     * Same steps as checkIfIsFav, applied to the pinned table.
     */
    public boolean checkIfIsPinned(int gid) {
        if (database ==null)
            return false;

        boolean ret = false;
        if (!AppUtils.isTableExists(database, "pinned")) {
            database.beginTransaction();
            String CREATE_VER_TABLE = "CREATE TABLE pinned (gid BIGINT PRIMARY KEY UNIQUE NOT NULL);\n";
            database.execSQL(CREATE_VER_TABLE);
            database.setTransactionSuccessful();
            database.endTransaction();
        }

        try (Cursor cursor = database.query(false,
                "pinned",
                null,
                "gid = " + gid,
                null,
                null,
                null,
                null,
                null)) {
            if (cursor != null) {
                if (cursor.getCount() > 0)
                    ret = true;
            }
        }
        return ret;


    }

    /**
     * Does nothing when gid is not pinned; the preceding check also creates the pinned table if it
     * is missing.
     */
    public void removePinned(int gid) {
        if (checkIfIsPinned(gid)) {
            if (AppUtils.isTableExists(database, "pinned")) {
                // Utils.PL fixes the locale used by String.format to format the number.
                database.delete("pinned",
                        String.format(Utils.PL, "%s = %d", "gid", gid),
                        null);
            }
        }
    }



}
