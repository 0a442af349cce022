/*
 * Runnable that, when run, shows a short toast with the netConnectTimeout string through the
 * stored context; Toast needs a thread with a Looper, so run it on one.
 */
package com.weldanor.utils.db.embeded;

import android.content.Context;
import android.widget.Toast;

import pl.draralia.leaflets.R;

public final class NetConnectTimeoutToast implements Runnable {
	private final Context context;

	public NetConnectTimeoutToast(final Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		Toast.makeText(context, context.getString(R.string.netConnectTimeout), Toast.LENGTH_SHORT).show();
	}
}
