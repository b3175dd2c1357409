/*
 * Tests drive the locked-video folder screen as a user would. openClips locks two videos in Clips,
 * an image in a folder also named Clips, and an empty-named entry plus a video in Films, then
 * opens the folder from the video tab. The first test checks that the grid lists only videos and
 * that a tap starts a video viewer. The second test selects items in edit mode and checks move,
 * unlock and delete against rows() and the files under ROOT.
 */
package kk.video.imagelocker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import dn3.gallerylocker.R;
import kk.gallerylock.AppTestBase;
import kk.gallerylock.GalleryMainActivity;

/** A locked video folder, opened from the video tab: its videos, their actions, and playing one. */
public class VideoFolderTest extends AppTestBase {

    /**
     * Kept so the second test can go back to the start screen and open the folder again.
     */
    private ActivityController<GalleryMainActivity> main;
    private ActivityController<ImageChildListHiddenActivity> folder;
    /**
     * Values from lock for a.mp4 and b.mp4, appended to ROOT + "/.DGL/" to reach the locked files.
     */
    private String a, b;

    private void openClips() throws Exception {
        a = lock("video", "Clips", "a.mp4");
        b = lock("video", "Clips", "b.mp4");
        lock("image", "Clips", "c.jpg");
        lock("video", "Films", "");
        lock("video", "Films", "d.mp4");
        main = startMain();
        // Tile 0 must be Clips, as the title check in the second test confirms.
        tap((GridView) tab(main, 1).findViewById(R.id.imageGrid), 0);
        folder = open(main, ImageChildListHiddenActivity.class);
    }

    private GridView grid() {
        return (GridView) folder.get().findViewById(R.id.imageGrid);
    }

    @Test
    public void listsTheFoldersVideosOnlyAndPlaysATappedOne() throws Exception {
        openClips();
        // Two, not three, because the image c.jpg shares the name Clips but is not a video.
        assertEquals(2, grid().getAdapter().getCount());

        tap(grid(), 1);
        Intent play = shadowOf(folder.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // Tile 1 is b, so the viewer's file URI ends with b's locked name.
        assertEquals("file://" + ROOT + "/.DGL/" + b, play.getDataString());
        // The folder screen must not finish just because the viewer covers it.
        folder.pause();
        assertFalse(folder.get().isFinishing());
    }

    @Test
    public void unlockDeleteAndMoveActOnTheSelection() throws Exception {
        openClips();
        menu(folder.get(), R.id.clh_edit);
        tap(grid(), 0);
        folder.get().moveButtonClick(null);
        // Item 0 of the chooser is Films here: a.mp4 moves there, while the open folder stays
        // Clips.
        chooseItem(0);
        assertEquals(asList("video Films/a.mp4", "video Clips/b.mp4", "image Clips/c.jpg", "video Films/", "video Films/d.mp4"), rows());
        assertEquals("Clips", folder.get().getTitle());

        menu(folder.get(), R.id.clh_edit);
        menu(folder.get(), R.id.clh_selectall);
        folder.get().unLockButtonClick(null);
        confirmThenLeaveAndReturn(folder);
        // The progress dialog is still up after the leave-and-return, so the unlock task outlived
        // the pause.
        assertTrue(dialog().isShowing());
        settle();
        assertTrue(new File(ROOT, "UnlockedItems/Clips/b.mp4").isFile());
        assertEquals(asList("video Films/a.mp4", "image Clips/c.jpg", "video Films/", "video Films/d.mp4"), rows());
        assertEquals(1111, shadowOf(folder.get()).getResultCode());

        back(folder, main);
        // Only Films is left, counting a.mp4 and d.mp4 but not its empty-named entry.
        assertEquals(asList("Films (2)"), labels(tab(main, 1)));
        tap((GridView) tab(main, 1).findViewById(R.id.imageGrid), 0);
        folder = open(main, ImageChildListHiddenActivity.class);
        menu(folder.get(), R.id.clh_edit);
        tap(grid(), 0);
        folder.get().deleteClick(null);
        confirm();
        // Unlike unlock, delete removes the locked file from disk along with its row.
        assertFalse(new File(ROOT, ".DGL/" + a).exists());
        assertEquals(asList("image Clips/c.jpg", "video Films/", "video Films/d.mp4"), rows());
    }
}
