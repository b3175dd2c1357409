/*
 * Checks the shared helpers in Common: file sizes printed in steps of 1024, video durations read
 * from media metadata, and how many folder tiles fit a row of the start screen's image tab under
 * phone, tablet and TV screen qualifiers.
 */
package kk.commonutils;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import dn3.gallerylocker.R;
import kk.gallerylock.AppTestBase;

public class CommonTest extends AppTestBase {

    @Test
    public void fileSizesStepBy1024() {
        assertEquals("0 B", Common.getReadableFileSize(0));
        assertEquals("1,023 B", Common.getReadableFileSize(1023));
        // 3 * 512 * 1024 is 1,572,864 bytes, which is 1.5 times 1,048,576, so one decimal place is
        // kept here, while the 5 GB case shows none.
        assertEquals("1.5 MB", Common.getReadableFileSize(3 * 512 * 1024));
        assertEquals("5 GB", Common.getReadableFileSize(5L * 1024 * 1024 * 1024));
    }

    @Test
    public void videoDurationShowsHoursFromAnHourOnAndNothingWhenUnreadable() {
        // 3661000 ms is 3661 s, which is one hour, one minute and one second, so the hour field
        // appears; a path with no metadata gives an empty string.
        ShadowMediaMetadataRetriever.addMetadata("/long.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "3661000");
        assertEquals("1:01:01", Common.getVideoDuration("/long.mp4"));
        assertEquals("", Common.getVideoDuration("/missing.mp4"));
    }

    /** Folder tiles per row on the start screen's image tab. */
    private int tilesPerRow() {
        GridView grid = (GridView) tab(startMain(), 0).findViewById(R.id.imageGrid);
        // Divides the screen width in pixels by the grid's requested column width and rounds down;
        // for example, 720 / 360 gives 2.
        return grid.getResources().getDisplayMetrics().widthPixels / grid.getRequestedColumnWidth();
    }

    @Test
    public void aPhoneShowsTwoFoldersARow() {
        assertEquals(2, tilesPerRow());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void aTabletShowsThree() {
        assertEquals(3, tilesPerRow());
    }

    @Test
    @Config(qualifiers = "television")
    public void aTvShowsFour() {
        assertEquals(4, tilesPerRow());
    }
}
