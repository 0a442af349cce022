package pl.draralia.leaflets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.navigation.device.AbstractNavigation;
import com.weldanor.utils.user_interface.simple_adapters.IndicationAdapter;

import pl.draralia.leaflets.adapters.DrugVersionAdapter;
import pl.draralia.leaflets.db.DB;
import pl.draralia.leaflets.fragments.DrugListFragment;
import pl.draralia.leaflets.db.InternalDBHelper;
import pl.draralia.leaflets.new_api.MainActivity;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part Android plays for the app under Robolectric: starts the activities the app asks
 * for, stops the one below, destroys the ones that finish and resumes the one under them, while
 * the main looper and the app's background tasks run. It also starts the stub server and points
 * the app's addresses at it.
 */
public final class AppRunner {
    public final StubServer server;
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> otherApps = new ArrayList<>();

    public AppRunner() throws IOException {
        this(null);
    }

    public AppRunner(String extraSql) throws IOException {
        resetProcess();
        if (Boolean.getBoolean("app.log")) ShadowLog.stream = System.out;
        server = StubServer.start(0, new File("stubs/data"), extraSql);
        System.setProperty("weldanor.server", server.getBaseUrl());
    }

    /** A new process: the app's static state starts empty, as after a fresh start on a device. */
    public static void resetProcess() {
        DataBase.instance = null;
        DB.instance = null;
        com.weldanor.utils.db.embeded.DB.instance = null;
        com.weldanor.utils.db.embeded.DB.images.clear();
        InternalDBHelper.sInstance = null;
        UpdateService.askForUpdateTask = null;
        UpdateService.onUpdateListener = null;
        UpdateService.updateNotificationChannel = null;
        AbstractNavigation.device = null;
        Utils.updateService = null;
        Utils.showAtStart = true;
        DrugVersionAdapter.selectedInn = 0;
        IndicationAdapter.inflater = null;
    }

    /** Puts the server's database where the app keeps it, as a finished first download leaves it. */
    public void installDatabase() throws IOException {
        Context context = context();
        File file = new File(UpdateUtils.Application.fromContext(context).getDbFilePath(context).path);
        Files.write(file.toPath(), server.getDatabase());
    }

    /** Launches the app with the database in place and runs it to the first screen's content. */
    public Activity launchWithDatabase() throws IOException {
        installDatabase();
        launch();
        runUntil("the main screen", 30000, () -> current() instanceof MainActivity
                && ((MainActivity) current()).getSupportFragmentManager().findFragmentById(R.id.content) != null);
        return current();
    }

    /** Launches with the database in place and runs the app on to the drug list. */
    public DrugListFragment launchToList() throws IOException {
        launchWithDatabase();
        runUntil("the drug list", 30000, () -> content() instanceof DrugListFragment
                && ((DrugListFragment) content()).adapter != null);
        return (DrugListFragment) content();
    }

    /** The fragment in the content section of the current MainActivity, or null. */
    public Fragment content() {
        Activity top = current();
        return top instanceof MainActivity && !top.isFinishing()
                ? ((MainActivity) top).getSupportFragmentManager().findFragmentById(R.id.content) : null;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, through the launcher intent as the home screen sends it. */
    public Activity launch() {
        Context context = context();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    && top().get().getClass() == type && !top().get().isFinishing()) {
                top().newIntent(intent);
                return top().get();
            }
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = top();
                if (!below.get().isFinishing()) below.pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    /** One round: the looper runs, then started and finished activities are handled. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric hands out the newest start first; Android starts them in the order asked.
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        for (Intent next : started) {
            // An intent for another app (browser, store) leaves this app where it is.
            if (next.getComponent() == null) otherApps.add(next);
            else start(next);
        }
        if (!started.isEmpty()) return;
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : top();
        if (top != null && top.get().isFinishing()) {
            stack.remove(stack.size() - 1);
            top.pause().stop().destroy();
            if (!stack.isEmpty() && !top().get().isFinishing()) top().restart().resume();
        }
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) stack.remove(i).destroy();
        }
    }

    /** Runs rounds until the condition holds; fails after the given time. */
    public void runUntil(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what + "; activities: " + describe());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs rounds for a while, for work that has no visible end. */
    public void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public String describe() {
        StringBuilder text = new StringBuilder();
        for (ActivityController<? extends Activity> controller : stack) {
            text.append(controller.get().getClass().getSimpleName())
                    .append(controller.get().isFinishing() ? "(finishing) " : " ");
        }
        return text.toString();
    }

    public void stop() {
        server.stop();
        System.clearProperty("weldanor.server");
    }
}
