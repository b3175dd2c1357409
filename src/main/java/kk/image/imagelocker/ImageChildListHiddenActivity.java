/*
 * Shows the hidden images of one folder in a grid and lets the user move them to another folder,
 * unlock them back into a visible directory, or delete them. onStart reloads the beans from the
 * lockedfiles table, refreshes the grid and leaves edit mode. A selection is kept twice, as each
 * bean's selected flag and as the selectedImages list, and the menu handlers, item clicks and
 * switchEditMode keep the two in step. The isHomePress flag is set again at each start and pause
 * and cleared before any child screen or task starts. If it is still set when the screen pauses,
 * the screen returns 1234 and closes; the unlock and delete tasks return 1111 and close.
 */
package kk.image.imagelocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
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

/**
 * A grid screen for one hidden folder, named by the "foldername" intent extra, which also serves
 * as the filepath value in the database query.
 */
public class ImageChildListHiddenActivity extends BaseActivity {

	final String TAG = "ImageChildListHiddenActivity";
	DBCommunicator dbCommunicator;
	FileUtils fileUtils;
	GridView imageGrid;
	ImageListAdapter adapter;
	OpenFilesInDefaultView openFile;
	DisplayImageOptions options;
	private DisplayMetrics displayMetrics;
	ImageView imgNoFiles;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private LinearLayout editEnableView;

	private MenuItem cancelBut, editBut, selectAllMenu;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler();
	private FloatingActionButton fab_addnew;

	/**
	 * Starting at -1 means the first onScroll call, with position 0, counts as a downward scroll
	 * and hides the add button.
	 */
	private int mPreviousVisibleItem = -1;
	private int deviceModel;
	private int imageWidth;
	/**
	 * Holds the beans of the current folder; loadHiddenFilesFromDB clears and refills it, and the
	 * adapter reads it directly.
	 */
	ArrayList<ImageListBean> allImages = new ArrayList<ImageListBean>();
	/**
	 * Holds the same bean objects that sit in allImages, added by item clicks and select-all, so
	 * its size is the count shown in the title and dialogs.
	 */
	ArrayList<ImageListBean> selectedImages = new ArrayList<ImageListBean>();
	ArrayList<String> allFolders = new ArrayList<String>();
	String titleTxt; // When coming switch mode this field is useful
	boolean selecting;
	/**
	 * Set again in onStart and after each pause; cleared only before a child screen or background
	 * task starts, so onPause can tell a pause it started itself from any other pause.
	 */
	boolean isHomePress;


	private boolean isInAppSuccess;
	AdView adView;
	private int selectionOverlaySize = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagechildlist_hidden_activity);

		imageGrid = (GridView) findViewById(R.id.imageGrid);
		imageGrid.setOnItemClickListener(new GridView_itemClick());

		imgNoFiles = (ImageView) findViewById(R.id.imgNoFiles);
		fab_addnew = (FloatingActionButton) findViewById(R.id.fab_addnew);
		editEnableView = (LinearLayout) findViewById(R.id.editEnableView);
		// Ads are requested only when the stored in-app value is not exactly "Success", and the ad
		// view is made visible only after an ad has loaded.
		isInAppSuccess = Common.readInAppData(this).equals("Success");

		adView = (AdView) findViewById(R.id.adView);
		if (!isInAppSuccess) {
			AdListener adListener = new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adView.setVisibility(View.VISIBLE);
				}
			};

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.setAdListener(adListener);
			adView.loadAd(adRequest);
		}

		imgNoFiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addFromPhoneClicked(null);
			}
		});

		// The button starts hidden without animation and appears after 1000 ms. Its slide
		// animations are set only at that point, so later scroll-driven hides and shows use them.
		fab_addnew.hide(false);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fab_addnew.show(true);
				fab_addnew.setShowAnimation(AnimationUtils.loadAnimation(
						ImageChildListHiddenActivity.this, R.anim.show_from_bottom));
				fab_addnew.setHideAnimation(AnimationUtils.loadAnimation(
						ImageChildListHiddenActivity.this, R.anim.hide_to_bottom));

			}
		}, 1000);

		fab_addnew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFromPhoneClicked(null);
			}
		});

		imageGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Compares the first visible position with the one from the previous call: moving
				// down hides the button, moving up shows it, and an unchanged position leaves it
				// as it is.
				if (firstVisibleItem > mPreviousVisibleItem) {
					fab_addnew.hide(true);
				} else if (firstVisibleItem < mPreviousVisibleItem) {
					fab_addnew.show(true);
				}

				mPreviousVisibleItem = firstVisibleItem;
			}
		});

		// Initializing

		openFile = new OpenFilesInDefaultView();
		dbCommunicator = new DBCommunicator(this);
		fileUtils = new FileUtils();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder_image)
				.showImageForEmptyUri(R.drawable.placeholder_image)
				.showImageOnFail(R.drawable.placeholder_image)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The list of all folders comes from the caller and feeds the move dialog once the current
		// folder is taken out.
		allFolders = getIntent().getStringArrayListExtra("allfolders");
		titleTxt = getIntent().getStringExtra("foldername");
		setTitle(titleTxt);
		setActionBarIconGone();
		allFolders.remove(titleTxt); // Current folder should not show in
										// move option.

		// Column width depends on the device size class
		deviceModel = Common.getDeviceModel(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Example: on a screen 1080 px wide, value 1 gives 360 px columns, and 2 or 3 gives 270
		// px. The same width sizes each cell square in getView.
		if(deviceModel == 1){
			imageWidth = displayMetrics.widthPixels/3;
		}else if(deviceModel == 2){
			imageWidth = displayMetrics.widthPixels/4;
		}else if(deviceModel == 3){
			imageWidth = displayMetrics.widthPixels/4;
		}
		imageGrid.setColumnWidth(imageWidth);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start first sets the flag again, then rebuilds the list from the database, so
		// changes made in child screens show up on return.
		isHomePress = true;
		loadHiddenFilesFromDB();
		updateGridView();
		switchEditMode(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag is still true only if nothing cleared it since the last start or pause. The
		// screen then hands back 1234 and closes instead of staying paused.
		if (isHomePress) {
			Intent in = new Intent();
			setResult(1234, in);
			finish();
		}
		isHomePress = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog goes with the screen, not with a pause, so it stays up while a task runs and
		// the selection can't change under it. The tasks null-check progressDialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the bitmaps that the display options cache in memory once the grid can no
		// longer be seen.
		imageLoader.clearMemoryCache();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a child screen returns 1234, this screen passes the same code on and closes, so the
		// code travels back up through every screen opened this way.
		if (resultCode == 1234) {
			Intent in = new Intent();
			setResult(1234, in);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_childlist_hidden_activity_menu,
				menu);
		cancelBut = menu.findItem(R.id.clh_cancel);
		editBut = menu.findItem(R.id.clh_edit);
		selectAllMenu = menu.findItem(R.id.clh_selectall);
		// The call in onStart returns early while editBut is still null, so the menu state is set
		// here, once the menu items exist.
		switchEditMode(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		case R.id.clh_selectall:
			selectAllClicked(item);
			break;
		case R.id.clh_edit:
			editButtonClick();
			break;
		case R.id.clh_cancel:
			cancelButtonClick();
			break;

		}
		return true;
	}

	private void updateGridView() {
		// The first non-empty load creates the adapter; later loads only notify it, because it
		// reads allImages directly.
		if (allImages != null && allImages.size() > 0) {
			if (adapter == null) {
				adapter = new ImageListAdapter(this);
				imageGrid.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			imgNoFiles.setVisibility(View.GONE);
		} else {
			imgNoFiles.setVisibility(View.VISIBLE);
		}
	}

	public void unLockButtonClick(View view) {
		unlockProcess();
	}

	public void deleteClick(View view) {
		deleteProcess();
	}

	private void editButtonClick() {
		switchEditMode(true);
	}

	public void addFromPhoneClicked(View view) {
		// Cleared so the pause caused by opening the picker does not close this screen.
		isHomePress = false;
		Intent in = new Intent(this, ImageListActivity.class);
		in.putExtra("folder", titleTxt);
		startActivityForResult(in, 0);
	}

	private void cancelButtonClick() {
		switchEditMode(false);
	}

	public void moveButtonClick(View view) {
		// The dialog items are built from allFolders in order, so the tapped index maps straight
		// back to the chosen folder name.
		if (selectedImages.size() != 0 && allFolders.size() >= 1) { // After removing
																// currentFolder
																// at least one
																// folder should
																// remain.
			final CharSequence[] items = allFolders
					.toArray(new CharSequence[allFolders.size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.choose_folder));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// Each selected row gets the chosen folder written to it in the database, and
					// the database is backed up once after the loop rather than once per file.
					for (ImageListBean bean : selectedImages) {
						dbCommunicator.updateFolderValues(items[item].toString(),
								bean.getFileid(), "lockedfiles");
					}
					BackupDB.getInstance(ImageChildListHiddenActivity.this).backupData();
					// The reload makes new beans, so the moved ones leave the selection here.
					selectedImages.clear();
					loadHiddenFilesFromDB();
					updateGridView();
					switchEditMode(false);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	private void switchEditMode(boolean state) {
		// Before the options menu is built, none of the menu items exist, so the whole switch is
		// skipped, including the grid and title refresh.
		if (editBut == null) {
			return;
		}

		// Edit mode swaps the add button for the edit bar and shows the select-all and cancel
		// items.
		if (state) {
			selecting = true;
			editBut.setVisible(false);
			selectAllMenu.setVisible(true);
			fab_addnew.setVisibility(View.GONE);
			editEnableView.setVisibility(View.VISIBLE);
			cancelBut.setVisible(true);
		} else {
			selecting = false;
			// The edit item is offered only when the folder holds at least one image.
			if (allImages.size() > 0) {
				editBut.setVisible(true);
			}else{
				editBut.setVisible(false);
			}
			fab_addnew.setVisibility(View.VISIBLE);
			editEnableView.setVisibility(View.GONE);
			cancelBut.setVisible(false);
			selectAllMenu.setVisible(false);
			selectAllMenu.setTitle("Select all"); // The next edit mode starts unselected.
			selectAllMenu.setIcon(R.drawable.select_all);
			setTitle(titleTxt); // Set title should be called when Selecting --false.

			for (ImageListBean bean : allImages) {
				bean.setSelected(false);
				selectedImages.remove(bean);// To maintain allFiles synchronous
												// and remove selectedFiles by
												// select option.
			}
		}
		updateGridView();
		updateTitleTextView();
	}
	
	public void backButClick(View view) {
		finish();
	}

	private void selectAllClicked(MenuItem menuItem) {
		// The menu title doubles as the select-all state, so the text set here and in
		// switchEditMode must match this comparison exactly.
		if (menuItem.getTitle().toString().equals("Select all")) {
			// Cleared first so that beans picked one by one earlier are not added a second time.
			selectedImages.clear();
			for (ImageListBean bean : allImages) {
				bean.setSelected(true);
				selectedImages.add(bean);
			}
			menuItem.setTitle("Unselect all");
			menuItem.setIcon(R.drawable.unselect_all);
		} else {
			for (ImageListBean bean : allImages) {
				bean.setSelected(false);
				selectedImages.remove(bean);// To maintain allFiles
												// synchronous and remove
												// selectedFiles by select
												// option.
			}
			menuItem.setTitle("Select all");
			menuItem.setIcon(R.drawable.select_all);
		}
		updateGridView();
		updateTitleTextView();
	}

	private void loadHiddenFilesFromDB() {
		// The list is emptied before the query, so a database error leaves only the rows read
		// before it failed.
		allImages.clear();
		SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
		try {
			// Columns are read by position: 0 becomes the file id, 1 the folder name, 2 the file
			// name and 3 the thumbnail path. A change to the table's column order would shift
			// these values.
			Cursor c = db.rawQuery("select * from lockedfiles where type='image' and filepath=?",
					new String[] { titleTxt });
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					ImageListBean bean = new ImageListBean();
					bean.setFileid(c.getString(0));
					bean.setFolderName(c.getString(1));
					bean.setFilename(c.getString(2));
					bean.setThumbnailpath(c.getString(3));
					if (!TextUtils.isEmpty(c.getString(2))) { // To avoid corrupted file added to list.
						allImages.add(bean);
					}
				} while (c.moveToNext());
			}
			c.close();
			// The database is opened and closed on every load, so each call stands alone.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are only logged; the grid then shows whatever was loaded, or the no-files
			// image when nothing was.
			Log.i("DB Error", e.toString());
		}

	}

	private void unlockProcess() {
		// With nothing selected no dialog appears. Otherwise the selected count is formatted into
		// the confirmation message.
		if (selectedImages.size() > 0) {
			String msg = String.format(getString(R.string.you_are_selected_file_do_you_want_to_unlock), selectedImages.size());

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.unlock));
			builder.setMessage(msg);
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.setPositiveButton(getString(R.string.unlock),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							new UnLockingTask().execute();
							// Cleared so that a pause while the task runs does not close the
							// screen with 1234 before the task sets its own result.
							isHomePress = false;
						}
					});
			builder.create().show();
		}
	}

	private void deleteProcess() {
		// Same confirm-then-run pattern as unlocking, but it starts DeleteTask.
		if (selectedImages.size() != 0) {
			String msg = String.format(getString(R.string.you_are_selected_file_do_you_want_to_delete), selectedImages.size());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.delete));
			builder.setMessage(msg);
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.setPositiveButton(getString(R.string.delete),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							new DeleteTask().execute();
							isHomePress = false;
						}
					});
			builder.create().show();
		}
	}
	
	private void updateTitleTextView() {
		// The plain folder name shows only outside edit mode with nothing selected. Entering edit
		// mode with nothing picked therefore shows a count of 0.
		if (selectedImages.size() <= 0 && !selecting) {
			setTitle(titleTxt);
		} else {
			setTitle(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
		}
	}

	private class DeleteTask extends AsyncTask<Void, String, Void> {

		/**
		 * A one-based counter for the progress text. With 3 selected images, the messages carry 1,
		 * 2 and 3, each with the total of 3.
		 */
		int i = 1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(
					ImageChildListHiddenActivity.this, null,
					getString(R.string.deleting));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread over selectedImages. For each bean it removes the database
			// row first, then the file stored under its root folder in the .DGL directory, named
			// by file id.
			for (ImageListBean bean : selectedImages) {
				publishProgress(String.format(
						getString(R.string.deleting_items), i++, selectedImages.size()));
				dbCommunicator.deleteTableRow("lockedfiles",
						bean.getFileid());
				String rootFolder = GetImageFiles.whereFileLocated(bean.getFileid());
				fileUtils.deleteFile(rootFolder + "/.DGL/" + bean.getFileid());
			}
			// A single backup after every row is gone, so the saved copy matches the final table.
			BackupDB.getInstance(ImageChildListHiddenActivity.this).backupData();
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// The dialog may already be dismissed and set to null by onDestroy while the task is
			// still running.
			if (progressDialog != null)
				progressDialog.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(ImageChildListHiddenActivity.this,
					getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
			Intent in = new Intent();
			// Closes with result 1111 instead of reloading, since the task has changed the
			// folder's contents.
			setResult(1111, in);
			finish();
		}

	}

	private class UnLockingTask extends AsyncTask<Void, String, Void> {

		int i = 1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(
					ImageChildListHiddenActivity.this, null,
					getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (ImageListBean bean : selectedImages) {

				publishProgress(String.format(
						getString(R.string.unlocking_items), i++, selectedImages.size()));

				// Lets move it to UnlockedItems folder
				// Create a folder with foldername and move selected files.
				String rootFolder = GetImageFiles.whereFileLocated(bean.getFileid());
				// Each image goes to an UnlockedItems subfolder named after its stored folder
				// name, under the root folder where the file was found.
				File f1 = new File(rootFolder + "/UnlockedItems/" + bean.getFolderName());
				// mkdirs returns false when the directory already exists, so isDirectory lets an
				// existing folder pass too. If neither holds, the image is skipped and its row
				// stays.
				if (f1.mkdirs() || f1.isDirectory()) {

					// Moving Files, then deleting from DB once the file is back
					if (fileUtils.moveFile(rootFolder + "/.DGL/" + bean.getFileid(),
							rootFolder + "/UnlockedItems/" + bean.getFolderName() + "/"
									+ bean.getFilename())) {
						dbCommunicator.deleteTableRow(
								"lockedfiles", bean.getFileid());
					}
					// Asks the media scanner to index the new path so it shows up to media apps.
					// The request is made even when the move returned false.
					MediaScannerConnection.scanFile(
							ImageChildListHiddenActivity.this,
							new String[] { rootFolder + "/UnlockedItems/" + bean.getFolderName() + "/"
									+ bean.getFilename() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {

								}
							});
				}
				
			}
			// The backup runs once, after every row that could be removed is gone.
			BackupDB.getInstance(ImageChildListHiddenActivity.this).backupData();
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (progressDialog != null)
				progressDialog.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(ImageChildListHiddenActivity.this,
					getString(R.string.successfully_unlocked), Toast.LENGTH_LONG).show();
			Intent in = new Intent();
			// Same ending as deletion: the caller gets 1111 and this screen closes.
			setResult(1111, in);
			finish();
		}

	}

	/**
	 * Binds allImages to the grid cells. It keeps no copy, so every list change must be followed
	 * by notifyDataSetChanged.
	 */
	public class ImageListAdapter extends BaseAdapter {

		public Activity context;
		public LayoutInflater inflater;

		public ImageListAdapter(Activity context) {

			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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

			// Every item gets id 0; the click handler works by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Only a new cell is inflated and has its views looked up; recycled cells reuse the
			// holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.imagechildlist_items,
						null);
				holder.parent_layout = (RelativeLayout) convertView
						.findViewById(R.id.parent_layout);
				holder.imgView = (ImageView) convertView
						.findViewById(R.id.imageview1);
				holder.indicatorImg = (ImageView) convertView
						.findViewById(R.id.indicatorImg);
				holder.dullOverlay = (ImageView) convertView.findViewById(R.id.dullOverlay);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			ImageListBean bean = allImages.get(position);
			// Size is set on every bind, since a recycled cell carries the layout params it was
			// given earlier.
			holder.parent_layout.getLayoutParams().width = imageWidth;
			holder.parent_layout.getLayoutParams().height = imageWidth;
			holder.imgView.setMaxHeight(imageWidth);
			holder.imgView.setMaxWidth(imageWidth);

			String rootFolder = GetImageFiles.whereFileLocated(bean.getFileid());
			// Loads the image from the hidden copy through a file URI, with the placeholder shown
			// while loading, for an empty URI and on failure.
			imageLoader.displayImage("file://" + rootFolder + "/.DGL/" + bean.getFileid(),
					holder.imgView, options);

			// Both overlays are set on every bind because a recycled cell keeps the visibility it
			// had for its last image.
			if (selecting) {
				if (bean.isSelected()) {
					holder.indicatorImg.setVisibility(View.VISIBLE);
					holder.dullOverlay.setVisibility(View.VISIBLE);
				} else {
					holder.indicatorImg.setVisibility(View.GONE);
					holder.dullOverlay.setVisibility(View.GONE);
				}
			} else {
				holder.indicatorImg.setVisibility(View.GONE);
				holder.dullOverlay.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {

			ImageView imgView;
			ImageView indicatorImg;
			ImageView dullOverlay;
			RelativeLayout parent_layout;
		}

	}

	private class GridView_itemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,long id) {

			// Selection is toggled on the clicked cell's own views without rebinding the grid, and
			// the bean flag is kept so later binds draw the same state.
			ImageListBean bean = allImages.get(position);
			ImageView indicatorImg = (ImageView) v.findViewById(R.id.indicatorImg);
			ImageView dullOverlayImg = (ImageView) v.findViewById(R.id.dullOverlay);

			if (selecting) {

				if (bean.isSelected()) {
					bean.setSelected(false);
					indicatorImg.setVisibility(View.GONE);
					dullOverlayImg.setVisibility(View.GONE);
					selectedImages.remove(bean);
					updateTitleTextView();
				} else {
					bean.setSelected(true);
					indicatorImg.setVisibility(View.VISIBLE);
					dullOverlayImg.setVisibility(View.VISIBLE);
					// The zoom animation runs only when an image becomes selected, not when it is
					// unselected.
					Animation zoom_animation = AnimationUtils.loadAnimation(ImageChildListHiddenActivity.this, R.anim.zoom_in);
					indicatorImg.setAnimation(zoom_animation);
					selectedImages.add(bean);
					updateTitleTextView();
				}
			} else {
				isHomePress = false; 
				// isHomePress Flag is just here to find out Home key is pressed or not.

				Intent in = new Intent(ImageChildListHiddenActivity.this, ImageViewerActivity.class);
				in.putExtra("childlist", allImages);
				in.putExtra("position", position);
				startActivityForResult(in, 0);
			}
		}
	}

}
