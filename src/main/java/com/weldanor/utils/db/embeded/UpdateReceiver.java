/*
 * Broadcast receiver tied to one UpdateService that reacts to two action strings fixed at
 * construction. The "later" action calls UpdateActivity.hideNotyfication. The "now" action starts
 * UpdateActivity, but only when the receiving context maps to the same application as the service;
 * any other action is ignored.
 */
package com.weldanor.utils.db.embeded;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;

public class UpdateReceiver extends BroadcastReceiver {

	private final UpdateService updateService;
	private final String keyLaterWithAppName;
	private final String keyNowWithAppName;

	public UpdateReceiver(UpdateService updateService, String keyLaterWithAppName, String keyNowWithAppName) {
		this.updateService = updateService;
		this.keyLaterWithAppName = keyLaterWithAppName;
		this.keyNowWithAppName = keyNowWithAppName;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the stored key keeps a broadcast with a null action from throwing.
		if (keyLaterWithAppName.equals(intent.getAction())) {
			//notification . hide
			UpdateActivity.hideNotyfication(context);
		} else if (keyNowWithAppName.equals(intent.getAction())) {
			// updateService.app is assigned in UpdateService.onStartCommand, so it is null until
			// the service has been started.
			if (UpdateUtils.Application.fromContext(context) == updateService.app) {
				updateService.startActivity(UpdateActivity.getStartIntent(updateService, null));
			}
		}
	}
}
