package kk.image.imagelocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kk.gallerylock.BaseActivity;
import kk.image.datasources.ImageListBean;
import kk.image.utils.GetImageFiles;

/**
 * Shows the locked images of a folder one at a time, starting at the tapped one; a swipe pages
 * through the list.
 */
public class ImageViewerActivity extends BaseActivity {

	private ArrayList<ImageListBean> allImages;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allImages = (ArrayList) getIntent().getSerializableExtra("childlist");
		ViewPager viewPager = new ViewPager(this);
		setContentView(viewPager);
		setTitle(allImages.get(0).getFolderName());
		setActionBarIconGone();
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return allImages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImageViewerActivity.this);
				String fileid = allImages.get(position).getFileid();
				imageLoader.displayImage("file://" + GetImageFiles.whereFileLocated(fileid) + "/.DGL/" + fileid, imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The viewer starts no screen, so every pause is leaving the app: it closes and reports
		// 1234, as the other screens do. After back's finish the result is already sent.
		setResult(1234, new Intent());
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
