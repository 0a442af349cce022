/*
 * Runnable that reopens the shared database for every application except WEZ_DAWKE. It fetches the
 * current instance, clears the static DataBase.instance field and then calls getInstance again.
 */
package com.weldanor.utils.user_interface;

import android.content.Context;

import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.embeded.DataBase;

import java.util.Objects;

public final class NavigateActivityResetDatabaseRunnable implements Runnable {
    private final NavigateActivity activity;

    public NavigateActivityResetDatabaseRunnable(NavigateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (UpdateUtils.Application.fromContext(activity.getApplicationContext()) != UpdateUtils.Application.WEZ_DAWKE) {
            Context ctx = activity.getApplicationContext();
            // drop the current instance so that the next call reopens the database
            Objects.requireNonNull(DataBase.getInstance(ctx));
            DataBase.instance = null;
            // The returned instance is discarded, because the call is made only to open the
            // database again.
            DataBase.getInstance(ctx);
        }
    }
}
