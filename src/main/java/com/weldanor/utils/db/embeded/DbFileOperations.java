package com.weldanor.utils.db.embeded;

import android.content.Context;

import com.weldanor.utils.db.UpdateUtils;

/**
 * Types shared by the database update: the result of an update check, the server requests, and
 * the paths of the database file and of the downloaded temporary file.
 */
public final class DbFileOperations {

    private DbFileOperations() {
    }

    /**
     * Result of comparing the device database with the server.
     */
    public enum UpgradeState {
        UP_TO_DATE,
        TO_UPDATE,
        ERROR,
        CRITICAL
    }

    /**
     * One server request. The stored address is a production default; getUrl passes it through
     * UpdateUtils.resolveAddress, so the weldanor.server setting can point it elsewhere.
     */
    public static class RequestEntry {
        public final String url;

        public RequestEntry(String url) {
            this.url = url;
        }

        public String getUrl(Context context) {
            return UpdateUtils.resolveAddress(url);
        }
    }

    /**
     * The update check (version line "N#yyyy-MM-dd") and the download of the zipped database.
     */
    public static class UpdateData {
        public final RequestEntry check;
        public final RequestEntry update;

        public UpdateData(RequestEntry check, RequestEntry update) {
            this.check = check;
            this.update = update;
        }
    }

    /**
     * The downloaded file: its folder and its name in that folder.
     */
    public static class TmpFileData {
        public final String dirPath;
        public final String fileName;

        public TmpFileData(String dirPath, String fileName) {
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public String getFilePath() {
            return (dirPath + "/" + fileName).replace("//", "/");
        }
    }

    /**
     * The database file: its full path and its file name.
     */
    public static class DbPath {
        public final String path;
        public final String filename;

        public DbPath(String path, String filename) {
            this.path = path;
            this.filename = filename;
        }
    }
}
