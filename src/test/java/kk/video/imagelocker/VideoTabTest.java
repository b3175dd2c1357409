/*
 * Tests the start screen's second tab, which lists video folders built from locked rows. Each
 * label gives the folder name with its video count, and the first video's frame becomes the tile
 * image. The add button, the long-press menu and the confirm dialogs create, rename, unlock and
 * delete folders, checked through rows() and the files under ROOT. The last test steps the
 * background executor and the main looper by hand. It pins down how a tap during the reload, and a
 * user who leaves mid-unlock, interact with the unlock task.
 */
package kk.video.imagelocker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import dn3.gallerylocker.R;
import kk.gallerylock.AppTestBase;
import kk.gallerylock.GalleryMainActivity;

/** The video tab of the start screen: its folders, and a folder's new, rename, unlock and delete. */
public class VideoTabTest extends AppTestBase {

    private ActivityController<GalleryMainActivity> main;

    /**
     * Tab index 1 is the video tab in every test here.
     */
    private View videoTab() {
        return tab(main, 1);
    }

    private GridView grid() {
        return (GridView) videoTab().findViewById(R.id.imageGrid);
    }

    @Test
    public void listsVideoFoldersWithCountsAndAFrameOfTheFirstVideo() throws Exception {
        String first = lock("video", "Clips", "a.mp4");
        lock("video", "Clips", "b.mp4");
        lock("image", "Trips", "c.jpg");
        // The host's retriever hands out the frame registered at time 1 for "any frame".
        ShadowMediaMetadataRetriever.addFrame(ROOT + "/.DGL/" + first, 1, Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888));
        main = startMain();

        // Trips holds only an image, so it gets no tile, while Clips counts its two videos.
        assertEquals(asList("Clips (2)"), labels(videoTab()));
        ImageView tile = (ImageView) cell(grid(), 0).findViewById(R.id.imageview1);
        settle();
        // settle lets the frame load first, and a height of 5 matches the 3x5 bitmap registered
        // for the first video.
        assertEquals(5, ((BitmapDrawable) tile.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void newFolderRenameUnlockAndDeleteWorkOnVideoRows() throws Exception {
        lock("video", "Clips", "");
        lock("video", "Clips", "a.mp4");
        lock("image", "Trips", "c.jpg");
        main = startMain();

        videoTab().findViewById(R.id.fab).performClick();
        answer("Clips");
        // A taken name only shows a toast and adds no row.
        assertEquals("Folder already exists", ShadowToast.getTextOfLatestToast());
        videoTab().findViewById(R.id.fab).performClick();
        answer("Trips");
        // A new name adds an empty-named video row, even beside an image folder of the same name.
        assertEquals(asList("video Clips/", "video Clips/a.mp4", "image Trips/c.jpg", "video Trips/"), rows());
        // Creating a folder opens it straight away.
        ActivityController<ImageChildListHiddenActivity> folder = open(main, ImageChildListHiddenActivity.class);
        assertEquals("Trips", folder.get().getTitle());
        folder.get().finish();
        back(folder, main);
        // The empty-named rows are not counted, so Clips shows 1 and Trips shows 0.
        assertEquals(asList("Clips (1)", "Trips (0)"), labels(videoTab()));
        longPress(grid(), 0);
        // Menu items are 0 rename, 1 unlock and 2 delete, as the checks after each one show.
        chooseItem(0);
        answer("Films");
        assertEquals(asList("Films (1)", "Trips (0)"), labels(videoTab()));

        longPress(grid(), 0);
        chooseItem(1);
        confirm();
        assertTrue(new File(ROOT, "UnlockedItems/Films/a.mp4").isFile());
        // Unlock drops both of the folder's video rows and leaves the image row named Trips in
        // place.
        assertEquals(asList("image Trips/c.jpg", "video Trips/"), rows());

        longPress(grid(), 0);
        chooseItem(2);
        confirm();
        // Deleting the last folder shows the empty view and clears the grid.
        assertEquals(View.VISIBLE, videoTab().findViewById(R.id.imgNoFiles).getVisibility());
        assertEquals(0, grid().getChildCount());
        assertFalse(rows().contains("video Trips/"));
    }

    @Test
    public void unlockGoesOnWhenTheUserLeavesAndATapDuringTheReloadReadsWhatIsDrawn() throws Exception {
        lock("video", "Clips", "a.mp4");
        lock("video", "Films", "b.mp4");
        main = startMain();

        longPress(grid(), 1);
        chooseItem(1);
        // confirmAndHold confirms without running the task, so the test advances the executor and
        // the looper itself.
        confirmAndHold();
        // The first runAll runs the unlock, and idling the main looper hands back its result,
        // which starts the reload.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The reload that the unlock starts has read the table, but not yet handed its lists over.
        background.runAll();
        // The drawn grid still has a tile at position 1 though the table now holds one folder, so
        // the tap must go by what is drawn.
        tap(grid(), 1);
        assertEquals(asList("Clips (1)"), labels(videoTab()));

        longPress(grid(), 0);
        chooseItem(1);
        confirmAndHold();
        // Leaving closes the start screen while the task runs.
        main.pause().stop().destroy();
        // The task still finishes after the screen is destroyed: the file is unlocked and no rows
        // remain.
        settle();
        assertTrue(new File(ROOT, "UnlockedItems/Clips/a.mp4").isFile());
        assertEquals(asList(), rows());
    }
}
