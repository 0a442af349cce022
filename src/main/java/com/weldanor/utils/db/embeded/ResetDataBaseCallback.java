package com.weldanor.utils.db.embeded;

import android.content.Context;

public final class ResetDataBaseCallback implements UpdateService.Callback {
	private final Context context;

	public ResetDataBaseCallback(final Context context) {
		this.context = context;
	}

	@Override
	public final void callback(final Object data) {
		// Drop the current instance and open the database again
		DataBase.getInstance(context);
		DataBase.instance = null;
		DataBase.getInstance(context);
	}
}
