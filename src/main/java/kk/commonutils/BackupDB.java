/*
 * Copies the app's SQLite database into a .DGL folder on each storage root that the video scanner
 * reports, using one shared instance per application context.
 */
package kk.commonutils;

import android.content.Context;

import java.io.File;

import kk.video.utils.GetImageFiles;

/**
 * Keeps a copy of the database in the .DGL folder of every storage root, next to the locked files.
 */
public class BackupDB {

    private static BackupDB instance;
    private final Context context;
    private final FileUtils fileUtils = new FileUtils();

    private BackupDB(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BackupDB getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BackupDB(context);
        }
        return instance;
    }

    public synchronized void backupData() {
        File db = context.getDatabasePath(DBCommunicator.DB_NAME);
        for (String root : GetImageFiles.getStorageDirectories()) {
            File folder = new File(root + "/.DGL");
            // mkdirs returns false for a folder that already exists, so isDirectory lets an
            // existing .DGL receive the copy too; roots where neither holds are skipped.
            if (folder.mkdirs() || folder.isDirectory()) {
                fileUtils.copyFile(db, new File(folder, DBCommunicator.DB_NAME));
            }
        }
    }
}
