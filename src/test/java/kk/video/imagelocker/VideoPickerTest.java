/*
 * Builds phone storage under ROOT, registers a duration and a frame for clip.mp4 with the
 * Robolectric retriever shadow, and locks an empty Clips folder. The test then goes from the start
 * screen to Clips, then the picker, then the Movies videos. It locks clip.mp4 and checks the new
 * row, the removed original, the thumbnail file, the media-store delete and the result code handed
 * back. Finally it steps back to the folder to see the locked video listed.
 */
package kk.video.imagelocker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import dn3.gallerylocker.R;
import kk.gallerylock.AppTestBase;
import kk.gallerylock.GalleryMainActivity;
import kk.video.datasources.ImageListBean;

/** Adding phone videos to a locked folder: the picker's folders, a folder's videos, and Lock. */
public class VideoPickerTest extends AppTestBase {

    @Test
    public void pickedVideosAreLockedWithThumbnailsAndShownOnReturn() throws Exception {
        // 1536 characters make the "1.5 KB" size checked below (1536 / 1024 = 1.5).
        String clip = write(new File(ROOT, "Movies/clip.mp4"), new String(new char[1536])).getPath();
        // The photo in DCIM and the file in the dot folder below must not be counted, while this
        // upper-case extension must be.
        write(new File(ROOT, "Movies/long.MKV"), "2");
        write(new File(ROOT, "DCIM/photo.jpg"), "3");
        write(new File(ROOT, ".hidden/h.mp4"), "4");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
        ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888));
        lock("video", "Clips", "");

        ActivityController<GalleryMainActivity> main = startMain();
        tap((GridView) tab(main, 1).findViewById(R.id.imageGrid), 0);
        ActivityController<ImageChildListHiddenActivity> folder = open(main, ImageChildListHiddenActivity.class);
        folder.get().findViewById(R.id.fab_addnew).performClick();
        ActivityController<ImageListActivity> picker = open(folder, ImageListActivity.class);
        // The picker shows Movies alone, with two videos: DCIM holds only a jpg, and .hidden is
        // skipped.
        assertEquals(asList("Movies (2)"), labels(picker.get().findViewById(android.R.id.content)));

        tap((GridView) picker.get().findViewById(R.id.imageGrid), 0);
        ActivityController<ImageChildListActivity> videos = open(picker, ImageChildListActivity.class);
        GridView grid = (GridView) videos.get().findViewById(R.id.imageGrid);
        // The test doesn't fix the order of the two files, so it finds clip.mp4's position through
        // the adapter item.
        int position = ((ImageListBean) grid.getAdapter().getItem(0)).getFilename().equals("clip.mp4") ? 0 : 1;
        // The 75000 ms registered above is 75 s, shown as 01:15.
        assertEquals("01:15", ((TextView) cell(grid, position).findViewById(R.id.txtDuration)).getText());
        assertEquals("1.5 KB", ((TextView) cell(grid, position).findViewById(R.id.txtSize)).getText());
        tap(grid, position);
        videos.get().findViewById(R.id.lockBut).performClick();
        confirmThenLeaveAndReturn(videos);
        // The progress stays up, so the selection can't change while the task runs.
        assertTrue(dialog().isShowing());
        // settle lets the lock task run to its end before the checks.
        settle();

        assertEquals(asList("video Clips/", "video Clips/clip.mp4"), rows());
        assertFalse(new File(clip).exists());
        // The thumbnail is named by the source path without its extension and with every slash
        // removed, so ROOT/Movies/clip becomes ROOT's path joined with "Moviesclip".
        assertTrue(new File(ROOT, ".DGL/.thumbnails/" + (ROOT + "/Movies/clip").replace("/", "")).isFile());
        // The first removal recorded by MediaStoreProvider must be a URI in the external video
        // collection.
        assertTrue(MediaStoreProvider.deleted.get(0).startsWith("content://media/external/video/media"));
        assertEquals(1111, shadowOf(videos.get()).getResultCode());

        back(videos, picker);
        back(picker, folder);
        // Back on Clips, the grid counts clip.mp4 only; the empty-named row is not listed.
        assertEquals(1, ((GridView) folder.get().findViewById(R.id.imageGrid)).getAdapter().getCount());
    }
}
