package kk.commonutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Reads and writes the locked files table. Each row is one locked file, or with an empty filename
 * one folder; filepath holds the name of the locked folder the row belongs to.
 */
public class DBCommunicator {

    public static final String DB_NAME = "gallerylock.db";
    private static final int DB_VERSION = 1;

    public SQLiteOpenHelper dbhelper;

    public DBCommunicator(Context context) {
        dbhelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The screens read columns 0 to 3 by index, so the order is fixed.
                db.execSQL("create table lockedfiles (fileid text primary key, filepath text, "
                        + "filename text, thumbnailpath text, type text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void insertvalues(ContentValues values, String table) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.insert(table, null, values);
        db.close();
    }

    public void deleteTableRow(String table, String fileid) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.delete(table, "fileid=?", new String[]{fileid});
        db.close();
    }

    public void deleteTableFolder(String table, String folderName) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.delete(table, "filepath=?", new String[]{folderName});
        db.close();
    }

    /** Deletes the row with an empty filename that marks a folder of the given type. */
    public void deleteFolderRow(String table, String folderName, String type) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.delete(table, "filepath=? and filename='' and type=?", new String[]{folderName, type});
        db.close();
    }

    public void updateFolderValues(String folderName, String fileid, String table) {
        ContentValues values = new ContentValues();
        values.put("filepath", folderName);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.update(table, values, "fileid=?", new String[]{fileid});
        db.close();
    }

    public void updateRenameFolder(String newName, String oldName, String table) {
        ContentValues values = new ContentValues();
        values.put("filepath", newName);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.update(table, values, "filepath=?", new String[]{oldName});
        db.close();
    }
}
