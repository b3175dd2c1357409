/*
 * Static helpers for the screens: the stored purchase state, a device class from the screen
 * configuration, and readable file sizes and video durations.
 */
package kk.commonutils;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.text.DecimalFormat;

public class Common {

    /**
     * Preference in the app's "kk" preferences that holds the in-app purchase state.
     */
    private static final String IN_APP_DATA = "inAppData";

    public static String readInAppData(Context context) {
        // Mode 0 is private; an unset value comes back as an empty string, which never equals
        // "Success", so the screens keep their ads.
        return context.getSharedPreferences("kk", 0).getString(IN_APP_DATA, "");
    }

    /**
     * 1 phone, 2 tablet, 3 TV.
     */
    public static int getDeviceModel(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // A TV answers 3 whatever its screen size; otherwise large and extra-large screens count
        // as tablets.
        if ((configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            return 3;
        }
        int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 2 : 1;
    }

    /**
     * Example: 1536 gives "1.5 KB".
     */
    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The group is the whole power of 1024 below the size, capped at TB: 5000000 gives 2.22,
        // so group 2 and 4.768 printed as "4.8 MB".
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * "mm:ss", or "h:mm:ss" from an hour on; empty when the duration can't be read.
     */
    public static String getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Milliseconds truncate to whole seconds, and a missing duration makes parseLong
            // throw, which lands in the empty result. 3725000 gives "1:02:05" and 125000 gives
            // "02:05".
            long seconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            if (seconds >= 3600) {
                return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            }
            return String.format("%02d:%02d", seconds / 60, seconds % 60);
        } catch (Exception e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }
}
