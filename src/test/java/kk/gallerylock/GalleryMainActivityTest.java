/*
 * Drives the start screen through its lifecycle. Both tabs list the stored folders by type.
 * Leaving the app from the start screen, or from a folder opened on it, finishes the screens. A
 * rotation keeps the folder screen's instance and leaves both screens open. Rows are seeded with
 * lock() before startMain(), so they are in the table when the tabs load.
 */
package kk.gallerylock;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import dn3.gallerylocker.R;
import kk.image.imagelocker.ImageChildListHiddenActivity;

public class GalleryMainActivityTest extends AppTestBase {

    @Test
    public void startShowsBothTabsWithTheStoredFolders() throws Exception {
        lock("image", "Trips", "a.jpg");
        lock("image", "Trips", "b.jpg");
        lock("video", "Clips", "c.mp4");
        ActivityController<GalleryMainActivity> main = startMain();

        ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
        assertEquals("Images", pager.getAdapter().getPageTitle(0));
        assertEquals("Videos", pager.getAdapter().getPageTitle(1));
        // The two image rows in Trips give a count of 2, and the video row shows only on tab 1.
        assertEquals(asList("Trips (2)"), labels(tab(main, 0)));
        assertEquals(asList("Clips (1)"), labels(tab(main, 1)));
    }

    @Test
    public void leavingTheAppClosesItWhileOpeningAFolderKeepsIt() throws Exception {
        lock("image", "Trips", "a.jpg");
        ActivityController<GalleryMainActivity> main = startMain();
        tap((GridView) tab(main, 0).findViewById(R.id.imageGrid), 0);
        ActivityController<ImageChildListHiddenActivity> folder = open(main, ImageChildListHiddenActivity.class);
        // open() pauses and stops the start screen to show the folder, yet the start screen must
        // not finish, unlike after a plain pause.
        assertFalse(main.get().isFinishing());

        // Home pressed in the folder: it closes with 1234, and so does the start screen.
        folder.pause();
        assertTrue(folder.get().isFinishing());
        // back() hands the folder's result to the start screen, which then finishes as well.
        back(folder, main);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void turningThePhoneKeepsTheFolderAndTheStartScreen() throws Exception {
        lock("image", "Trips", "a.jpg");
        ActivityController<GalleryMainActivity> main = startMain();
        tap((GridView) tab(main, 0).findViewById(R.id.imageGrid), 0);
        ActivityController<ImageChildListHiddenActivity> folder = open(main, ImageChildListHiddenActivity.class);
        ImageChildListHiddenActivity screen = folder.get();

        Configuration turned = new Configuration(screen.getResources().getConfiguration());
        // Flips whatever orientation is current, so a real change is always requested.
        turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        folder.configurationChange(turned);
        settle();

        // The same instance shows that the screen took the change itself and was not rebuilt.
        assertSame(screen, folder.get());
        assertFalse(screen.isFinishing());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void homePressedOnTheStartScreenClosesIt() {
        ActivityController<GalleryMainActivity> main = startMain();
        // A pause with no other screen started stands for Home being pressed.
        main.pause();
        assertTrue(main.get().isFinishing());
    }
}
