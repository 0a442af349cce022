/*
 * Reads drug data from the embedded SQLite database through raw SQL and turns cursor rows into
 * DrugGroup, DrugVersion and Indication objects by column position. getInstance creates one shared
 * instance lazily and also asks for an index on g(name) on every call. loadDrugVersion builds a
 * wide joined query, adding the leaflet column only when hasLeafletsColumnInDB finds it in table
 * v. It maps each row through createDrugVersionFromVid, then passes the list through
 * getFullPrices. createDrugGroupFromCursor builds the group list and puts marked copies of
 * favourite groups at its front.
 */
package pl.draralia.leaflets.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.db.embeded.DataBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import pl.draralia.leaflets.entity.DrugGroup;
import pl.draralia.leaflets.entity.DrugVersion;
import pl.draralia.leaflets.entity.Indication;

public class DB extends com.weldanor.utils.db.embeded.DB {
    /**
     * Shared by all callers; set by the first getInstance call that has a context and reused after
     * that.
     */
    public static DB instance;

    public DB(Context context) {
        super(context);
    }

    /**
     * Later calls return the first instance whatever context they pass. The index statement runs
     * on every call, but IF NOT EXISTS makes it a no-op once the index exists.
     */
    public static DB getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new DB(context);
        }
        String trigram_index = "CREATE INDEX IF NOT EXISTS IND_MYCOLUMN ON g(name);";

        Log.d("CREATE_INDEX", trigram_index);
        // The statement is tried only while the underlying database is open. An exception is
        // printed and reported through SentryUtils, and the instance is returned either way.
        if (instance.db.db != null && instance.db.db.isOpen()) {
            try {
                Cursor cursor = instance.db.db.rawQuery(trigram_index, null);
                if (cursor != null) {
                    // A raw query runs only when its cursor is first read.
                    cursor.moveToFirst();
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                SentryUtils.logSentryDefaultError(context, e, "błąd tworzenia indexu", trigram_index, null);
            }
        }
        return instance;
    }

    @NonNull
    public final DrugVersion createDrug(Cursor cursor, Indication indication) {
        // Columns are read by position, so the feeding query must put the id at 0, the name at 1,
        // fields at 2 to 6, and leaflet, when it has one, at 19.
        DrugVersion version = new DrugVersion(cursor.getInt(0), cursor.getString(1));
        version.dose = cursor.getString(2);
        version.box = cursor.getString(3);
        version.kind = cursor.getString(4);
        version.inn = cursor.getString(5);
        version.company = cursor.getString(6);
        version.indication = indication;
        version.leaflet = cursor.getColumnCount() > 19 ? cursor.getString(19) : null;

        return version;
    }

    /**
     * The caller passes the gid it read from column 0. Name comes from column 1, INN from 2,
     * company from 4 and kind from 5; column 3 is not read. A null INN or kind becomes an empty
     * string, so these two fields are never null.
     */
    @NonNull
    public final DrugGroup createDrugGroup(Cursor cursor, int gid) {
        DrugGroup group = new DrugGroup(gid, cursor.getString(1));
        String inn = cursor.getString(2);
        if (inn != null) {
            group.inn = inn;
        } else {
            group.inn = "";
        }
        group.company = cursor.getString(4);
        String kind = cursor.getString(5);
        if (kind != null) {
            group.kind = kind;
        } else {
            group.kind = "";
        }
        return group;
    }

    /**
     * Rows are read in query order and only neighbours are compared, so equal names are paired
     * only when the query sorts by name. With names A, A, B, the second row matches lastNameGroup
     * A, so both A groups get withKind and B does not. A gid in favoritesGid also yields a
     * separate copy with special set; its withKind follows the same rule, but it marks the
     * previous favourite only when that favourite's name matches too. At the end the whole
     * favourites list is inserted at the front of list, so favourites appear there twice.
     */
    public final void createDrugGroupFromCursor(Context context, @NonNull Set<Integer> favoritesGid, ArrayList<DrugGroup> list, ArrayList<DrugGroup> favoritesList, String query) {
        try (Cursor cursor = execute(context, query)) {
            cursor.moveToFirst();

            String lastNameGroup = "";
            while (!cursor.isAfterLast()) {
                boolean kindLess = false;
                int gid = cursor.getInt(0);

                DrugGroup group = createDrugGroup(cursor, gid);
                if (lastNameGroup.equals(group.name)) {
                    group.withKind = true;
                    list.get(list.size() - 1).withKind = true;
                    kindLess = true;
                }
                list.add(group);

                if (favoritesGid.contains(gid)) {
                    DrugGroup groupFav = createDrugGroup(cursor, gid);
                    groupFav.special = true;
                    if (kindLess) {
                        groupFav.withKind = true;
                        if (!favoritesList.isEmpty() && group.name.equals(favoritesList.get(favoritesList.size() - 1).name))
                            favoritesList.get(favoritesList.size() - 1).withKind = true;
                    }
                    favoritesList.add(groupFav);
                }

                lastNameGroup = group.name;
                cursor.moveToNext();
            }
        }
        list.addAll(0, favoritesList);
    }

    @SuppressLint("UseSparseArrays")
    @SuppressWarnings({"CdiInjectionPointsInspection"})
    public final ArrayList<DrugVersion> getFullPrices(Context context, ArrayList<DrugVersion> list) {
        for (DrugVersion drug : list) {
            String finalPrice = null;

            ArrayList<Integer> pids = new ArrayList<>();
            ArrayList<Integer> xids = new ArrayList<>();
            // Each id list becomes an IN clause: Arrays.toString of [3, 7] gives "[3, 7]", and the
            // regex strips the first and last characters, leaving "3, 7".
            ArrayList<Integer> dids = new ArrayList<>();

            // get description
            String instructionPrice = String.format("SELECT id, name, descr FROM d WHERE id IN (%s)", Arrays.toString(dids.toArray()).replaceAll("^.|.$", ""));
            Log.d("getDPricesInfo", instructionPrice);
            SparseArray<DBKeyValueHelper> descriptions = new SparseArray<>();
            try (Cursor cursor = execute(context, instructionPrice)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    String descr = cursor.getString(2);
                    descriptions.put(id, new DBKeyValueHelper(name, descr));
                    cursor.moveToNext();
                }
            }

            String instructionXPrices = String.format("SELECT id, descr FROM x WHERE id IN (%s)", Arrays.toString(xids.toArray()).replaceAll("^.|.$", ""));
            Log.d("getXPricesInfo", instructionXPrices);
            SparseArray<String> xdescriptions = new SparseArray<>();
            try (Cursor cursor = execute(context, instructionXPrices)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    String descr = cursor.getString(1);
                    xdescriptions.put(id, descr);
                    cursor.moveToNext();
                }
            }

            // For each index, a d description is taken when the d id is not -1, and an x
            // description then replaces it when the x id is not -1; a blank result becomes an
            // empty string.
            for (int i = 0; i < pids.size(); i++) {
                if (dids.get(i) != -1) {
                    finalPrice = descriptions.get(dids.get(i)).description;
                }

                if (xids.get(i) != -1) {
                    finalPrice = xdescriptions.get(xids.get(i));
                }

                if (StringUtils.isBlank(finalPrice)) {
                    finalPrice = "";
                }
            }
        }
        // The list passed in is itself returned, not a copy.
        return list;
    }

    public boolean hasLeafletsColumnInDB() {
        String columnName = "leaflet";
        boolean hasLeafletsColumn = false;
        try (Cursor c = DataBase.getInstance(contextWeak.get()).db.rawQuery(String.format("PRAGMA table_info(%s)", "v"), null)) {
            c.moveToFirst();
            while (c.moveToNext()) {
                String nameColumn = c.getString(1);
                if (nameColumn.equals(columnName)) {
                    hasLeafletsColumn = true;
                }
            }
        }
        return hasLeafletsColumn;
    }

    /**
     * A null vid loads every version; otherwise the WHERE clause keeps only the version with that
     * vid.
     */
    public ArrayList<DrugVersion> loadDrugVersion(Context context, Integer vid) {
        ArrayList<DrugVersion> drugVersions = new ArrayList<>();
        StringBuilder buf = new StringBuilder();
        // Positions: 0 gid, 1 v.name, 3 to 7 dose, box, kind, inn, company, 10 g.atc, 11 xp.name,
        // 12 xp.descr, 18 warnings, 19 xp.id, 20 v.vid. The loop below reads by these positions.
        buf.append("SELECT v.gid, v.name, g.name, v.dose, v.box, v.kind, g.inn, v.company, v.prices, IFNULL(i.descr, ''), g.atc, IFNULL(xp.name, ''), IFNULL(xp.descr, ''), ")
                .append("a.descr, v.warns, r.name, vd.dosage_short, vd.dosage_long, GROUP_CONCAT(w.name) as 'warnings', xp.id, v.vid ");
        // Leaflet becomes column 21 only when table v has it. createDrugVersionFromVid reads index
        // 21 only then.
        if (hasLeafletsColumnInDB()) {
            buf.append(", leaflet ");
        }
        buf.append(" FROM v AS v LEFT JOIN g as g on v.gid = g.gid ")
                .append("LEFT JOIN r ON r.id = v.rid ")
                .append("LEFT JOIN i as i on i.id = v.iid ")
                .append("LEFT JOIN xp as xp on xp.id = v.pid ");
        buf.append("LEFT JOIN a as a on g.atc = replace(a.code, ' ', '') ");
        buf.append("LEFT JOIN vd as vd ON vd.vid = v.vid ");
        // The w join matches a warning whose id appears anywhere in the warns text, or every
        // warning when warns is null or empty, so one version can yield many rows.
        buf.append("LEFT JOIN w as w ON ((v.warns LIKE '%'||w.id||'%' or v.warns is null or v.warns LIKE '')) ");

        if (vid != null)
            buf.append(" WHERE v.vid=").append(vid);

        // Grouping by vid folds the rows multiplied by the w join back to one per version, and
        // GROUP_CONCAT joins the warning names.
        buf.append(" GROUP BY v.vid ")
                .append(" ORDER BY UPPER(v.name)");

        StringBuilder buf_gid = new StringBuilder();
        String query = buf.toString();

        Log.i("LOAD_DRUG_VERSION", query);

        try (Cursor cursor = execute(context, query)) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Indication indication = new Indication(cursor.getInt(19), cursor.getString(11), cursor.getString(12));
                buf_gid.append(cursor.getString(0)).append(",");
                // The version id comes from column 20 (v.vid); column 0 holds the group id.
                drugVersions.add(createDrugVersionFromVid(context, cursor, indication, cursor.getInt(20)));
                cursor.moveToNext();
            }
        }

        if (buf_gid.length() > 1)
            buf_gid.deleteCharAt(buf_gid.length() - 1);

        drugVersions = getFullPrices(context, drugVersions);

        return drugVersions;
    }

    /**
     * Reads the layout loadDrugVersion builds: group id at 0 and name at 1, with g.name at 2
     * skipped. Dose, box, kind, INN and company come from 3 to 7. Leaflet comes from 21 only when
     * the row has more than 21 columns, and is null otherwise.
     */
    @NonNull
    public final DrugVersion createDrugVersionFromVid(Context context, Cursor cursor, Indication indication, int vid) {
        DrugVersion drug = new DrugVersion(vid, cursor.getString(1));
        drug.gid = cursor.getInt(0);
        drug.dose = cursor.getString(3);
        drug.box = cursor.getString(4);
        drug.kind = cursor.getString(5);
        drug.inn = cursor.getString(6);
        drug.company = cursor.getString(7);
        drug.indication = indication;
        drug.leaflet = cursor.getColumnCount() > 21 ? cursor.getString(21) : null;
        return drug;
    }

    /**
     * The feeding query must place the indication id at 18, its description at 10 and its name at
     * 11.
     */
    @NonNull
    public final Indication createIndication(Cursor cursor) {
        int id = cursor.getInt(18);
        String descr = cursor.getString(10);
        String name = cursor.getString(11);
        return new Indication(id, descr, name);
    }
}
