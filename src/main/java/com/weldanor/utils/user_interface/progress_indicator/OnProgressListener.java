package com.weldanor.utils.user_interface.progress_indicator;

/**
 * Told by a fragment's background task when its work starts and ends, so the progress indicator
 * can be shown and hidden around it.
 */
public interface OnProgressListener {

    void onStartAction();

    void onFinishAction();
}
