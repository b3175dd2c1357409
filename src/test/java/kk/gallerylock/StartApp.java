package kk.gallerylock;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import dn3.gallerylocker.R;

/**
 * The README's start command: builds GalleryMainActivity from the manifest under Robolectric and
 * prints what its screen shows, each tab's title and its folder tiles.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        ActivityController<GalleryMainActivity> main = startMain();
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("Tab: " + pager.getAdapter().getPageTitle(i));
            for (String label : labels(tab(main, i))) {
                System.out.println("  Folder: " + label);
            }
            if (tab(main, i).findViewById(R.id.imgNoFiles).getVisibility() == View.VISIBLE) {
                System.out.println("  No folders yet: the empty-state image asks for a new folder's name.");
            }
        }
    }
}
