/*
 * Lets the user pick a phone folder of images to lock. onCreate starts a background scan that
 * groups every image path under its parent folder in allImages, and the grid adapter then shows
 * one square cell per folder. A tap passes that folder's file beans, its name and the target
 * locked folder to the child screen. The screen closes when the app is left, when the child
 * finishes after locking (1111), and when the child was left (1234), in which case it passes 1234
 * on to its own caller.
 */
package kk.image.imagelocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import dn3.gallerylocker.R;

import java.io.File;
import java.util.ArrayList;

import kk.commonutils.Common;
import kk.gallerylock.BaseActivity;
import kk.image.datasources.AllImageListBean;
import kk.image.datasources.ImageListBean;
import kk.image.utils.GetImageFiles;

/**
 * The phone image picker: one grid cell per folder that holds images, labelled with the folder
 * name and image count and showing the first image.
 */
public class ImageListActivity extends BaseActivity {
	
	private final String TAG = ImageListActivity.class.getSimpleName();
	private Handler handler;
	
	/**
	 * Holds one bean per scanned folder, in the scan's folder order. prepareData writes it on the
	 * worker thread, and the adapter reads it once the task posts back.
	 */
	private ArrayList<AllImageListBean> allImages = new ArrayList<AllImageListBean>();
	private ImageListAdapter adapter;
	/**
	 * allFolders holds full parent paths in the same order as allImages, which is what lets
	 * prepareData turn a folder path into an index.
	 */
	private ArrayList<String> allFiles, allFolders;
	
	private GridView imageGrid; 
	private GetImageFiles getImageFiles;
	private ProgressDialog progressDialog;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DisplayMetrics displayMetrics;
	private int imageWidth;
	
	private int spaceValue;
	private int deviceModel;
	
	/**
	 * True from onStart; only a grid tap clears it, so any other pause is treated as leaving the
	 * app.
	 */
	private boolean isHomePress;
	/**
	 * The locked folder the picked images are meant for; it is only passed on to the child screen
	 * as "outputFolder".
	 */
	private String folderName;
	
	private AdView adView;
	private boolean isInAppSuccess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelist_activity);
		handler = new Handler();
		
		imageGrid = (GridView)findViewById(R.id.imageGrid);
		imageGrid.setOnItemClickListener(new GridItemClickListener());
		
		isInAppSuccess = Common.readInAppData(this).equals("Success");
		adView = (AdView)findViewById(R.id.adView);
		// Ads load only without a successful purchase, and the view is shown only once an ad has
		// loaded.
		if (!isInAppSuccess){
			
			adView.setAdListener(new AdListener() {
			    @Override
			    public void onAdLoaded() {
			        super.onAdLoaded();
			        adView.setVisibility(View.VISIBLE);
			    }
			});
			
			AdRequest adRequest = new AdRequest.Builder()
				.build();
			
			adView.loadAd(adRequest);
		}
		
		folderName = getIntent().getStringExtra("folder");
		// RGB_565 and power-of-two downsampling keep memory low for a grid of photos; one
		// placeholder covers loading, missing and failed images.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder_image)
				.showImageForEmptyUri(R.drawable.placeholder_image)
				.showImageOnFail(R.drawable.placeholder_image)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		setTitle(getString(R.string.phone_sdcard_images));
		setActionBarIconGone();
		getImageFiles = new GetImageFiles();
		// The task's result is handled on the main thread after onCreate returns, so the sizes
		// worked out below are ready when the adapter first draws.
		new loading_task().execute();
		
		deviceModel = Common.getDeviceModel(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// Phones get two columns, tablets three and TVs four. On a 1080 px phone that is 540 per
		// column and a spaceValue of 45, giving 495 px cells with 22 px spacing and padding.
		if (deviceModel == 1){
			imageWidth = displayMetrics.widthPixels/2;	
		}else if (deviceModel == 2){
			imageWidth = displayMetrics.widthPixels/3;
		}else if (deviceModel == 3){
			imageWidth = displayMetrics.widthPixels/4;
		}
		spaceValue = imageWidth/12;
		imageWidth = imageWidth - spaceValue;
		
		imageGrid.setColumnWidth(imageWidth);
		imageGrid.setVerticalSpacing(spaceValue/2);
		imageGrid.setPadding(spaceValue/2, spaceValue/2, spaceValue/2, spaceValue/2);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		isHomePress = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		// The dialog is dismissed and dropped here, so a task that finishes after the screen has
		// left sees null and skips it.
		if (progressDialog != null){
			progressDialog.dismiss();
		}
		progressDialog = null;
		if (isHomePress){
			Intent in = new Intent();
			setResult(1234,in);
			finish();
		}
		isHomePress = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1111 means the child locked files, so this screen steps back too. 1234 means the app was
		// left, so the code is passed up before closing.
		if (resultCode == 1111){
			finish();
		}
		if (resultCode == 1234){
			Intent in = new Intent();
			setResult(1234,in);
			finish();
		}
	}
	  
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     switch (item.getItemId()) {
		     case android.R.id.home:
		    	finish();
		     	break;
	     }
	     return true;
	 }
	
	@SuppressWarnings("unused")
	private class loading_task extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ImageListActivity.this, null, getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			prepareData();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null){
				progressDialog.dismiss();
			}
			updateGridView();
		}
	}
	
	/**
	 * getFileList must run before getAllFolders, because the scan that fills both happens inside
	 * it. Files /sdcard/DCIM/a.jpg and /sdcard/Pics/b.png give folders DCIM and Pics, each holding
	 * one bean.
	 */
	private void prepareData(){
		allFiles = getImageFiles.getFileList();		
		allFolders = getImageFiles.getAllFolders();
		// Cleared first so that a repeated run does not append a second set of folders.
		allImages.clear();

		for (String str: allFolders){
			AllImageListBean allImageListBean = new AllImageListBean();
			allImageListBean.setFoldername(str.substring(str.lastIndexOf("/")+1));
			allImageListBean.setChildList(new ArrayList<ImageListBean>());
			allImages.add(allImageListBean);
		}
		
		ArrayList<ImageListBean> childList;
		int index;
		for (String str: allFiles){
			File f = new File(str);
			ImageListBean imageListBean = new ImageListBean();
			imageListBean.setFolderName(str);
			imageListBean.setFilename(f.getName());
			// The scan recorded each folder with the same getParent call on the same path, so the
			// lookup finds the folder the file came from.
			index = allFolders.indexOf(f.getParent());
			childList = allImages.get(index).getChildList();
			childList.add(imageListBean);
		}
	}
	
	private void updateGridView(){
		// The first call attaches a new adapter; later calls only refresh it against the rebuilt
		// allImages.
		if (adapter == null){
			adapter = new ImageListAdapter(this);
			imageGrid.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	class ImageListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Typeface tf;
		private Activity context;
		
		public ImageListAdapter(Activity context) {
			super();
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tf = Typeface.createFromAsset(getAssets(), "Roboto-Regular_0.ttf");
		}

		@Override
		public int getCount() {
			return allImages.size();
		}

		@Override
		public Object getItem(int position) {
			return allImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		private class ViewHolder{
			RelativeLayout overall_relative_parent,image_relative_parent,overall_relative_parent_overlay;
			ImageView imgView1;
			TextView txtFolder;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.imagelist_items, null);
				
				holder.overall_relative_parent = (RelativeLayout)convertView.findViewById(R.id.overall_relative_parent);
				holder.image_relative_parent = (RelativeLayout)convertView.findViewById(R.id.image_relative_parent);
				holder.imgView1 = (ImageView)convertView.findViewById(R.id.imageview1);
				holder.txtFolder = (TextView)convertView.findViewById(R.id.folderNameDisplay);
				holder.overall_relative_parent_overlay = (RelativeLayout)convertView.findViewById(R.id.overall_relative_parent_overlay);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			AllImageListBean tempBean = allImages.get(position);
			// The label is the name and the file count, for example "DCIM (12)".
			holder.txtFolder.setText(tempBean.getFoldername()+" ("+tempBean.getChildList().size()+")");
			holder.txtFolder.setTypeface(tf, Typeface.NORMAL);
			holder.txtFolder.setSelected(true);
			holder.overall_relative_parent.getLayoutParams().width = imageWidth;
			holder.overall_relative_parent.getLayoutParams().height = imageWidth;
			holder.overall_relative_parent_overlay.getLayoutParams().width = imageWidth;
			holder.overall_relative_parent_overlay.getLayoutParams().height = imageWidth;
			holder.image_relative_parent.getLayoutParams().width = imageWidth;
			holder.image_relative_parent.getLayoutParams().height = imageWidth;			
			holder.imgView1.getLayoutParams().width = imageWidth;
			holder.imgView1.getLayoutParams().height = imageWidth;
			if (tempBean.getChildList().size() >= 1){
				imageLoader.displayImage("file://" + tempBean.getChildList().get(0).getFolderName(), holder.imgView1, options);
			}else{
				holder.imgView1.setImageResource(R.drawable.placeholder_image);
			}
			// Reset here because a recycled cell may still show the press overlay.
			holder.overall_relative_parent_overlay.setVisibility(View.GONE);
			final ViewHolder touchHolder = holder;
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A press flashes the overlay for 100 ms as feedback. Returning false leaves
					// the event to the grid, so the item click still fires.
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							touchHolder.overall_relative_parent_overlay.setVisibility(View.VISIBLE);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									touchHolder.overall_relative_parent_overlay.setVisibility(View.GONE);
								}
							}, 100);
							break;
						}
					return false;
				}
			});
			return convertView;
		}
	}
	
	class GridItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Cleared so that the pause caused by opening the child screen does not close this
			// one.
			isHomePress = false;
			AllImageListBean tempBean = allImages.get(position);
			Intent in = new Intent(ImageListActivity.this, ImageChildListActivity.class);
			in.putExtra("childlist", tempBean.getChildList());
			in.putExtra("foldername", tempBean.getFoldername());
			in.putExtra("outputFolder", folderName);
			// The request code is not checked; onActivityResult acts on the result code alone.
			startActivityForResult(in, 0);
		}		
	}
}
