/*
 * Unpacks a bzip2-compressed stream into a temporary file while reporting percent progress, and
 * reads or flips the favourite and pinned flags of an item identified by gid through the
 * InternalDBHelper singleton. Both toggle methods read the current state first; a false toggle
 * only returns it, and a true toggle deletes or inserts a row and returns the new state.
 */
package pl.draralia.leaflets.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.weldanor.utils.AppUtils;
import com.weldanor.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import pl.draralia.leaflets.db.InternalDBHelper;
import pl.draralia.leaflets.fragments.InfoFragmentDraralia;

public class Util {
	
	/**
	 * Writes the decompressed bytes to lxdb_widget_temp, overwriting any earlier file. The
	 * listener must be an InfoFragmentDraralia.HttpWorkerExtracterProc or the cast throws
	 * ClassCastException.
	 */
	public static void extractBZIPFile(Context context, InputStream is,  OnProgressListener<Integer> onProgress) throws IOException {
		File downloadDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		File tempFile = new File(downloadDirectory,"lxdb_widget_temp");
		// Both streams are closed on every path, a failed read or write included.
		try (BZip2CompressorInputStream bzip2Unzipped = new BZip2CompressorInputStream(is);
			 FileOutputStream fileOut = new FileOutputStream(tempFile)) {
		
			byte[] buffer = new byte[4096];
			int read=0;
			double bytesUnziped = 0;
			// expected size of the unpacked database, used for the progress percentage
			double totalSize = 54874112;
			double actPercent=0;
			while ((read = bzip2Unzipped.read(buffer)) > 0) {
				bytesUnziped += read;
				actPercent = (bytesUnziped*100)/totalSize;
				((InfoFragmentDraralia.HttpWorkerExtracterProc) onProgress).setProgress((int)actPercent);
				fileOut.write(buffer,0,read);
			}
		}

	}

	public static boolean toggleBest(Context context, int gid, boolean toggle) {
		// Both branches and the return value rely on this state, read before any change.
		boolean isBest = InternalDBHelper.getInstance(context).checkIfIsFav(gid);
		if (toggle) {
			if (isBest) {
				InternalDBHelper helper = InternalDBHelper.getInstance(context);
				// Removal is skipped when the favs table does not exist, yet false is still
				// returned.
				if (helper.checkIfIsFav(gid) && AppUtils.isTableExists(helper.database, "favs")) {
					helper.database.delete("favs", String.format(Utils.PL, "%s = %d", "gid", gid), null);
				}
				return !isBest;
			}
			InternalDBHelper helper = InternalDBHelper.getInstance(context);
			long id;
			// A missing database or an already stored gid yields -1, so the method returns false
			// instead of inserting a duplicate row.
			if (helper.database == null || helper.checkIfIsFav(gid)) {
				id = -1;
			} else {
				ContentValues values = new ContentValues();
				values.put("gid", gid);
				Log.d("FAV_ADDED", String.valueOf(gid));
				id = helper.database.insert("favs", null, values);
			}
			return id != -1;
		}
		// With toggle false nothing is written and the stored state is returned.
		return isBest;
	}

	/**
	 * Same flow as toggleBest on the pinned table, with removal done by removePinned.
	 */
	public static boolean togglePinned(Context context, int gid, boolean toggle) {
		boolean isPinned = InternalDBHelper.getInstance(context).checkIfIsPinned(gid);
		if (toggle) {
			if (isPinned) {
				InternalDBHelper.getInstance(context).removePinned(gid);
				return !isPinned;
			}
			InternalDBHelper helper = InternalDBHelper.getInstance(context);
			long id;
			if (helper.database == null || helper.checkIfIsPinned(gid)) {
				id = -1;
			} else {
				ContentValues values = new ContentValues();
				values.put("gid", gid);
				id = helper.database.insert("pinned", null, values);
			}
			return id != -1;
		}
		return isPinned;
	}
	
}
