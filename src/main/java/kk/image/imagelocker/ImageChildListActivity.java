/*
 * Shows one folder's images, passed in through the intent, as a grid of square thumbnails. The
 * user picks images and confirms, and then moves them into a hidden ".DGL" folder beside each file
 * on a background task. The grid clicks, the select-all and clear menu items, and the adapter all
 * share the allImages beans' selected flags and the selectedImages list. Locking records each file
 * in the "lockedfiles" table, removes it from the media index, backs up the database and finishes
 * with a result code. Any other pause finishes the screen with a different result code.
 */
package kk.image.imagelocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import dn3.gallerylocker.R;

import java.io.File;
import java.util.ArrayList;

import kk.commonutils.BackupDB;
import kk.commonutils.Common;
import kk.commonutils.DBCommunicator;
import kk.commonutils.FileUtils;
import kk.gallerylock.BaseActivity;
import kk.image.datasources.ImageListBean;
import kk.image.utils.GetImageFiles;
import kk.image.utils.OpenFilesInDefaultView;

public class ImageChildListActivity extends BaseActivity {
	
	private final String TAG = "ImageChildListActivity";
	
	/**
	 * Side length in pixels of each square grid cell, set once in onCreate from the screen width;
	 * it stays 0 when the device model is not 1, 2 or 3.
	 */
	private int imageWidth;
	private ImageListAdapter adapter;
	private GridView imageGrid;
	/**
	 * The default empty list is replaced in onCreate by the intent's "childlist" extra; the
	 * adapter, clicks and menu actions all index into it.
	 */
	private ArrayList<ImageListBean> allImages = new ArrayList<ImageListBean>();
	private int deviceModel;
	private DisplayMetrics displayMetrics;
	private OpenFilesInDefaultView  openFile;
	private Button lockBut;
	private String titleTxt;
	/**
	 * Beans the user has picked, in picking order; the locking task walks this list and the title
	 * count comes from its size.
	 */
	private ArrayList<ImageListBean> selectedImages = new ArrayList<ImageListBean>();
	private DBCommunicator dbCommunicator;
	/**
	 * Stored as the "filepath" column of every row the locking task inserts.
	 */
	private String outputFolderName;
	private ProgressDialog progressDialog;
	private FileUtils fileUtils;
	
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    private DisplayImageOptions options;
	
	private AdView adView;
	private boolean isInAppSuccess;
	
	/**
	 * Reset to true in onStart and at the end of onPause; only confirming a lock clears it, so
	 * that one pause does not close the screen.
	 */
	private boolean isHomePress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagechildlist_activity);
		
		imageGrid = (GridView) findViewById(R.id.imageGrid);
		imageGrid.setOnItemClickListener(new GridView_itemClick());
		
		lockBut = (Button) findViewById(R.id.lockBut);
		
		
		// When the stored in-app state reads "Success", no ad is requested and the ad view is left
		// as the layout sets it.
		isInAppSuccess = Common.readInAppData(ImageChildListActivity.this).equals("Success");
		
        adView = (AdView) findViewById(R.id.adView);
        
        if(!isInAppSuccess) { 
        	
        	// The ad view is shown only once an ad has actually loaded.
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
		
		openFile = new OpenFilesInDefaultView();
		dbCommunicator = new DBCommunicator(this);
		fileUtils = new FileUtils();
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.placeholder_image)
        .showImageForEmptyUri(R.drawable.placeholder_image)
        .showImageOnFail(R.drawable.placeholder_image)
        .cacheInMemory(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .resetViewBeforeLoading(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		
		// Replaces the default list, so each later read of allImages sees the beans passed in by
		// the caller.
		allImages = (ArrayList) getIntent().getSerializableExtra("childlist");
		titleTxt = getIntent().getStringExtra("foldername");
		outputFolderName = getIntent().getStringExtra("outputFolder");
		setTitle(titleTxt);
		setActionBarIconGone();
		
		deviceModel = Common.getDeviceModel(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Model 1 gets three columns' worth of width and models 2 and 3 get four; on a
		// 1080-pixel-wide screen that gives cells of 360 and 270 pixels.
		if(deviceModel == 1){
            imageWidth = displayMetrics.widthPixels/3;
		} else if(deviceModel == 2){
            imageWidth = displayMetrics.widthPixels/4;
		}else if(deviceModel == 3){
            imageWidth = displayMetrics.widthPixels/4;
        }
	    imageGrid.setColumnWidth(imageWidth);
		updateGridView();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		isHomePress = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Unless a lock was just confirmed, leaving the screen by any route ends it with result
		// code 1234 instead of keeping it in the back stack.
		if(isHomePress) {
			Intent in = new Intent();
			setResult(1234, in);
			finish();
		}
		isHomePress = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog goes with the screen, not with a pause, so it stays up while locking runs
		// and the selection can't change under the task. The task checks it for null.
		if(progressDialog != null)
			progressDialog.dismiss();
		
		progressDialog = null;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Drops decoded thumbnails once the screen is hidden; they are loaded again from file when
		// the grid redraws.
		imageLoader.clearMemoryCache();
	}
	
	/** Creating menu in action bar
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_childlist_activity_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.cl_selectall:
			selectAllClicked(item);
			break;
		case R.id.cl_cancel:
			close_but_click();
			break;
		}
		return true;
	}
	
	/** Updating grid view
	 * 
	 */
	private void updateGridView() {
		// The first call creates and attaches the adapter; later calls only redraw, since the
		// adapter reads allImages directly.
		if(adapter == null){
			adapter = new ImageListAdapter(this);
			imageGrid.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	/** Clearing the selection
	 * 
	 */
	private void close_but_click() {
		// Unlike the menu toggle, this leaves the select-all item's title as it is.
		for (ImageListBean bean : allImages) {
			bean.setSelected(false);
			selectedImages.remove(bean);
		}
		
		adapter.notifyDataSetChanged();
		setTitle(titleTxt);
	}
	
	/** Selecting all items
	 * 
	 * @param menuItem
	 */
	private void selectAllClicked(MenuItem menuItem) {
		// The item's own title text is the toggle state: "Select all" selects every bean, and any
		// other title unselects them, then the title and icon flip.
		if(menuItem.getTitle().toString().equals("Select all")){
			// Cleared first so beans already picked one by one are not added a second time.
			selectedImages.clear();
			for (ImageListBean bean : allImages) {
				bean.setSelected(true);
				selectedImages.add(bean);
			}
			menuItem.setTitle("Unselect all");
			menuItem.setIcon(R.drawable.unselect_all);
		}else{
			for (ImageListBean bean : allImages) {
				bean.setSelected(false);
				selectedImages.remove(bean);
			}
			menuItem.setTitle("Select all");
			menuItem.setIcon(R.drawable.select_all);
		}
		
		adapter.notifyDataSetChanged();
		updateTitleTextView();
	}
	
	/** Add files to locker
	 * 
	 * @param view
	 */
	public void lockClicked(View view){
		// With nothing selected the tap does nothing; the message is formatted with the selection
		// count.
		if(selectedImages.size()>0)  {
			
			String msg = String.format(getString(R.string.you_are_selected_file_do_you_want_to_lock), selectedImages.size());

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.lock));
			builder.setMessage(msg);
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.setPositiveButton(getString(R.string.lock), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					new LockingTask().execute();
					// Cleared so the pause that follows does not finish the screen with code 1234
					// while the task runs; the task finishes it with code 1111 instead.
					isHomePress = false;
				}
			});
			
			AlertDialog ad = builder.create();
			ad.show();
		}
	}
	
	/** Adapter for the items in the grid view
	 * 
	 */
	public class ImageListAdapter extends BaseAdapter {

		public Activity context;
		public LayoutInflater inflater;

		public ImageListAdapter(Activity context) {
			super();
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// Every row reports id 0, so positions, not ids, identify items.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if(convertView == null) {
				holder = new ViewHolder();
				// A new cell is inflated only when the grid has no recycled view; otherwise the
				// holder stored in the view's tag avoids repeated view lookups.
				convertView = inflater.inflate(R.layout.imagechildlist_items, null);
				holder.parent_layout = (RelativeLayout) convertView.findViewById(R.id.parent_layout);
				holder.imgView = (ImageView) convertView.findViewById(R.id.imageview1);
				holder.indicatorImg = (ImageView) convertView.findViewById(R.id.indicatorImg);
				holder.dullOverlay = (ImageView) convertView.findViewById(R.id.dullOverlay);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageListBean bean = allImages.get(position);

			// Sizes are set on every call because a recycled cell may come from another layout
			// pass; each cell is imageWidth square.
			holder.parent_layout.getLayoutParams().width = imageWidth;
			holder.parent_layout.getLayoutParams().height = imageWidth;
			holder.imgView.setMaxHeight(imageWidth);
			holder.imgView.setMaxWidth(imageWidth);

			// The bean's folder-name value is used as the image's full file path here and again
			// when locking.
			imageLoader.displayImage("file://" + bean.getFolderName(), holder.imgView, options);

			// Both states are always set, so a recycled cell never keeps the previous item's
			// overlay.
			if(bean.isSelected()){
				holder.indicatorImg.setVisibility(View.VISIBLE);
				holder.dullOverlay.setVisibility(View.VISIBLE);
			}else
			    {
				holder.indicatorImg.setVisibility(View.GONE);
				holder.dullOverlay.setVisibility(View.GONE);
			    }

			return convertView;
		}
		
		private class ViewHolder {
			RelativeLayout parent_layout;
			ImageView imgView;
			ImageView indicatorImg;
			ImageView dullOverlay;
		}
	}
	class GridView_itemClick  implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			// Updates the tapped cell's views directly instead of redrawing the whole grid.
			ImageListBean bean = allImages.get(position);
			ImageView indicatorImg = (ImageView) v.findViewById(R.id.indicatorImg);
			ImageView dullOverlayImg = (ImageView) v.findViewById(R.id.dullOverlay);

			if(bean.isSelected()){
				bean.setSelected(false);
				indicatorImg.setVisibility(View.GONE);
				dullOverlayImg.setVisibility(View.GONE);
				selectedImages.remove(bean);
				updateTitleTextView();
			}else{
				bean.setSelected(true);
				indicatorImg.setVisibility(View.VISIBLE);
				dullOverlayImg.setVisibility(View.VISIBLE);
				// Only newly selected items get the zoom-in animation on their indicator.
				Animation zoom_animation = AnimationUtils.loadAnimation(ImageChildListActivity.this, R.anim.zoom_in);
				indicatorImg.setAnimation(zoom_animation);
				selectedImages.add(bean);
				updateTitleTextView();
			}
		}

	}

	/** Updating the title text view
	 * 
	 */
	private void updateTitleTextView() {
		// The title shows the formatted selection count while anything is picked and falls back to
		// the folder name when the count reaches zero.
		if(selectedImages.size() > 0){
			setTitle(String.format(getString(R.string.no_of_items_selected),  selectedImages.size())); 
		}else{
			setTitle(titleTxt);
		}
	}
	
	/** Resolving the file path of a content uri
	 * 
	 */
	private String getFilePathFromContentUri(Uri contentUri, ContentResolver contentResolver) {
		String[] filePathColumn = {MediaStore.MediaColumns.DATA};
		Cursor cursor = contentResolver.query(contentUri, filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String filePath = cursor.getString(columnIndex);
		cursor.close();
		return filePath;
	}
	
	/**
	 * Progress messages go through publishProgress to the dialog on the UI thread; the file moves,
	 * database writes and media updates run in doInBackground.
	 */
	class LockingTask extends AsyncTask<Void, String, Void>{
		int currentValue;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ImageChildListActivity.this, null, ImageChildListActivity.this.getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads selectedImages from the background thread; the progress dialog stays up for
			// the whole run.
			for (int i = 0; i < selectedImages.size(); i++) {
				
				// Shows a one-based position, so the third of five files reads as item 3 of 5.
				publishProgress(String.format(getString(R.string.locking_items), (i+1), selectedImages.size()));
				
				ImageListBean bean = selectedImages.get(i);

				// The hidden folder is made inside the directory that GetImageFiles reports for
				// the file's path.
				String rootFolder = GetImageFiles.getFileLocation(bean.getFolderName());

				File f1 = new File(rootFolder+"/.DGL");
				
				Common.logI(TAG, "@@@@@@@@@@@@ :: "+bean.getFolderName()+" , "+rootFolder);

				// mkdirs returns false when the folder already exists, so isDirectory lets later
				// files reuse it; if neither holds, that file is skipped with no database row and
				// no move.
				if(f1.mkdirs() || f1.isDirectory()) {
					ContentValues conval = new ContentValues();
					// The index is appended as text, not added, so a millisecond value of 5000
					// with i = 12 gives "500012"; the index keeps ids apart when files are
					// processed within the same millisecond.
					String id = ""+System.currentTimeMillis()+i;
					conval.put("fileid", id);
					conval.put("filepath",outputFolderName);
					conval.put("filename",bean.getFilename());
					conval.put("thumbnailpath", bean.getThumbnailpath());
					conval.put("type", "image");
					
					// The row is written before the move, and the moved file is renamed to this
					// same id, which ties the two together.
					dbCommunicator.insertvalues(conval, "lockedfiles");
					
					fileUtils.moveFile(bean.getFolderName(), rootFolder+"/.DGL/"+id);
					
					// On versions after Jelly Bean MR2 each moved file's media entry is deleted
					// one by one; paths containing a single quote are skipped because the path is
					// placed inside a quoted where clause.
					if(Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT && !bean.getFolderName().contains("'")) {
						getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "='"+bean.getFolderName()+"'", null);
					}
				}

			}
			
			// Older versions instead get one media-mounted broadcast for the whole external
			// storage after the loop.
			if(Build.VERSION_CODES.JELLY_BEAN_MR2 >= Build.VERSION.SDK_INT) {
				Common.logI(TAG, "@@@@@@@@@@@@@ below kitkat");
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
			
			// Runs once after all files are processed, so the backup includes every row inserted
			// above.
			BackupDB.getInstance(ImageChildListActivity.this).backupData();
			return null;
		}
		@Override
		protected void onProgressUpdate(String... values) {
			
			if(progressDialog != null)
			progressDialog.setMessage(values[0]);
			
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog may already be gone if onDestroy ran, hence the null check; finishing
			// with 1111 tells the caller that locking completed.
			if(progressDialog != null)
				progressDialog.dismiss();
			Toast.makeText(ImageChildListActivity.this, getString(R.string.successfully_locked), Toast.LENGTH_LONG).show();
			Intent in = new Intent();
			setResult(1111, in);
			finish();
		}
		
	}
	
}
