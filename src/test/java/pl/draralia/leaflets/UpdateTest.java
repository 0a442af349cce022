/*
 * Tests database updates against the stub server, whose database each test can rebuild with extra
 * SQL. It covers the update started by hand from the info screen, the periodic check that
 * MainActivity's alarm starts in UpdateService, and DataBase's own updateExists and upgradeFile.
 * The hand-started update runs through UpdateActivity and back to MainActivity. The periodic check
 * either posts a notification with Later and Now actions or, for a changed refund date, opens
 * CriticalUpdateActivity. Results are read from the installed database's version and refund date,
 * the list rows, the notification and the server's request log.
 */
package pl.draralia.leaflets;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.sun.net.httpserver.HttpServer;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.db.embeded.DbFileOperations;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.updateDbWithReminders.CriticalUpdateActivity;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.draralia.leaflets.entity.DrugGroup;
import pl.draralia.leaflets.fragments.DrugListFragment;
import pl.draralia.leaflets.fragments.InfoFragmentDraralia;
import pl.draralia.leaflets.new_api.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: the update on demand (Info → Update) and the periodic check by UpdateService. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /** A database one day newer than baza.sql's, holding a ninth drug. */
    private static final String NEWER = "UPDATE cfg SET val = '1765238400' WHERE key = 'data_version';"
            + "INSERT INTO g VALUES (9, 'Zyrtelab', 'Cetirizinum', 'R06AE07', 'Lab Farma', '1', '', 'OTC', 'B');"
            + "INSERT INTO g_search VALUES (9, 9);"
            + "INSERT INTO v VALUES (901, 9, 'Zyrtelab', '10 mg', '20 tabl.', 'tabletki', 'Lab Farma', '8,00 zł', 1, NULL, 2, '', NULL);";
    /**
     * Changes only list_date, which getRefundDate reads back; this alone makes updateExists return
     * CRITICAL.
     */
    private static final String NEW_REFUND_DATE = "UPDATE cfg SET val = '2026-01-01' WHERE key = 'list_date';";

    private AppRunner app;
    /**
     * A plain loopback HTTP server, used only by the zip test and stopped with no delay in
     * tearDown.
     */
    private HttpServer other;

    @After
    public void tearDown() {
        if (other != null) other.stop(0);
        if (app != null) app.stop();
    }

    /** Job 3: Info → Update with the server's database already in place gives databaseActual. */
    @Test
    public void infoUpdateWhenUpToDateSaysDatabaseActual() throws Exception {
        app = new AppRunner();
        launchToList();
        clickInfoUpdate();
        assertEquals(app.current().getString(R.string.databaseActual), ShadowToast.getTextOfLatestToast());
        // No database.php request was made, so with matching versions nothing was downloaded.
        assertFalse(app.server.requests.stream().anyMatch(r -> r.contains("/mobile/database.php")));
    }

    /** Job 3: a newer server database is downloaded through Info → Update; the list shows it. */
    @Test
    public void infoUpdateDownloadsNewerDatabaseAndListShowsIt() throws Exception {
        app = new AppRunner();
        launchToList();
        // Rebuilt after launch, so the installed database is the older one when Update is pressed.
        app.server.rebuild(NEWER);
        clickInfoUpdate();
        // The installed version now equals the data_version that NEWER sets.
        assertEquals(1765238400, DataBase.getInstance(AppRunner.context()).getVersion(AppRunner.context()));
        // Goes back to search, so the list shown comes from the new database.
        app.current().findViewById(R.id.bSearch).performClick();
        app.runUntil("the drug list", 10000, () -> ((MainActivity) app.current()).getActiveFragment() instanceof DrugListFragment);
        ListView list = app.current().findViewById(R.id.listViewGroups);
        boolean shown = false;
        // The new group may sit at any row, so every adapter item is checked by name and the
        // results are ORed together.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown |= "Zyrtelab".equals(((DrugGroup) list.getAdapter().getItem(i)).name);
        }
        assertTrue(shown);
    }

    /** Error path of job 3: with the server down the update fails, is reported, and the database stays. */
    @Test
    public void infoUpdateWithServerDownKeepsDatabaseAndReportsFailure() throws Exception {
        app = new AppRunner();
        launchToList();
        // Stopping the stub server makes the update's request fail.
        app.server.stop();
        clickInfoUpdate();
        Context context = AppRunner.context();
        // The installed version still equals the version the server held before it stopped.
        assertEquals(Integer.parseInt(app.server.getDataVersion()), DataBase.getInstance(context).getVersion(context));
        // The failure is reported as notification 1234 with resultDataExecuteFailed as its text.
        Notification notification = notification();
        assertNotNull(notification);
        assertEquals(context.getString(R.string.resultDataExecuteFailed),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Job 4: the alarm (every 600000 ms) starts UpdateService; for a newer database it posts the
     * notification with Later and Now; Later only hides it, Now opens UpdateActivity, which updates.
     */
    @Test
    public void serviceNotifiesNewerDatabaseAndNowOpensUpdate() throws Exception {
        app = new AppRunner();
        launchToList();
        app.server.rebuild(NEWER);
        startUpdateServiceByAlarm();
        app.runUntil("the update notification", 20000, () -> notification() != null);
        Notification notification = notification();
        Context context = AppRunner.context();
        // Exactly two actions: Later comes first and Now second.
        assertEquals(2, notification.actions.length);
        assertEquals(context.getString(R.string.updateLater), notification.actions[0].title.toString());
        assertEquals(context.getString(R.string.updateNow), notification.actions[1].title.toString());

        // Sending Later cancels the notification and opens nothing, so only MainActivity stays on
        // the stack.
        notification.actions[0].actionIntent.send();
        app.runFor(300);
        assertNull(notification());
        assertTrue(app.current() instanceof MainActivity);
        assertEquals(1, app.stack.size());

        // The Notification object kept from before still holds its actions after the cancel, so
        // its Now intent can be sent.
        notification.actions[1].actionIntent.send();
        app.runUntil("UpdateActivity", 10000, () -> app.current() instanceof UpdateActivity);
        app.runUntil("the update to end", 30000, () -> app.current() instanceof MainActivity);
        assertEquals(1765238400, DataBase.getInstance(context).getVersion(context));
    }

    /** Job 4: a differing refund date is critical; the service opens CriticalUpdateActivity, whose yes updates. */
    @Test
    public void serviceOpensCriticalUpdateForNewRefundDate() throws Exception {
        app = new AppRunner();
        launchToList();
        app.server.rebuild(NEW_REFUND_DATE);
        startUpdateServiceByAlarm();
        app.runUntil("CriticalUpdateActivity", 20000, () -> app.current() instanceof CriticalUpdateActivity);
        // The confirmation dialog is a DialogFragment added under the activity's class name as its
        // tag.
        DialogFragment dialog = (DialogFragment) ((CriticalUpdateActivity) app.current()).getSupportFragmentManager()
                .findFragmentByTag(CriticalUpdateActivity.class.getName());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.runUntil("UpdateActivity", 10000, () -> app.current() instanceof UpdateActivity);
        app.runUntil("the update to end", 30000, () -> app.current() instanceof MainActivity);
        Context context = AppRunner.context();
        // Yes leads into the ordinary UpdateActivity flow, which installs the server's new
        // list_date.
        assertEquals("2026-01-01", DataBase.getInstance(context).getRefundDate(context));
    }

    /** The rule both jobs rest on: the version number and the refund date decide the state; a failed check is an error. */
    @Test
    public void updateExistsComparesVersionAndRefundDate() throws Exception {
        app = new AppRunner();
        app.installDatabase();
        Context context = AppRunner.context();
        DataBase dataBase = DataBase.getInstance(context);
        // The check entry is built once from the installed version and reused, so each assertion
        // below differs only in what the server answers.
        DbFileOperations.RequestEntry check = dataBase.app.getUpdateServerData(dataBase.getVersion(context)).check;
        assertEquals(DbFileOperations.UpgradeState.UP_TO_DATE, dataBase.updateExists(context, check));
        app.server.rebuild(NEWER);
        assertEquals(DbFileOperations.UpgradeState.TO_UPDATE, dataBase.updateExists(context, check));
        app.server.rebuild(NEW_REFUND_DATE);
        // A changed list_date gives CRITICAL rather than TO_UPDATE.
        assertEquals(DbFileOperations.UpgradeState.CRITICAL, dataBase.updateExists(context, check));
        app.server.rebuild("UPDATE cfg SET val = '1765000000' WHERE key = 'data_version';");
        // This data_version is smaller than NEWER's, and the expected answer is UP_TO_DATE, not
        // TO_UPDATE.
        assertEquals(DbFileOperations.UpgradeState.UP_TO_DATE, dataBase.updateExists(context, check));
        app.server.stop();
        // With no server to answer, the check returns ERROR instead of throwing.
        assertEquals(DbFileOperations.UpgradeState.ERROR, dataBase.updateExists(context, check));
    }

    /** Job 4 goes on when MainActivity is recreated (a rotation): the alarm stays and the new activity listens. */
    @Test
    public void recreatedMainActivityKeepsThePeriodicCheck() throws Exception {
        app = new AppRunner();
        launchToList();
        Activity old = app.current();
        // Recreating stands in for a rotation: a new MainActivity instance replaces the old one.
        app.top().recreate();
        app.runFor(300);
        assertNotSame(old, app.current());
        // UpdateService's static listener must point at the new activity, not at the destroyed
        // one.
        assertSame(app.current(), UpdateService.onUpdateListener);
        app.server.rebuild(NEWER);
        startUpdateServiceByAlarm();
        // The alarm scheduled before the recreate is still there, and firing it still produces the
        // notification.
        app.runUntil("the update notification", 20000, () -> notification() != null);
    }

    /** upgradeFile puts in place the zip entry whose name starts with weldanor_, not the one before it. */
    @Test
    public void upgradeFileTakesTheWeldanorEntry() throws Exception {
        app = new AppRunner();
        app.installDatabase();
        app.server.rebuild(NEWER);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The non-database entry comes first, so installing the first entry would install the
            // wrong bytes.
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("not a database".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("weldanor_baza.db"));
            // The second entry holds the bytes of the server's database as rebuilt with NEWER.
            zip.write(app.server.getDatabase());
        }
        // Bound to the loopback address on port 0, so the system picks a free port; the URL below
        // reads it back.
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same zip, with its exact byte count sent as the response length.
        other.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes.toByteArray());
            }
        });
        other.start();
        Context context = AppRunner.context();
        DataBase.getInstance(context).upgradeFile(context,
                "http://127.0.0.1:" + other.getAddress().getPort() + "/mobile/database.php?format=zip&db=0", null);
        // The version read afterwards is NEWER's, so upgradeFile installed the weldanor_ entry.
        assertEquals(1765238400, DataBase.getInstance(context).getVersion(context));
    }

    /** Launches with the server's database and runs until the drug list shows (past the start screen). */
    private void launchToList() throws Exception {
        app.launchWithDatabase();
        // Both the activity and its active fragment are checked, so the wait goes on past the
        // start screen until the list itself is active.
        app.runUntil("the drug list", 20000, () -> app.current() instanceof MainActivity
                && ((MainActivity) app.current()).getActiveFragment() instanceof DrugListFragment);
    }

    /** Info (navigation bar) → Update, run until UpdateActivity has come and gone. */
    private void clickInfoUpdate() {
        app.current().findViewById(R.id.bInfo).performClick();
        app.runUntil("the info screen", 10000, () -> ((MainActivity) app.current()).getActiveFragment() instanceof InfoFragmentDraralia);
        app.current().findViewById(R.id.bUpdate).performClick();
        app.runUntil("UpdateActivity", 10000, () -> app.current() instanceof UpdateActivity);
        // UpdateActivity is awaited first and MainActivity after it, so the helper returns only
        // after the update has both started and ended.
        app.runUntil("the update to end", 30000, () -> app.current() instanceof MainActivity);
    }

    /** Checks the alarm MainActivity scheduled, fires it, and starts the service it asks for. */
    private void startUpdateServiceByAlarm() {
        Context context = AppRunner.context();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // MainActivity must have scheduled the alarm, and it must repeat every 600000 ms.
        assertNotNull(alarm);
        assertEquals(600000L, alarm.getIntervalMs());
        // Firing sends the alarm's intent; Robolectric records the service start but does not run
        // the service.
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        // So the test builds UpdateService from the recorded intent and runs create, then
        // startCommand with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) AppRunner.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification with this id was posted, or after it was cancelled.
        return shadowOf(manager).getNotification(1234);
    }
}
