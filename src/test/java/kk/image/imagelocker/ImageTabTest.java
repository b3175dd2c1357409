/*
 * Tests the start screen's image tab against the lockedfiles table and the files under ROOT. Rows
 * are seeded first, then main is started, and each action goes through the screen's own views. The
 * floating button and the empty-state image open the name dialog. A long press on a tile opens a
 * menu whose items 0, 1 and 2 rename, unlock and delete the folder. confirmAndHold holds the
 * background task, so some cases can check what happens when the user leaves or taps while it
 * runs.
 */
package kk.image.imagelocker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import dn3.gallerylocker.R;
import kk.gallerylock.AppTestBase;
import kk.gallerylock.GalleryMainActivity;

/** The image tab of the start screen: its folders, a new folder, and a folder's long-press menu. */
public class ImageTabTest extends AppTestBase {

    private ActivityController<GalleryMainActivity> main;

    private View imageTab() {
        return tab(main, 0);
    }

    private GridView grid() {
        return (GridView) imageTab().findViewById(R.id.imageGrid);
    }

    @Test
    public void listsEachImageFolderWithItsCountAndFirstImage() throws Exception {
        String first = lock("image", "Trips", "a.jpg");
        lock("image", "Trips", "b.jpg");
        lock("image", "Pets", "c.jpg");
        // The video row stays off the image tab.
        lock("video", "Clips", "d.mp4");
        main = startMain();

        assertEquals(asList("Trips (2)", "Pets (1)"), labels(imageTab()));
        ImageView tile = (ImageView) cell(grid(), 0).findViewById(R.id.imageview1);
        // A tile shows the first locked image of its folder, loaded from that image's id-named
        // file.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(tile)
                .startsWith("file://" + ROOT + "/.DGL/" + first));
        assertEquals(View.GONE, imageTab().findViewById(R.id.imgNoFiles).getVisibility());
    }

    @Test
    public void withNoFoldersTheEmptyStateAsksForAName() {
        main = startMain();
        View empty = imageTab().findViewById(R.id.imgNoFiles);
        assertEquals(View.VISIBLE, empty.getVisibility());

        empty.performClick();
        assertEquals("Create new folder", shadowOf(dialog()).getTitle());
    }

    @Test
    public void newFolderIsStoredAndOpened() {
        main = startMain();
        imageTab().findViewById(R.id.fab).performClick();
        // answer() types the name and confirms in one step.
        answer("Trips");

        assertEquals(asList("image Trips/"), rows());
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ImageChildListHiddenActivity.class.getName(), opened.getComponent().getClassName());
        // The new folder opens with its name passed in the foldername extra.
        assertEquals("Trips", opened.getStringExtra("foldername"));
    }

    @Test
    public void newFolderWithAnEmptyOrExistingNameIsNotStored() throws Exception {
        lock("image", "Trips", "a.jpg");
        main = startMain();

        imageTab().findViewById(R.id.fab).performClick();
        answer("");
        imageTab().findViewById(R.id.fab).performClick();
        // The trailing space does not save the name: it still matches Trips, and the toast says
        // so.
        answer("Trips ");

        assertEquals("Folder already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("image Trips/a.jpg"), rows());
        // Neither answer started a screen.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void renameMovesEveryRowOfTheFolderAndRefusesEmptyOrExistingNames() throws Exception {
        lock("image", "Trips", "a.jpg");
        lock("image", "Trips", "b.jpg");
        lock("image", "Pets", "c.jpg");
        main = startMain();

        longPress(grid(), 0);
        chooseItem(0);
        // The empty name is refused like on creation, and Pets is taken, so both attempts leave
        // the tiles as they were.
        answer("");
        longPress(grid(), 0);
        chooseItem(0);
        answer("Pets");
        assertEquals("Folder already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Trips (2)", "Pets (1)"), labels(imageTab()));

        longPress(grid(), 0);
        chooseItem(0);
        answer("Holiday");
        // Every Trips row is renamed, and the rows keep their order.
        assertEquals(asList("image Holiday/a.jpg", "image Holiday/b.jpg", "image Pets/c.jpg"), rows());
        assertEquals(asList("Holiday (2)", "Pets (1)"), labels(imageTab()));
    }

    @Test
    public void unlockFolderPutsEveryImageBackAndDropsItsRows() throws Exception {
        // The row that the new-folder button stores goes too.
        lock("image", "Trips", "");
        lock("image", "Trips", "a.jpg");
        String b = lock("image", "Trips", "b.jpg");
        lock("image", "Pets", "c.jpg");
        main = startMain();

        longPress(grid(), 0);
        // Item 1 unlocks the whole folder once confirmed.
        chooseItem(1);
        confirm();

        // The files are restored under UnlockedItems/Trips by their stored filenames.
        assertTrue(new File(ROOT, "UnlockedItems/Trips/a.jpg").isFile());
        assertTrue(new File(ROOT, "UnlockedItems/Trips/b.jpg").isFile());
        assertFalse(new File(ROOT, ".DGL/" + b).exists());
        assertEquals(asList("image Pets/c.jpg"), rows());
        assertEquals(asList("Pets (1)"), labels(imageTab()));
        // The database copy beside the locked files follows the change.
        assertTrue(new File(ROOT, ".DGL/gallerylock.db").isFile());
    }

    @Test
    public void unlockKeepsAnImageLockedWhoseNameIsTakenAndGoesOnWhenTheUserLeaves() throws Exception {
        lock("image", "Trips", "a.jpg");
        // Both rows carry a.jpg, so only one of them can take that name under UnlockedItems.
        String second = lock("image", "Trips", "a.jpg");
        main = startMain();

        longPress(grid(), 0);
        chooseItem(1);
        confirmAndHold();
        // Leaving closes the start screen while the task runs.
        main.pause().stop().destroy();
        // settle() runs the held task after the screen is destroyed; it still completes and shows
        // its toast.
        settle();

        assertTrue(new File(ROOT, "UnlockedItems/Trips/a.jpg").isFile());
        // The second copy keeps its .DGL file and its row, which is the only row left.
        assertTrue(new File(ROOT, ".DGL/" + second).isFile());
        assertEquals(asList("image Trips/a.jpg"), rows());
        assertEquals("Successfully unlocked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapWhileTheGridReloadsReadsTheFoldersItDraws() throws Exception {
        lock("image", "Trips", "a.jpg");
        lock("image", "Pets", "c.jpg");
        main = startMain();

        longPress(grid(), 1);
        // Item 2 deletes Pets, and the steps that follow run the delete and the reload it starts
        // one at a time.
        chooseItem(2);
        confirmAndHold();
        // This runAll runs the delete, and idling the main looper lets its completion start the
        // reload.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The reload that the delete starts has read the table, but not yet handed its lists over.
        background.runAll();
        // The tap lands on tile 1, which still draws Pets, before the new lists reach the grid;
        // after that, settle hands them over.
        tap(grid(), 1);

        assertEquals(asList("Trips (1)"), labels(imageTab()));
    }

    @Test
    public void deleteFolderDropsItsRowsAndLockedFiles() throws Exception {
        String a = lock("image", "Trips", "a.jpg");
        main = startMain();

        longPress(grid(), 0);
        chooseItem(2);
        // Delete drops the folder's rows and .DGL files and restores nothing under UnlockedItems.
        confirm();

        assertEquals(Collections.emptyList(), rows());
        assertFalse(new File(ROOT, ".DGL/" + a).exists());
        assertFalse(new File(ROOT, "UnlockedItems").exists());
        // With no folders left, the empty-state image shows again.
        assertEquals(View.VISIBLE, imageTab().findViewById(R.id.imgNoFiles).getVisibility());
        // The grid no longer draws the folder that is gone.
        assertEquals(0, grid().getChildCount());
    }
}
