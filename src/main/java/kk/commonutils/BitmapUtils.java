package kk.commonutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import dn3.gallerylocker.R;

/**
 * Shows a frame of a video in an ImageView, decoded off the main thread.
 */
public class BitmapUtils {

    public BitmapUtils(Context context) {
    }

    public void loadBitmap(final Activity activity, final String path, final ImageView imageView) {
        // The tag marks which video a recycled view waits for, so a late frame of another video
        // is not shown in it.
        imageView.setTag(path);
        imageView.setImageResource(R.drawable.placeholder_video);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return getVideoFrame(path);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && !activity.isFinishing() && path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    /**
     * A frame of the video at path, or null when none can be had.
     */
    public static Bitmap getVideoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
