package pl.draralia.leaflets.utils;

import android.content.Context;

public class DescrUtil {

	public Context context;
	
	/**
	 * Stores the passed context in the public field as given.
	 */
	public DescrUtil(Context context) {
			this.context = context;
	}
}
