/*
 * Launches the app cold through AppRunner and follows it from the splash activity to
 * MainActivity's drug list, checking that the list was filled from a database downloaded from the
 * stub server.
 */
package pl.draralia.leaflets;

import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.draralia.leaflets.new_api.MainActivity;
import pl.draralia.leaflets.new_api.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppRunner app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    /** Job 1 and 2: the splash opens MainActivity, which downloads the first database and lists it. */
    @Test
    public void splashOpensMainActivityThatDownloadsTheFirstDatabase() throws Exception {
        app = new AppRunner();
        assertTrue(app.launch() instanceof SplashActivity);
        // The condition holds only once MainActivity shows the group list with an adapter that has
        // rows.
        app.runUntil("the drug list", 60000, () -> {
            ListView list = app.current() instanceof MainActivity ? app.current().findViewById(R.id.listViewGroups) : null;
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView list = app.current().findViewById(R.id.listViewGroups);
        // The stub database gives eight rows in the list.
        assertEquals(8, list.getAdapter().getCount());
        // A database.php request in the server's log shows that the list came from a download.
        assertTrue(app.server.requests.stream().anyMatch(r -> r.contains("/mobile/database.php")));
    }
}
