/*
 * Reads configuration values and advert images from the app's embedded SQLite database through one
 * lazily created shared instance. Every query goes through execute, which returns
 * EmptyCursor.instance() when the database is closed or the query throws, so callers can iterate
 * without null checks. getSpecialGids builds a set of gids once and caches it. loadSmallAdverts
 * refills the static images list. getBigAdvert builds up to six candidate banners through
 * createBigAdvertWith* and createBannerFromCursor, then picks one at random. shouldShowAdMob and
 * getAlertTypeFromDb each read one value from the cfg table.
 */
package com.weldanor.utils.db.embeded;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.weldanor.utils.AlertType;
import com.weldanor.utils.AppUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.UserType;
import com.weldanor.utils.db.EmptyCursor;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.model.Banner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/*
Klasa operująca bezpośrednio na bazie danych.
 */

public abstract class DB{

    /**
     * Shared instance created by getInstance. Every later caller gets this same object, whatever
     * context it passes.
     */
    public static DB instance = null;
    /**
     * Wrapper around the open database, taken once from DataBase.getInstance in the constructor.
     * Its db field is the SQLite handle that execute and the table-existence checks use.
     */
    public DataBase db;
    /**
     * Held weakly so the shared instance does not keep the context alive. createBannerFromCursor
     * uses it for error reports because it receives no context.
     */
    public WeakReference<Context> contextWeak;
    public static String ADVERT_ERROR_TAG = "ADVERT_ERROR";
    public static String BIG_ADVERT_TAG = "BIG_ADVERT";
    /**
     * Cache for getSpecialGids. It stays null until the first call, and after that the same set is
     * returned.
     */
    public Set<Integer> gids = null;
    /**
     * One generator shared by getBigAdvert, getRandomBanner and createBannerFromCursor for all
     * random picks.
     */
    public static Random random = new Random();

    public DB(Context context){
        this.contextWeak = new WeakReference<>(context);
        this.db = DataBase.getInstance(context);
    }

    /**
     * The first check uses the handle from construction. The second check fetches
     * DataBase.getInstance(context) again and checks that one before running the raw query. If
     * either handle is null or closed, or if rawQuery throws, the result is an empty cursor rather
     * than null. A failed query is logged and reported with its text, so callers only see an empty
     * result.
     */
    public Cursor execute(Context context, Object query){
        if(db == null || db.db == null || !db.db.isOpen()) {
            return EmptyCursor.instance();
        }else{
            DataBase db = DataBase.getInstance(context);
            if(db.db == null || !db.db.isOpen()){
                return EmptyCursor.instance();
            }else{
                try {
                    return db.db.rawQuery(query.toString(), null);
                }catch (Throwable e){
                    Log.e(DB.class.getName(), "Błąd zapytania", e);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("query", query.toString());
                    SentryUtils.logSentryDefaultError(context, e, "Błąd bazy danych", "Błąd zapytania", hashMap);
                }
                return EmptyCursor.instance();
            }
        }
    }

    /**
     * DB is abstract, so an empty anonymous subclass is created here. Only the context of the
     * first call is stored.
     */
    public static DB getInstance(Context context){
        if(instance == null){
            instance = new DB(context) {};
        }
        return instance;
    }

    /**
     * The first call fills gids, and every later call returns that set unchanged, even when it is
     * empty. Some application variants read the company list from cfg. All others use three fixed
     * entries from PrivilegedCompanies. The resulting gids come from a single query on table g.
     */
    public Collection<Integer> getSpecialGids(Context context){
        if(gids != null){
            return gids;
        }
        gids = new HashSet<>();
        ArrayList<PrivilegedCompaniesObject> companies;
        if(com.weldanor.libsendnoitem.AppUtils.isDrugBaseDraralia(context) || com.weldanor.libsendnoitem.AppUtils.isCenyLekow(context) ||
                com.weldanor.libsendnoitem.AppUtils.isApp(context, UpdateUtils.Application.SENIOR) ||
                com.weldanor.libsendnoitem.AppUtils.isApp(context, UpdateUtils.Application.CIAZA_PLUS) ||
                com.weldanor.libsendnoitem.AppUtils.isApp(context, UpdateUtils.Application.DRUG_BASE_APTEKARZ) ||
                com.weldanor.libsendnoitem.AppUtils.isApp(context, UpdateUtils.Application.INTERACT_APTEKARZ) ||
                com.weldanor.libsendnoitem.AppUtils.isDrugBaseLeaflets(context)) {

            companies = new ArrayList<>();
            String select = "SELECT val FROM cfg WHERE key='positioning_company'";
            Log.d("PRIVILEGED_COMPANIES", select);
            // If the cfg table is absent, companies stays empty, so no gid query runs and the
            // cached set stays empty.
            if(db.isTableExists("cfg")) {
                String comp = "";
                try {
                    Cursor cursor = execute(context, select);
                    try {
                        cursor.moveToFirst();
                        // Only the value of the last row is kept. comp is overwritten on each
                        // pass.
                        while (!cursor.isAfterLast()) {
                            comp = cursor.getString(0);
                            cursor.moveToNext();
                        }
                    } finally {
                        cursor.close();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Log.d("PRIV_COMPANIES_ERROR", String.valueOf(e));
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("select", select);
                    hashMap.put("companies", comp);
                    SentryUtils.logSentryDefaultError(context, e, "Błąd bazy danych", "Błąd pobierania pozycjonowanych firm", hashMap);
                }
                // Values separated by a pipe become several objects. For example, "A|B" is split
                // into "A" and "B", giving two PrivilegedCompaniesObject entries. A value with no
                // pipe gives one entry, and an empty value gives none.
                if (comp.contains("|")) {
                    ArrayList<String> stringCompanies = new ArrayList<>(Arrays.asList(comp.split("\\|")));
                    for (String company : stringCompanies) {
                        companies.add(new PrivilegedCompaniesObject(company));
                    }
                } else if (!comp.isEmpty()) {
                    companies.add(new PrivilegedCompaniesObject(comp));
                }

            }

        } else{

            companies = new ArrayList<>();
            companies.add(PrivilegedCompanies.POLPHARMA.getCompany());
            companies.add(PrivilegedCompanies.POLFA_WARSZAWA.getCompany());
            companies.add(PrivilegedCompanies.MEDANA.getCompany());

        }
        if (!companies.isEmpty()) {
            // Each company adds one condition, and " or " joins conditions from the second one on.
            // For example, a first company with gids [1, 2] and name X, followed by a company with
            // only the name Y, gives: select gid from g where  (gid in (1, 2) and company like
            // 'X')  or  company like 'Y'.
            String createSelect = "select gid from g where ";
            for (PrivilegedCompaniesObject company : companies) {
                // The condition is met only while no condition has been added yet, so the first
                // company gets no leading " or ".
                if (!createSelect.endsWith("where "))
                    createSelect = createSelect + " or ";
                if (company.privilegedGids != null && company.name != null) {
                    createSelect += String.format(" (gid in (%s)", TextUtils.join(", ", company.privilegedGids));
                    createSelect += String.format(" and company like '%s') ", company.name);
                } else if (company.privilegedGids != null) {
                    createSelect += String.format(" (gid in (%s))", TextUtils.join(", ", company.privilegedGids));
                } else {
                    createSelect += String.format(" company like '%s'", company.name);
                }
            }
            Log.d("POSITIONING", createSelect);
            Cursor cursor = execute(context, createSelect);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int gid = cursor.getInt(0);
                    gids.add(gid);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }

        }
        return gids;
    }

    /**
     * The user type decides which xkey values are read. Only DOCTOR also loads gif candidates and
     * turns on gif mixing. The other two types read only their static banner key.
     */
    public Banner getBigAdvert(Context context){
        Banner gidAdvert = null, ourlAdvert = null, imageAdvert = null;
        Banner gifGidAvdert = null, gifUrlAvdert = null, gifOnlyImageAdvert = null;
        boolean isGifEnabled = false;
        switch (AppUtils.getUserType(context)){
            case DOCTOR:
                gidAdvert = createBigAdvertWithGid(context, "doctor_big_banner", false);
                ourlAdvert = createBigAdvertWithUrl(context, "doctor_big_banner", false);
                imageAdvert = createBigAdvertWithOnlyImage(context, "doctor_big_banner", false);
                gifGidAvdert = createBigAdvertWithGid(context, "doctor_big_gif", true);
                gifUrlAvdert = createBigAdvertWithUrl(context, "doctor_big_gif", true);
                gifOnlyImageAdvert = createBigAdvertWithOnlyImage(context, "doctor_big_gif", true);
                isGifEnabled = true;
                break;
            case PATIENT:
                gidAdvert = createBigAdvertWithGid(context, "patient_big_banner", false);
                ourlAdvert = createBigAdvertWithUrl(context, "patient_big_banner", false);
                imageAdvert = createBigAdvertWithOnlyImage(context, "patient_big_banner", false);
                break;
            default:
                gidAdvert = createBigAdvertWithGid(context, "big_banner", false);
                ourlAdvert = createBigAdvertWithUrl(context, "big_banner", false);
                imageAdvert = createBigAdvertWithOnlyImage(context, "big_banner", false);
        }
        if(isGifEnabled){
            Log.d("GIF_ADVERT", "enabled");
            // If no gif candidate exists, the choice is made among the static ones. If no static
            // candidate exists, it is made among the gifs. Otherwise a coin flip picks the group.
            // For example, nextInt(2) == 1 picks the gif group.
            if(gifGidAvdert == null && gifUrlAvdert == null && gifOnlyImageAdvert == null){
                Log.d("GIF_ADVERT", "no gif");
                return getRandomBanner(gidAdvert, ourlAdvert, imageAdvert, "big_banner");
            } else if(gidAdvert == null && ourlAdvert == null && imageAdvert == null){
                Log.d("GIF_ADVERT", "only gif");
                return getRandomBanner(gifGidAvdert, gifUrlAvdert, gifOnlyImageAdvert, "big_banner");
            } else {
                Log.d("GIF_ADVERT", "gif i no gif");
                int choice = random.nextInt(2);
                if(choice == 0) {
                    return getRandomBanner(gidAdvert, ourlAdvert, imageAdvert, "big_banner");
                }else {
                    return getRandomBanner(gifGidAvdert, gifUrlAvdert, gifOnlyImageAdvert, "big_banner");
                }
            }
        }
        return getRandomBanner(gidAdvert, ourlAdvert, imageAdvert, "big_banner");
    }

    /**
     * Returns one of the non-null arguments, or null if all three are null: the first check then
     * returns imageAdvert, which is null. advertType is used only in log messages.
     */
    public final Banner getRandomBanner(Banner gidAdvert, Banner ourlAdvert, Banner imageAdvert, String advertType){
        // These three checks cover the cases where at most one argument is non-null. After them,
        // at least two are non-null, so the loop below always has something to return.
        if(gidAdvert == null && ourlAdvert == null){
            Log.d(BIG_ADVERT_TAG, advertType);
            return imageAdvert;
        }
        if(gidAdvert == null && imageAdvert == null){
            Log.d(BIG_ADVERT_TAG, String.format("ourl %s", ourlAdvert.ourl));
            return ourlAdvert;
        }
        if(ourlAdvert == null && imageAdvert == null){
            Log.d(BIG_ADVERT_TAG, String.format("gid %d", gidAdvert.gid));
            return gidAdvert;
        }
        // A pick that lands on a null argument is drawn again, which gives each non-null argument
        // an equal chance. For example, with gid and image present, choice 1 is always redrawn, so
        // each of the two is returned half the time.
        while (true) {
            int choice = random.nextInt(3);
            if (choice == 0 && gidAdvert != null) {
                Log.d(BIG_ADVERT_TAG, String.format("gid %d", gidAdvert.gid));
                return gidAdvert;
            } else if (choice == 1 && ourlAdvert != null) {
                Log.d(BIG_ADVERT_TAG, String.format("ourl %s", ourlAdvert.ourl));
                return ourlAdvert;
            } else if (choice == 2 && imageAdvert != null) {
                Log.d(BIG_ADVERT_TAG, advertType);
                return imageAdvert;
            }
        }
    }

    /**
     * Static list shared by every instance. loadSmallAdverts fills it by user type, and the three
     * createAdverts* methods append to it.
     */
    public static ArrayList<Banner> images = new ArrayList<>();

    public final void loadSmallAdverts(Context context){
        // Cleared first so a reload does not duplicate banners. After that, adverts with a URL are
        // appended first, then adverts with a gid, then image-only adverts.
        images.clear();
        UserType userType = AppUtils.getUserType(context);
        Log.d("USER_TYPE_NAME", userType.name());
        switch (userType){
            case DOCTOR:
                createAdvertsWithUrl(context, "doctor_banner");
                createAdvertsWithGid(context, "doctor_banner");
                createAdvertsWithOnlyImage(context, "doctor_banner");
                break;
            case PATIENT:
                createAdvertsWithUrl(context, "patient_banner");
                createAdvertsWithGid(context, "patient_banner");
                createAdvertsWithOnlyImage(context, "patient_banner");
                break;
            default:
                createAdvertsWithUrl(context, "banner");
                createAdvertsWithGid(context, "banner");
                createAdvertsWithOnlyImage(context, "banner");
        }
    }

    public final void createAdvertsWithUrl(Context context, String xkeyType){
        // The o_url table is checked in sqlite_master first, so no URL query runs when the table
        // is absent.
        String selectUrlTable = "SELECT name FROM sqlite_master WHERE type='table' AND name='o_url'";
        Log.d("URL_TABLE", selectUrlTable);
        Cursor cursor = execute(context, selectUrlTable);
        try {
            if(cursor.getCount() > 0) {
                cursor.close();
                // Rows whose oid also appears in gb are excluded, so an advert with a gid is not
                // also added here as a URL advert.
                String selectUrlAdverts = String.format("SELECT o.xvalue, o_url.url FROM o_url, o WHERE o.id=o_url.oid AND o_url.oid NOT IN (SELECT oid FROM gb) AND xkey = '%s'", xkeyType);
                Log.d("ADVERT_WITH_URL", selectUrlAdverts);
                try {
                    Cursor cursor1 = execute(context, selectUrlAdverts);
                    try {
                        cursor1.moveToFirst();
                        while (!cursor1.isAfterLast()) {
                            // xvalue holds base64 image data. An exception on any row stops the
                            // loop, and rows already added stay in images.
                            String encodedBody = cursor1.getString(0);
                            String url = cursor1.getString(1);
                            byte[] bos = Base64.decode(encodedBody, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bos, 0, bos.length);
                            // The gid is set to -1 because URL adverts have no gid.
                            images.add(new Banner(-1, bitmap, url));
                            cursor1.moveToNext();
                        }
                    }finally {
                        cursor1.close();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Log.i(ADVERT_ERROR_TAG, "loadAdvertsWithUrl", e);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("select", selectUrlAdverts);
                    hashMap.put("xkey", xkeyType);
                    SentryUtils.logSentryDefaultError(context, e, "Reklamy", "Błąd wczytywania reklamy z urlem", hashMap);
                }
            }
        }finally {
            cursor.close();
        }
    }

    public final void createAdvertsWithGid(Context context, String xkeyType){
        // Column 0 is the gid and column 1 is the base64 image. Only table o is checked before the
        // query. If the join fails, execute catches the error and returns an empty cursor.
        String selectGidAdverts = String.format("SELECT gb.gid, o.xvalue FROM o, gb WHERE o.id=gb.oid AND xkey='%s'", xkeyType);
        Log.d("ADVERT_URL_WITH_GID", selectGidAdverts);
        if (AppUtils.isTableExists(db, "o")) {
            try {
                Cursor cursor = execute(context, selectGidAdverts);
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String encodedBody = cursor.getString(1);
                        int gid = cursor.getInt(0);
                        byte[] bos = Base64.decode(encodedBody, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bos, 0, bos.length);
                        images.add(new Banner(gid, bitmap));
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(ADVERT_ERROR_TAG, "loadAdvertsWithGid", e);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("select", selectGidAdverts);
                hashMap.put("xkeyType", xkeyType);
                SentryUtils.logSentryDefaultError(context, e, "Reklamy", "Błąd tworzenia reklamy z gidem", hashMap);
            }
        }
    }

    public final void createAdvertsWithOnlyImage(Context context, String xkeyType){
        // The left joins keep rows of o that have no matching o_url row and no matching gb row.
        // These are the adverts that carry only an image.
        String selectOnlyImageAdverts = String.format("SELECT o.xvalue FROM o LEFT JOIN o_url on (o.id=o_url.oid) LEFT JOIN gb on (o.id=gb.oid) WHERE xkey='%s' and url is null and gid is null", xkeyType);
        Log.d("ADVERT_URL", selectOnlyImageAdverts);
        if (AppUtils.isTableExists(db, "o")) {
            try {
                Cursor cursor = execute(context, selectOnlyImageAdverts);
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String encodedBody = cursor.getString(0);
                        try {
                            byte[] bos = Base64.decode(encodedBody, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bos, 0, bos.length);
                            images.add(new Banner(bitmap));
                        } catch (SQLiteBlobTooBigException e) {
                            e.printStackTrace();
                            SentryUtils.logSentryDefaultError(context, e, "Reklamy", "Błąd tworzenia reklamy z samym obrazkiem - błąd dekodowania obrazka", new HashMap<String, String>());
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(ADVERT_ERROR_TAG, "loadAdvertsWithOnlyImage ", e);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("select", selectOnlyImageAdverts);
                hashMap.put("xkeyType", xkeyType);
                SentryUtils.logSentryDefaultError(context, e, "Reklamy", "Błąd tworzenia reklamy z samym obrazkiem", hashMap);
            }
        }
    }

    /**
     * Copies the arguments into a new Banner as they are. A null bitmap or an empty url is kept.
     */
    public final Banner createBanner(Bitmap banner, String ourl, int gid, String gifHtml, boolean isGif){
        Banner banner1 = new Banner();
        banner1.gid = gid;
        banner1.banner = banner;
        banner1.ourl = ourl;
        banner1.gif = isGif;
        banner1.gifHtml = gifHtml;
        return banner1;
    }

    /**
     * Picks one random row. For example, with count 3, nextInt(3) lands on row 0, 1 or 2. An index
     * of -1 means that column is skipped and its default is kept: url "", gid -1, gif HTML "". A
     * bitmap is decoded only for non-gif banners whose column index is within range. An empty
     * cursor gives null, and so does any exception, which is also reported.
     */
    public final Banner createBannerFromCursor(Cursor cursor, int bitmapIndex, int ourlIndex, int gidIndex, int gifHtmlIndex, boolean isGif){
        String url = "";
        try {
            Bitmap bitmap = null;
            int count = cursor.getCount();
            if(count > 0) {
                cursor.moveToPosition(random.nextInt(count));
                if (!isGif && bitmapIndex != -1 && bitmapIndex < cursor.getColumnCount()) {
                    String encodedBody = cursor.getString(bitmapIndex);
                    byte[] bos = Base64.decode(encodedBody, Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(bos, 0, bos.length);
                }
                if (ourlIndex != -1)
                    url = cursor.getString(ourlIndex);
                int gid = -1;
                if(gidIndex != -1)
                    gid = cursor.getInt(gidIndex);
                String gfhHtml = "";
                if(gifHtmlIndex != -1)
                    gfhHtml = cursor.getString(gifHtmlIndex);
                return createBanner(bitmap, url, gid, gfhHtml, isGif);
            }
            return null;
        }catch (Exception e){
            Log.e(ADVERT_ERROR_TAG, "Blad pobierania duzej reklamy", e);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", url);
            map.put("isGif", String.valueOf(isGif));
            map.put("bitmapColumn", String.valueOf(bitmapIndex));
            map.put("urlColumn", String.valueOf(ourlIndex));
            map.put("gidColumn", String.valueOf(gidIndex));
            map.put("htmlColumn", String.valueOf(gifHtmlIndex));
            SentryUtils.logSentryDefaultError(contextWeak.get(), e, "Reklamy", "Błąd pobierania dużej reklamy", map);
            return null;
        } finally {
            // The cursor is closed here whatever the outcome. The calling createBigAdvertWith*
            // methods also close it in their own finally blocks.
            cursor.close();
        }
    }

    /**
     * Column 0 is the gid. Column 1, xvalue, is read as gif HTML when isGif is true, and decoded
     * as a bitmap otherwise.
     */
    public final Banner createBigAdvertWithGid(Context context, String xkeyType, boolean isGif){
        String select = String.format("SELECT gb.gid, o.xvalue FROM o, gb WHERE o.id=gb.oid AND xkey='%s'", xkeyType);
        Log.d("BIG_ADVERT_WITH_GID", select);
        try{
            Cursor cursor = execute(context, select);
            try{
                // The count is checked here so that an empty result returns null without calling
                // createBannerFromCursor.
                if (cursor.getCount() > 0) {
                    if(isGif)
                        return createBannerFromCursor(cursor, -1, -1, 0, 1, true);
                    else
                        return createBannerFromCursor(cursor, 1, -1, 0, -1, false);
                }
                return null;
            }finally {
                cursor.close();
            }
        }catch (Exception e){
            Log.d(ADVERT_ERROR_TAG, "Duża reklama jest za duża!!! Nie wyświetlę jej!");
            e.printStackTrace();
            HashMap<String, String> map = new HashMap<>();
            map.put("zapytanie", select);
            SentryUtils.logSentryDefaultError(context, e, "Błąd bazy danych", "Za duża reklama", map);
            return null;
        }
    }

    /**
     * Column 0, xvalue, serves as the gif HTML or the bitmap source. Column 1, o.id, is not passed
     * to createBannerFromCursor.
     */
    public final Banner createBigAdvertWithOnlyImage(Context context, String xkeyType, boolean isGif){
        String select = String.format("SELECT o.xvalue, o.id FROM o LEFT JOIN o_url on (o.id=o_url.oid) LEFT JOIN gb on (o.id=gb.oid) WHERE xkey='%s' and url is null and gid is null", xkeyType);
        Log.d(BIG_ADVERT_TAG, select);
        try{
            Cursor cursor = execute(context, select);
            try{
                if(cursor.getCount() > 0){
                    if(isGif)
                        return createBannerFromCursor(cursor, 0, -1, -1, 0, true);
                    else
                        return createBannerFromCursor(cursor, 0, -1, -1, -1, false);
                }
                return null;
            }finally {
                cursor.close();
            }
        }catch (Exception e){
            Log.d(ADVERT_ERROR_TAG, "Duża reklama jest za duża!!! Nie wyświetlę jej!");
            e.printStackTrace();
            HashMap<String, String> map = new HashMap<>();
            map.put("zapytanie", select);
            SentryUtils.logSentryDefaultError(context, e, "Błąd bazy danych", "Za duża reklama", map);
            return null;
        }
    }

    /**
     * Column 0 is the URL. Column 1, xvalue, is gif HTML or bitmap data depending on isGif.
     */
    public final Banner createBigAdvertWithUrl(Context context, String xkeyType, boolean isGif){
        String select = String.format("SELECT o_url.url, o.xvalue FROM o, o_url WHERE o.id=o_url.oid AND xkey='%s'", xkeyType);
        Log.d("BIG_ADVERT_WITH_URL", select);
        try{
            Cursor cursor = execute(context, select);
            try{
                if(cursor.getCount() > 0){
                    if(isGif)
                        return createBannerFromCursor(cursor, -1, 0, -1, 1, true);
                    else
                        return createBannerFromCursor(cursor, 1, 0, -1, -1, false);
                }
                return null;
            }finally {
                cursor.close();
            }
        }catch (Exception e){
            Log.d(ADVERT_ERROR_TAG, "Duża reklama jest za duża!!! Nie wyświetlę jej!");
            e.printStackTrace();
            HashMap<String, String> map = new HashMap<>();
            map.put("zapytanie", select);
            SentryUtils.logSentryDefaultError(context, e, "Błąd bazy danych", "Za duża reklama", map);
            return null;
        }
    }

    /**
     * Reads only the first show_admod row; the break ends the loop after one pass. The value is
     * trimmed and lowercased, so " True " or "1" gives true and "yes" gives false. A missing table
     * or a missing row gives false.
     */
    public final boolean shouldShowAdMob(Context context){
        String select = "select val from cfg where key='show_admod'";
        Log.d("AD MOB", select);
        if(db.isTableExists("cfg")) {
            String ret = "";
            Cursor cursor = execute(context, select);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ret = cursor.getString(0);
                    Log.d("SHOULD_SHOW_ADMOB", ret);
                    break;
                }
            } finally {
                cursor.close();
            }
            return ret.trim().toLowerCase().equals("true") || ret.trim().toLowerCase().equals("1");
        }
        return false;
    }

    /**
     * Returns NOT_IN_DB when the cfg table is missing or has no alert_type row. Otherwise, the
     * first row's value is converted by AlertType.getAlertTypeFromString.
     */
    public final AlertType getAlertTypeFromDb(Context context){
        if(!db.isTableExists("cfg"))
            return AlertType.NOT_IN_DB;
        String select = "select val from cfg where key = 'alert_type'";
        Log.d("ALERT_TYPE", select);
        Cursor cursor = execute(context, select);
        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                return AlertType.getAlertTypeFromString(cursor.getString(0));
            }
            return AlertType.NOT_IN_DB;
        } finally {
            cursor.close();
        }
    }
}
