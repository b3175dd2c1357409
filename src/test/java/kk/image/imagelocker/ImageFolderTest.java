/*
 * Exercises a locked image folder once it is open. It covers edit mode with its selection count in
 * the title, unlock, delete and move of the selection, and the viewer that a tap opens outside
 * edit mode. It also covers the banner, which goes once the purchase preference is set. openTrips
 * seeds the table and opens Trips, leaving main and folder set for each test. Effects are checked
 * on disk under ROOT, in the table through rows(), and in the result codes that back() delivers.
 */
package kk.image.imagelocker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import dn3.gallerylocker.R;
import kk.gallerylock.AppTestBase;
import kk.gallerylock.GalleryMainActivity;

/** A locked image folder, opened from the image tab: edit mode, its actions, picking and viewing. */
public class ImageFolderTest extends AppTestBase {

    private ActivityController<GalleryMainActivity> main;
    private ActivityController<ImageChildListHiddenActivity> folder;
    /**
     * Ids of the two Trips images, used to find their files under .DGL.
     */
    private String a, b;

    private void openTrips() throws Exception {
        a = lock("image", "Trips", "a.jpg");
        b = lock("image", "Trips", "b.jpg");
        // An empty filename is Pets' bare folder row, which the tile's count leaves out.
        lock("image", "Pets", "");
        lock("image", "Pets", "c.jpg");
        main = startMain();
        // Tile 0 is Trips because its rows come first in the table.
        tap((GridView) tab(main, 0).findViewById(R.id.imageGrid), 0);
        folder = open(main, ImageChildListHiddenActivity.class);
    }

    private GridView grid() {
        return (GridView) folder.get().findViewById(R.id.imageGrid);
    }

    private boolean marked(int position) {
        // A cell's indicator image is visible only while that cell is selected.
        return cell(grid(), position).findViewById(R.id.indicatorImg).getVisibility() == View.VISIBLE;
    }

    @Test
    public void editModeSelectsByTapSelectAllAndCancel() throws Exception {
        openTrips();
        assertEquals("Trips", folder.get().getTitle());
        assertEquals(2, grid().getAdapter().getCount());
        View bar = folder.get().findViewById(R.id.editEnableView);
        // The edit bar starts hidden, and only the clh_edit item shows it.
        assertEquals(View.GONE, bar.getVisibility());

        menu(folder.get(), R.id.clh_edit);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(grid(), 1);
        assertEquals("1 selected", folder.get().getTitle());
        assertTrue(marked(1));
        // A second tap on the same cell unselects it.
        tap(grid(), 1);
        assertEquals("0 selected", folder.get().getTitle());
        assertFalse(marked(1));

        menu(folder.get(), R.id.clh_selectall);
        assertEquals("2 selected", folder.get().getTitle());
        // With everything selected the same item reads Unselect all, and choosing it again clears
        // the selection.
        assertEquals("Unselect all", menu(folder.get()).findItem(R.id.clh_selectall).getTitle());
        menu(folder.get(), R.id.clh_selectall);
        assertEquals("0 selected", folder.get().getTitle());

        tap(grid(), 0);
        // Cancel leaves edit mode: the title goes back to the folder name and the marks disappear.
        menu(folder.get(), R.id.clh_cancel);
        assertEquals("Trips", folder.get().getTitle());
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(marked(0));
    }

    @Test
    public void unlockActsOnTheSelectionOnly() throws Exception {
        openTrips();
        menu(folder.get(), R.id.clh_edit);
        tap(grid(), 1);
        // The click handler is called directly, with null for the view.
        folder.get().unLockButtonClick(null);
        confirmThenLeaveAndReturn(folder);
        // The progress dialog is still showing after leaving and returning, because the held task
        // has not run yet.
        assertTrue(dialog().isShowing());
        settle();

        // The selected b.jpg is restored under UnlockedItems/Trips by its stored name, and its
        // id-named file leaves .DGL.
        assertTrue(new File(ROOT, "UnlockedItems/Trips/b.jpg").isFile());
        assertFalse(new File(ROOT, ".DGL/" + b).exists());
        assertEquals(asList("image Trips/a.jpg", "image Pets/", "image Pets/c.jpg"), rows());
        // The folder screen sets result 1111, and after back() the tab shows the reduced counts.
        assertEquals(1111, shadowOf(folder.get()).getResultCode());
        back(folder, main);
        assertEquals(asList("Trips (1)", "Pets (1)"), labels(tab(main, 0)));
    }

    @Test
    public void deleteActsOnTheSelectionOnly() throws Exception {
        openTrips();
        menu(folder.get(), R.id.clh_edit);
        tap(grid(), 0);
        folder.get().deleteClick(null);
        confirm();

        // Only the selected a loses its file and its row; b and Pets stay.
        assertFalse(new File(ROOT, ".DGL/" + a).exists());
        assertTrue(new File(ROOT, ".DGL/" + b).exists());
        assertEquals(asList("image Trips/b.jpg", "image Pets/", "image Pets/c.jpg"), rows());
    }

    @Test
    public void moveSendsTheSelectionToAnotherFolder() throws Exception {
        openTrips();
        menu(folder.get(), R.id.clh_edit);
        tap(grid(), 0);
        folder.get().moveButtonClick(null);
        // The current folder is not offered.
        assertEquals(1, dialog().getListView().getAdapter().getCount());
        // Pets is the only folder offered.
        chooseItem(0);

        // The moved row is rewritten in place as Pets/a.jpg and keeps its first position in the
        // table.
        assertEquals(asList("image Pets/a.jpg", "image Trips/b.jpg", "image Pets/", "image Pets/c.jpg"), rows());
        assertEquals(1, grid().getAdapter().getCount());
        // Only the row changes; the file under .DGL is named by id, so it stays where it is.
        assertTrue(new File(ROOT, ".DGL/" + a).exists());
        // The moved image leaves the selection: nothing is left to unlock.
        assertEquals("Trips", folder.get().getTitle());
        menu(folder.get(), R.id.clh_edit);
        assertEquals("0 selected", folder.get().getTitle());
        // Pets' folder row now follows a file of it, and still counts as no file.
        folder.get().finish();
        back(folder, main);
        // Tiles follow the order of each folder's first row, so Pets now leads, counting a.jpg and
        // c.jpg.
        assertEquals(asList("Pets (2)", "Trips (1)"), labels(tab(main, 0)));
    }

    @Test
    public void tapOutsideEditModeShowsTheImageInTheViewerAndPagingShowsTheNext() throws Exception {
        openTrips();
        // Paused, the image loader keeps each page's file as the one it loads.
        ImageLoader.getInstance().pause();
        try {
            // Outside edit mode, a tap opens the viewer at the tapped position.
            tap(grid(), 0);
            ActivityController<ImageViewerActivity> viewer = open(folder, ImageViewerActivity.class);
            assertFalse(folder.get().isFinishing());
            // The ViewPager is the first child of the viewer's content root.
            ViewPager pager = (ViewPager) ((ViewGroup) viewer.get().findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(0, pager.getCurrentItem());
            // The loader's key for a view begins with the file URI, so startsWith picks out a's
            // id-named file.
            assertTrue(loads((ImageView) pager.getChildAt(0)).startsWith("file://" + ROOT + "/.DGL/" + a));

            // Paging to position 1 has to load b's file.
            pager.setCurrentItem(1);
            settle();
            assertEquals(1, pager.getCurrentItem());
            assertTrue(loads((ImageView) pager.getChildAt(1)).startsWith("file://" + ROOT + "/.DGL/" + b));

            // Leaving the app from the viewer closes it and, through 1234, the folder too.
            viewer.pause();
            // The viewer already holds result 1234 after pause alone, before back() delivers it.
            assertEquals(1234, shadowOf(viewer.get()).getResultCode());
            back(viewer, folder);
            assertTrue(folder.get().isFinishing());
        } finally {
            // The ImageLoader singleton is resumed in finally, so a failed assertion does not
            // leave it paused for later tests.
            ImageLoader.getInstance().resume();
        }
    }

    private String loads(ImageView page) {
        return ImageLoader.getInstance().getLoadingUriForView(page);
    }

    @Test
    public void theBannerShowsWhileUnpaidOnly() throws Exception {
        openTrips();
        // No purchase value is stored yet, so the banner shows.
        assertEquals(View.VISIBLE, folder.get().findViewById(R.id.adView).getVisibility());

        // Stores Success under inAppData in the kk preferences; commit() writes it before the next
        // screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("kk", 0).edit().putString("inAppData", "Success").commit();
        folder.get().findViewById(R.id.fab_addnew).performClick();
        // The picker, created after the value is stored, hides its banner.
        assertEquals(View.GONE, open(folder, ImageListActivity.class).get().findViewById(R.id.adView).getVisibility());
    }
}
