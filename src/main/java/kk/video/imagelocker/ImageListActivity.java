/*
 * Lists, as a grid of square tiles, every folder that holds a video with an extension
 * GetImageFiles accepts, and opens a folder's contents in ImageChildListActivity on tap. onCreate
 * starts loading_task, which shows a progress dialog, fills allImages on a background thread
 * through prepareData, then attaches ImageListAdapter through updateGridView. The adapter and the
 * click listener both index allImages, so tile positions match folder order. isHomePress is set in
 * onStart and cleared only by a tile click; it decides whether onPause closes the activity with
 * result 1234, and onActivityResult passes that code up when a child returns it.
 */
package kk.video.imagelocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.squareup.picasso.Picasso;

import dn3.gallerylocker.R;

import java.io.File;
import java.util.ArrayList;

import kk.commonutils.BitmapUtils;
import kk.commonutils.Common;
import kk.gallerylock.BaseActivity;
import kk.video.datasources.AllImageListBean;
import kk.video.datasources.ImageListBean;
import kk.video.utils.GetImageFiles;

public class ImageListActivity extends BaseActivity {
	
	private final String TAG = ImageListActivity.class.getSimpleName();
	private Handler handler;
	
	/**
	 * One entry per scanned folder, in the order GetImageFiles first found it; each entry's child
	 * list holds that folder's videos. prepareData fills it, and the adapter and click listener
	 * read it.
	 */
	private ArrayList<AllImageListBean> allImages = new ArrayList<AllImageListBean>();
	private ImageListAdapter adapter;
	private ArrayList<String> allFiles, allFolders;
	
	private GridView imageGrid; 
	private GetImageFiles getImageFiles;
	private ProgressDialog progressDialog;
	
	private BitmapUtils bitmapUtils;
	private DisplayMetrics displayMetrics;
	/**
	 * Side length in pixels of each square tile, set once in onCreate from the screen width.
	 */
	private int imageWidth;
	
	private int spaceValue;
	private int deviceModel;
	
	/**
	 * True means the next onPause is leaving for somewhere other than a child folder screen, so
	 * the activity closes itself.
	 */
	private boolean isHomePress;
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
		
		// Any stored in-app value other than "Success" requests a banner; the view is made visible
		// only once an ad has actually loaded.
		isInAppSuccess = Common.readInAppData(this).equals("Success");
		adView = (AdView)findViewById(R.id.adView);
		if (!isInAppSuccess){
			
			adView.setAdListener(new AdListener() {
			    @Override
			    public void onAdLoaded() {
			        super.onAdLoaded();
			        adView.setVisibility(View.VISIBLE);
			    }
			});
			
			// Create an ad request. 
			AdRequest adRequest = new AdRequest.Builder()
				.build();
			
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}
		
		// Output folder, passed on unchanged to each child screen in onItemClick.
		folderName = getIntent().getStringExtra("folder");
		bitmapUtils = new BitmapUtils(this);
		setTitle(getString(R.string.phone_sdcard_videos));
		setActionBarIconGone();
		getImageFiles = new GetImageFiles();
		// The adapter is attached only when the task posts back to the UI thread, after onCreate
		// has finished the sizing below, so tiles always use the final imageWidth.
		new loading_task().execute();
		
		deviceModel = Common.getDeviceModel(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// Column count depends on device type: 1 = phone, 2 = tablet, 3 = TV
		if (deviceModel == 1){
			imageWidth = displayMetrics.widthPixels/2;	
		}else if (deviceModel == 2){
			imageWidth = displayMetrics.widthPixels/3;
		}else if (deviceModel == 3){
			imageWidth = displayMetrics.widthPixels/4;
		}
		// The spacing is one twelfth of the raw column share and is taken out of the tile; e.g. a
		// 1080-pixel-wide phone gives 540, spaceValue 45, imageWidth 495, and 22 pixels of
		// vertical spacing and padding.
		spaceValue = imageWidth/12;
		imageWidth = imageWidth - spaceValue;
		
		imageGrid.setColumnWidth(imageWidth);
		imageGrid.setVerticalSpacing(spaceValue/2);
		imageGrid.setPadding(spaceValue/2, spaceValue/2, spaceValue/2, spaceValue/2);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reset on every start, so returning from a child screen re-arms the auto-close.
		isHomePress = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		if (progressDialog != null){
			progressDialog.dismiss();
		}
		progressDialog = null;
		// Leaving for any reason other than a tile tap reports 1234 to the caller and closes this
		// screen.
		if (isHomePress){
			Intent in = new Intent();
			setResult(1234,in);
			finish();
		}
		// Re-armed here because a tile click cleared it just before the child screen started.
		isHomePress = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1111 from a child closes only this screen; 1234 is also passed to this activity's
		// caller, so the whole chain closes.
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
			// onPause may already have dismissed and cleared the dialog while the scan ran.
			if (progressDialog != null){
				progressDialog.dismiss();
			}
			updateGridView();
		}
	}
	
	/**
	 * Runs on the background thread. Builds one AllImageListBean per folder first, so each file
	 * can then be placed by the index of its parent path in allFolders, which is the same index in
	 * allImages.
	 */
	private void prepareData(){
		allFiles = getImageFiles.getFileList();		
		allFolders = getImageFiles.getAllFolders();
		// Cleared so that a repeated load does not duplicate folders.
		allImages.clear();

		for (String str: allFolders){
			AllImageListBean allImageListBean = new AllImageListBean();
			// The display name is the last path segment, e.g. "/storage/emulated/0/DCIM/Camera"
			// becomes "Camera".
			allImageListBean.setFoldername(str.substring(str.lastIndexOf("/")+1));
			allImageListBean.setChildList(new ArrayList<ImageListBean>());
			allImages.add(allImageListBean);
		}
		
		ArrayList<ImageListBean> childList;
		int index;
		for (String str: allFiles){
			File f = new File(str);
			ImageListBean imageListBean = new ImageListBean();
			// The full file path goes into the folder-name field; getView reads it back as the
			// file path.
			imageListBean.setFolderName(str);
			// The thumbnail name is the path without its extension and slashes, e.g.
			// "/sdcard/DCIM/a.mp4" gives "/.thumbnails/sdcardDCIMa"; getView prefixes it with the
			// storage root and "/.DGL".
			String tempFileName = str.substring(0, str.lastIndexOf(".")).replace("/", "");
			imageListBean.setThumbnailpath("/.thumbnails/"+tempFileName);
			imageListBean.setFilename(f.getName());
			imageListBean.setFilesize(Common.getReadableFileSize(f.length()));
			imageListBean.setDuration(Common.getVideoDuration(f.toString()));
			// The scan added this file's parent to allFolders when it added the file, so the
			// lookup finds that folder's bean.
			index = allFolders.indexOf(f.getParent());
			childList = allImages.get(index).getChildList();
			childList.add(imageListBean);
		}
	}
	
	private void updateGridView(){
		// The first call attaches the adapter; later calls only refresh it, because it reads
		// allImages directly.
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
			// One tile per folder, not per video.
			return allImages.size();
		}

		@Override
		public Object getItem(int position) {
			return allImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are unused; the click listener works from the position.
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
			// Label such as "Camera (12)", giving the folder's video count.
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
				// The cover thumbnail is looked up under the .DGL folder of the storage root that
				// holds the first video; if that file is absent, BitmapUtils loads from the video
				// path instead.
				String rootFolder = GetImageFiles.getFileLocation(tempBean.getChildList().get(0).getFolderName());
				if (new File(rootFolder +"/.DGL"+ tempBean.getChildList().get(0).getThumbnailpath()).exists()){
					Picasso.with(context).load(new File(rootFolder +"/.DGL"+ tempBean.getChildList().get(0).getThumbnailpath())).placeholder(R.drawable.placeholder_video).into(holder.imgView1);
				}else{
					bitmapUtils.loadBitmap(ImageListActivity.this, tempBean.getChildList().get(0).getFolderName(), holder.imgView1);					
				}
			}else{
				holder.imgView1.setImageResource(R.drawable.placeholder_video);
			}
			// A recycled tile may still show the pressed overlay, so it is hidden on every bind.
			holder.overall_relative_parent_overlay.setVisibility(View.GONE);
			final ViewHolder touchHolder = holder;
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Briefly show the pressed overlay
							touchHolder.overall_relative_parent_overlay.setVisibility(View.VISIBLE);
							// The overlay hides after 100 ms; returning false lets the grid still
							// handle the tap as a click.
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
			// Cleared so the onPause caused by opening the child does not close this screen.
			isHomePress = false;
			AllImageListBean tempBean = allImages.get(position);
			Intent in = new Intent(ImageListActivity.this, ImageChildListActivity.class);
			in.putExtra("childlist", tempBean.getChildList());
			in.putExtra("foldername", tempBean.getFoldername());
			in.putExtra("outputFolder", folderName);
			// Request code 0; onActivityResult acts only on the result code.
			startActivityForResult(in, 0);
		}		
	}
}
