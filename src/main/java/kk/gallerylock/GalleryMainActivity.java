/*
 * Main screen: a two-page pager with the image list first and the video list second. It closes
 * itself when the app is left, and when a screen it started reports 1234, so the whole stack ends
 * together.
 */
package kk.gallerylock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import dn3.gallerylocker.R;

/**
 * The start: the image tab and the video tab, each listing the locked folders.
 */
public class GalleryMainActivity extends BaseActivity {

    /**
     * Cleared before the app starts a screen of its own; any other pause closes the app.
     */
    public boolean isHomePress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_main_activity);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the image fragment and any other position the video fragment;
                // getCount keeps it to two.
                return position == 0 ? new ImageFragment() : new VideoFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.images : R.string.videos);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-armed each time the screen becomes visible, which includes the return from a screen
        // it started.
        isHomePress = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isHomePress) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is the code the child screens set when they close because the app was left.
        if (resultCode == 1234) {
            finish();
        }
    }
}
