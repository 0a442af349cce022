/*
 * Drives the missing-drug form under Robolectric through an AppRunner backed by the stub server.
 * openForm reaches the form from the drug list's options menu. send fills the name and e-mail
 * fields, presses the send button and returns the toast that the click raised. The tests then
 * check the posted JSON body, the sent dialog, the return to the list and the error toast. Two
 * tests hold the request back by swapping the AsyncTask executor, so the activity can be stopped
 * or finished before the answer comes.
 */
package pl.draralia.leaflets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;


import com.weldanor.libsendnoitem.SendNoItemFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pl.draralia.leaflets.fragments.DrugListFragment;
import pl.draralia.leaflets.new_api.MainActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the missing-drug form opened from the drug list's menu. */
@RunWith(RobolectricTestRunner.class)
public class NoItemFormTest {
    private AppRunner app;
    /**
     * A second stub server, started only by the server-error test and stopped in tearDown.
     */
    private StubServer failing;

    @After
    public void tearDown() {
        // Restores the default AsyncTask executor even when a held-answer test failed before
        // sendAndHoldTheAnswer reset it, so the next test's tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        if (failing != null) failing.stop();
        if (app != null) app.stop();
    }

    /** Launches with the database and opens the form through the list's "no drug" menu item. */
    private void openForm() throws Exception {
        app = new AppRunner();
        app.launchToList();
        // performIdentifierAction returns true only when the menu item was handled, so this fails
        // if the list's menu lacks the item.
        assertTrue(shadowOf(app.current()).getOptionsMenu().performIdentifierAction(R.id.noDrugButt, 0));
        // Waits for the form's view as well as the fragment, because send finds the fields through
        // the activity.
        app.runUntil("the form", 30000, () -> app.content() instanceof SendNoItemFragment && app.content().getView() != null);
    }

    private String send(String name, String email) {
        ((EditText) app.current().findViewById(R.id.newDrugName)).setText(name);
        ((EditText) app.current().findViewById(R.id.newDrugEmail)).setText(email);
        // Cleared before the click, so a null result means this click raised no toast rather than
        // returning an older one.
        ShadowToast.reset();
        app.current().findViewById(R.id.newDrugButton).performClick();
        // One step lets the click's own work run. A validation toast is read right away, while a
        // valid form's network answer has to be awaited with runUntil.
        app.step();
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return app.current().getString(id);
    }

    @Test
    public void formChecksItsFieldsPostsTheRequestAndReturnsToTheList() throws Exception {
        openForm();
        // An empty name is refused, and so is an address with no dot after the @; neither one
        // reaches the server.
        assertEquals(text(R.string.writeNoDrugName), send("", "jan@example.com"));
        assertEquals(text(R.string.validEmail), send("Lek X", "jan@example"));
        assertTrue(app.server.postedBodies.isEmpty());

        // No toast means both fields passed and the request went out.
        assertEquals(null, send("Lek X", "jan.kowalski@example.com"));
        app.runUntil("the sent dialog", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The body holds a fixed request_type and system_kind beside the typed name and e-mail.
        JSONObject body = new JSONObject(app.server.postedBodies.get(0));
        assertEquals("drug", body.getString("request_type"));
        assertEquals("Lek X", body.getString("request"));
        assertEquals("jan.kowalski@example.com", body.getString("email"));
        assertEquals("Android", body.getString("system_kind"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.dataWasSended), shadowOf(dialog).getMessage().toString());
        // Confirming the sent dialog is what takes the user back to the drug list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.runUntil("the drug list again", 30000, () -> app.content() instanceof DrugListFragment);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void serverErrorGivesTheErrorToastAndKeepsTheForm() throws Exception {
        openForm();
        // The second server gets a fresh temp directory holding only a copy of baza.sql and starts
        // on port 0. The weldanor.server property then points the app's send at it.
        File data = Files.createTempDirectory("no-answer").toFile();
        Files.copy(new File("stubs/data/baza.sql").toPath(), new File(data, "baza.sql").toPath());
        failing = StubServer.start(0, data);
        System.setProperty("weldanor.server", failing.getBaseUrl());
        // The toast is awaited rather than read here, because the error comes with the server's
        // answer.
        send("Lek X", "");
        String error = text(R.string.unexpectedError);
        app.runUntil("the error toast", 30000, () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // The request did reach the second server, once; the form stays in place and no sent
        // dialog is shown.
        assertEquals(1, failing.postedBodies.size());
        assertTrue(app.content() instanceof SendNoItemFragment);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    /** The e-mail is optional: without it the request goes out with no email field; bad ones stop it. */
    @Test
    public void emailIsOptionalButMustBeAnAddress() throws Exception {
        openForm();
        // Each address lacks a part, holds a space or doubles the @. The address is passed as the
        // assertion message, so a failure names it.
        for (String bad : new String[]{"jan", "jan@", "@example.com", "jan kowalski@example.com", "jan@@example.com"}) {
            assertEquals(bad, text(R.string.validEmail), send("Lek Y", bad));
        }
        assertTrue(app.server.postedBodies.isEmpty());
        // An empty e-mail passes, and the JSON then has no email key at all rather than an empty
        // one.
        send("Lek Y", "");
        app.runUntil("the post", 30000, () -> !app.server.postedBodies.isEmpty());
        assertFalse(new JSONObject(app.server.postedBodies.get(0)).has("email"));
    }

    /** The user goes home while the form sends: the answer waits until the app is back, then shows. */
    @Test
    public void answerWhileTheAppIsAwayShowsWhenItIsBack() throws Exception {
        openForm();
        Runnable answer = sendAndHoldTheAnswer();
        // Stopping the activity before the held task runs makes the answer arrive while the app is
        // in the background.
        app.top().pause().stop();
        answer.run();
        // Idling the main looper delivers the task's result; no dialog may appear while the
        // activity is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Restart and resume bring the activity back; the kept answer then shows its dialog and
        // leads on to the list.
        app.top().restart().resume();
        app.runUntil("the sent dialog and the list", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.content() instanceof DrugListFragment);
    }

    /** The user leaves the app before the answer: it is dropped, with no dialog and no crash. */
    @Test
    public void answerAfterTheUserLeftIsDropped() throws Exception {
        openForm();
        Runnable answer = sendAndHoldTheAnswer();
        // Finishing and stepping once tear down the form before the held request runs.
        app.current().finish();
        app.step();
        answer.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The request still goes out exactly once, but its answer finds no screen and shows
        // nothing.
        assertEquals(1, app.server.postedBodies.size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Sends a good form with its request held back, so the user can leave before the answer. */
    private Runnable sendAndHoldTheAnswer() {
        // Every task the app hands to AsyncTask while the executor is replaced lands in this list
        // instead of running.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        send("Lek X", "");
        // Restored right after the click, so only the send's task is held and later AsyncTasks run
        // as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The send's task. If the form refused the input, nothing is held and this throws
        // IndexOutOfBoundsException. Running the task sends the request and posts its result to
        // the main looper.
        return held.get(0);
    }
}
