package pl.draralia.leaflets.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.embeded.DataBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DescrUtil {

	public Context context;
	
	/**
	 * Stores the passed context in the public field as given.
	 */
	public DescrUtil(Context context) {
			this.context = context;
	}

	/**
	 * Runs after the descriptions file has been downloaded and unpacked by Util.extractBZIPFile. On
	 * success the unpacked file (the database with descriptions) takes the place of the database
	 * file and the database is opened again, as DataBase.upgradeFile does after an update.
	 */
	public void onPostExecute(Boolean result) {
		if (!Boolean.TRUE.equals(result)) {
			return;
		}
		final File tempFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "lxdb_widget_temp");
		final String outPath = UpdateUtils.Application.fromContext(context).getDbFilePath(context).path;
		final File outFile = new File(outPath);
		if (outFile.exists()) {
			outFile.delete();
		}
		if (outFile.getParentFile() != null && !outFile.getParentFile().exists()) {
			outFile.getParentFile().mkdirs();
		}
		try (InputStream in = new FileInputStream(tempFile); OutputStream out = new FileOutputStream(outFile)) {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			Log.e(DescrUtil.class.getName(), "Descriptions database copy error", e);
			SentryUtils.logSentryDefaultError(context, e, "Błąd bazy danych", "Błąd podmiany bazy z opisami", null);
			return;
		}
		tempFile.delete();

		// drop the current instance so that the new file is opened
		synchronized (DataBase.class) {
			DataBase.instance = null;
			DataBase.getInstance(context);
		}
	}
}
