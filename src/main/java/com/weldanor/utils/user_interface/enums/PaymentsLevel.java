/*
 * Payment levels, each with a label, a colour resource and a description, where OTHER catches any
 * label not listed. Descriptions come from a string resource when the constant has one. Otherwise
 * they are read from the xs table of the shared database and cached on the constant.
 */
package com.weldanor.utils.user_interface.enums;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.weldanor.utils.db.embeded.DataBase;

import pl.draralia.leaflets.R;

public enum PaymentsLevel {
     PERCENT_100("100%", R.color.a_100_color, R.string.full_payment)
    ,PERCENT_50("50%", R.color.a_50_color)
    ,PERCENT_30("30%", R.color.a_30_color)
    ,B_LEVEL("B", R.color.a_B_color)
    ,S_LEVEL("S", R.color.a_S_color)
    ,C_LEVEL("C", R.color.a_C_color)
    ,R_LEVEL("R", R.color.a_R_color)
    ,CHB_LEVEL("CHB", R.color.a_chb_color, R.string.hurt_payment)
    ,OTHER("", R.color.blue_content)
    ;

    /**
     * Labels must match exactly. An unmatched name renames the single OTHER constant, so every
     * holder of OTHER sees the most recent unmatched name.
     */
    public static PaymentsLevel getPaymentLevelByName(String name) {
        for(PaymentsLevel l : PaymentsLevel.values() ) {
            if (l.getName().equals(name)) {
                return l;
            }
        }
        OTHER.setName(name);
        // The cached text belonged to the previous unknown name.
        OTHER.descr = null;
        return OTHER;
    }

    private String name;
    private String descr;
    private int colorId;
    private int descrId;

    PaymentsLevel(String name, int colorId) {
        this.name = name;
        this.colorId = colorId;
        this.descrId = -1;
    }

    PaymentsLevel(String name, int colorId, int descrId) {
        this.name = name;
        this.descrId = descrId;
        this.colorId = colorId;
    }


    public int getColorId() {
        return colorId;
    }



    public String getDescr(Context ctx) {

        // Only PERCENT_100 and CHB_LEVEL have a string resource; -1 marks all the others.
        if(descrId != -1) {
            return ctx.getString(descrId);
        } else if(descr != null) {
            return descr;
        }
        DataBase instance = DataBase.getInstance(null);
        String query = "SELECT xs.descr FROM xs where name like ?";
        Log.d("PRICE_FOR_LABEL", query);
        String label = "";
        SQLiteDatabase db = instance.db;
        if (db != null && db.isOpen()) {
            // The name is matched with LIKE, so % and _ in it act as wildcards. Only the first
            // row's descr is used.
            try (Cursor cursor = instance.db.rawQuery(query, new String[]{String.valueOf(this.name)})) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    label = cursor.getString(0);
                }
            }
        }
        // When no row is found or the database is closed, label stays empty and the cached text is
        // just ":".
        this.descr = String.format("%s:", label);
        return descr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
