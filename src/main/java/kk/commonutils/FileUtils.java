/*
 * File helpers: a move by rename or by copy then delete, a delete, and a stream copy that BackupDB
 * also uses for the database.
 */
package kk.commonutils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Renames the file, or copies and deletes it where a rename can't cross storage volumes. A file
     * already at the target is kept, and the move fails.
     */
    public boolean moveFile(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        // The exists check comes first, so neither the rename nor the copy can overwrite a file;
        // the source is deleted only after a full copy.
        return !target.exists() && (source.renameTo(target) || (copyFile(source, target) && source.delete()));
    }

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    boolean copyFile(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the 8 KB copy loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed however the copy ends, and close errors are swallowed.
            close(in);
            close(out);
        }
    }

    private void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
