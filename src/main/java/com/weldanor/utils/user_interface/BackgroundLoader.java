package com.weldanor.utils.user_interface;

import android.os.AsyncTask;

/**
 * Runs a task's work off the UI thread, then runs the given runnable on the UI thread.
 */
public class BackgroundLoader extends AsyncTask<Void, Void, Void> {

    /**
     * Work done in the background; nothing by default.
     */
    public interface BackgroungTask {
        default void doInBackground() {
        }
    }

    public final BackgroungTask task;
    public final Runnable onFinished;

    public BackgroundLoader(BackgroungTask task, Runnable onFinished) {
        this.task = task;
        this.onFinished = onFinished;
    }

    @Override
    public Void doInBackground(Void... params) {
        task.doInBackground();
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        onFinished.run();
    }
}
