/*
 * Follows the add flow that starts from a folder: the device image picker's folders, one folder's
 * images, then Lock. Files written under ROOT are what the picker scans, and each folder tile
 * counts the image files in it. Locking the selection moves the files into .DGL and adds a row for
 * each after the folder row. It also asks the media store to drop each original and returns 1111
 * back along the chain of screens. A second case checks that Lock with no selection opens no
 * dialog.
 */
package kk.image.imagelocker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import dn3.gallerylocker.R;
import kk.gallerylock.AppTestBase;
import kk.image.datasources.ImageListBean;
import kk.gallerylock.GalleryMainActivity;

/** Adding phone images to a locked folder: the picker's folders, a folder's images, and Lock. */
public class ImagePickerTest extends AppTestBase {

    @Test
    public void pickedImagesAreLockedIntoTheFolderAndShownOnReturn() throws Exception {
        write(new File(ROOT, "DCIM/Camera/p1.jpg"), "1");
        // Extensions match regardless of case, and webp counts as an image.
        write(new File(ROOT, "DCIM/Camera/p2.PNG"), "2");
        write(new File(ROOT, "DCIM/Camera/p3.webp"), "3");
        write(new File(ROOT, "Download/d.gif"), "4");
        // Skipped: hidden folders (.DGL among them), Android, and files that are no images.
        write(new File(ROOT, ".hidden/h.jpg"), "5");
        write(new File(ROOT, "Android/data/x.jpg"), "6");
        write(new File(ROOT, "Music/song.mp3"), "7");
        // A bare folder row, so Trips exists with no images and is the only tile.
        lock("image", "Trips", "");

        ActivityController<GalleryMainActivity> main = startMain();
        tap((GridView) tab(main, 0).findViewById(R.id.imageGrid), 0);
        ActivityController<ImageChildListHiddenActivity> folder = open(main, ImageChildListHiddenActivity.class);
        folder.get().findViewById(R.id.fab_addnew).performClick();
        ActivityController<ImageListActivity> picker = open(folder, ImageListActivity.class);
        // Camera holds three images and Download one; the skipped folders get no tile.
        assertEquals(asList("Camera (3)", "Download (1)"), labels(picker.get().findViewById(android.R.id.content)));

        tap((GridView) picker.get().findViewById(R.id.imageGrid), 0);
        ActivityController<ImageChildListActivity> images = open(picker, ImageChildListActivity.class);
        GridView grid = (GridView) images.get().findViewById(R.id.imageGrid);
        assertEquals(3, grid.getAdapter().getCount());
        // The adapter's order is not asserted, so the picked names are read back to check which
        // files were locked.
        String first = ((ImageListBean) grid.getAdapter().getItem(0)).getFilename();
        String third = ((ImageListBean) grid.getAdapter().getItem(2)).getFilename();
        tap(grid, 0);
        tap(grid, 2);
        assertEquals("2 selected", images.get().getTitle());
        images.get().findViewById(R.id.lockBut).performClick();
        confirmThenLeaveAndReturn(images);
        // The progress stays up, so the selection can't change while the task runs.
        assertTrue(dialog().isShowing());
        settle();

        // The new rows follow the folder row, in the order of the picked positions.
        assertEquals(asList("image Trips/", "image Trips/" + first, "image Trips/" + third), rows());
        // One media-store deletion per locked image; the first names the original path of the
        // first pick.
        assertEquals(2, MediaStoreProvider.deleted.size());
        assertTrue(MediaStoreProvider.deleted.get(0).contains(ROOT + "/DCIM/Camera/" + first));
        assertFalse(new File(ROOT, "DCIM/Camera/" + first).exists());
        // Only the unpicked image is left in Camera.
        assertEquals(1, new File(ROOT, "DCIM/Camera").list().length);
        // The two locked images and the database copy.
        assertEquals(3, new File(ROOT, ".DGL").list().length);
        assertEquals(1111, shadowOf(images.get()).getResultCode());

        back(images, picker);
        // The picker finishes when it gets the result, so back() goes on to the folder, whose grid
        // now holds the two images.
        assertTrue(picker.get().isFinishing());
        back(picker, folder);
        assertEquals(2, ((GridView) folder.get().findViewById(R.id.imageGrid)).getAdapter().getCount());
    }

    @Test
    public void lockWithNothingSelectedAsksNothing() throws Exception {
        // The file sits directly under DCIM, so DCIM is the picker's only tile.
        write(new File(ROOT, "DCIM/p1.jpg"), "1");
        lock("image", "Trips", "");
        ActivityController<GalleryMainActivity> main = startMain();
        tap((GridView) tab(main, 0).findViewById(R.id.imageGrid), 0);
        ActivityController<ImageChildListHiddenActivity> folder = open(main, ImageChildListHiddenActivity.class);
        // The empty-state image opens the picker too.
        folder.get().findViewById(R.id.imgNoFiles).performClick();
        ActivityController<ImageListActivity> picker = open(folder, ImageListActivity.class);
        tap((GridView) picker.get().findViewById(R.id.imageGrid), 0);
        ActivityController<ImageChildListActivity> images = open(picker, ImageChildListActivity.class);

        menu(images.get(), R.id.cl_selectall);
        // Choosing select all twice leaves nothing selected.
        menu(images.get(), R.id.cl_selectall);
        // Keeps the latest dialog from before Lock; if Lock opened a dialog, that dialog would now
        // be the latest.
        AlertDialog loading = dialog();
        images.get().findViewById(R.id.lockBut).performClick();
        assertSame(loading, dialog());
        // With nothing selected, the title stays the folder's name.
        assertEquals("DCIM", images.get().getTitle());
    }
}
