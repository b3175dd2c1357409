/*
 * Shows the locked video entries of one folder in a grid. The entries are rows of the lockedfiles
 * table whose type is 'video' and whose filepath equals the folder name passed in the intent.
 * onStart reloads them into allImages, refreshes the grid and leaves edit mode. In edit mode, taps
 * and select-all fill selectedImages, which the adapter, the move dialog and the two background
 * tasks all read. Unlock moves each file from its root's .DGL folder to UnlockedItems/<folder>,
 * and delete removes the row and the file; both back up the database and finish with result 1111.
 * Any pause that isHomePress has not excused finishes the activity with result 1234, and a 1234
 * coming back from a child screen is passed on the same way.
 */
package kk.video.imagelocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.squareup.picasso.Picasso;

import dn3.gallerylocker.R;

import java.io.File;
import java.util.ArrayList;

import kk.commonutils.BackupDB;
import kk.commonutils.BitmapUtils;
import kk.commonutils.Common;
import kk.commonutils.DBCommunicator;
import kk.commonutils.FileUtils;
import kk.gallerylock.BaseActivity;
import kk.image.utils.OpenFilesInDefaultView;
import kk.video.datasources.ImageListBean;
import kk.video.utils.GetImageFiles;

/**
 * The locked videos of one folder: edit mode unlocks, deletes or moves a selection, a tap plays a
 * video in the device's player, and the add button picks more from the phone.
 */
public class ImageChildListHiddenActivity extends BaseActivity {

	final String TAG = "ImageChildListHiddenActivity";
	DBCommunicator dbCommunicator;
	FileUtils fileUtils;
	GridView imageGrid;
	ImageListAdapter adapter;
	OpenFilesInDefaultView openFile;
	BitmapUtils bitmapUtils;
	private DisplayMetrics displayMetrics;
	ImageView imgNoFiles;

	private LinearLayout editEnableView;

	private MenuItem cancelBut, editBut, selectAllMenu;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler();
	private FloatingActionButton fab_addnew;

	/**
	 * Starts below any real position, so the first onScroll call (first visible item 0) counts as
	 * a downward move and hides the add button.
	 */
	private int mPreviousVisibleItem = -1;
	/**
	 * Comes from Common.getDeviceModel. Only 1, 2 and 3 set a column width in onCreate.
	 */
	private int deviceModel;
	private int imageWidth;
	ArrayList<ImageListBean> allImages = new ArrayList<ImageListBean>();
	/**
	 * Holds the same bean objects as allImages. A reload makes new beans, so entries left here no
	 * longer match the grid.
	 */
	ArrayList<ImageListBean> selectedImages = new ArrayList<ImageListBean>();
	ArrayList<String> allFolders = new ArrayList<String>();
	String titleTxt;
	/**
	 * True while edit mode is on. getView and the item click listener only show selection overlays
	 * or toggle selection when it is set.
	 */
	boolean selecting;
	/**
	 * Reset to true in onStart and after every pause. It is cleared just before opening the
	 * picker, the player or a background task, so that pause does not finish the screen.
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
		// The ad is requested only when the stored in-app value is not exactly "Success". The ad
		// view is made visible only once an ad has loaded.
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

		// Starts hidden without animation. One second later it appears animated, and the show and
		// hide animations for later scroll events are set then.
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

				// A rising first visible position means scrolling down, which hides the button;
				// scrolling up shows it. An unchanged position leaves it as it is.
				if (firstVisibleItem > mPreviousVisibleItem) {
					fab_addnew.hide(true);
				} else if (firstVisibleItem < mPreviousVisibleItem) {
					fab_addnew.show(true);
				}

				mPreviousVisibleItem = firstVisibleItem;
			}
		});

		openFile = new OpenFilesInDefaultView();
		dbCommunicator = new DBCommunicator(this);
		fileUtils = new FileUtils();

		bitmapUtils = new BitmapUtils(this);
		// The current folder is taken out of the list below, so the move dialog offers only other
		// folders.
		allFolders = getIntent().getStringArrayListExtra("allfolders");
		titleTxt = getIntent().getStringExtra("foldername");
		setTitle(titleTxt);
		setActionBarIconGone();
		allFolders.remove(titleTxt);

		deviceModel = Common.getDeviceModel(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Picks the column count by device model: model 1 gives three columns and models 2 and 3
		// give four. For example, a 1080 px wide screen gives 360 px cells for model 1 and 270 px
		// for the others.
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
		// Reloading on every start makes files added through the picker show up when it returns.
		isHomePress = true;
		loadHiddenFilesFromDB();
		updateGridView();
		switchEditMode(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unless a planned navigation cleared the flag, any pause ends this screen with result
		// 1234. Resetting the flag afterwards makes the next pause do the same unless it is
		// cleared again.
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
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so a 1234 from either the picker or the player closes
		// this screen as well and passes 1234 up.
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
		// switchEditMode returns early while editBut is null, so this call applies the menu state
		// once the menu items exist.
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
		// Every item, handled or not, is reported as consumed.
		return true;
	}

	/**
	 * The adapter is created once and reads allImages directly, so later calls only notify it. An
	 * empty list shows the placeholder image, which also opens the picker when tapped.
	 */
	private void updateGridView() {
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
		// Keeps the pause caused by the picker from finishing this screen. The picker receives the
		// current folder name, and its request code is not checked on return.
		isHomePress = false;
		Intent in = new Intent(this, ImageListActivity.class);
		in.putExtra("folder", titleTxt);
		startActivityForResult(in, 0);
	}

	private void cancelButtonClick() {
		switchEditMode(false);
	}

	public void moveButtonClick(View view) {
		// Does nothing unless something is selected and at least one other folder exists.
		if (selectedImages.size() != 0 && allFolders.size() >= 1) {
			final CharSequence[] items = allFolders
					.toArray(new CharSequence[allFolders.size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.choose_folder));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					for (ImageListBean bean : selectedImages) {
						// Rewrites the folder value of each selected file id in lockedfiles to the
						// chosen folder name, then backs up the database once for the whole batch.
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

	/**
	 * Turning edit mode on hides the add button and shows the bottom action bar plus the
	 * select-all and cancel items. Turning it off shows the edit item only when files exist and
	 * clears every selection. Both paths refresh the grid and the title.
	 */
	private void switchEditMode(boolean state) {
		if (editBut == null) {
			return;
		}

		if (state) {
			selecting = true;
			editBut.setVisible(false);
			selectAllMenu.setVisible(true);
			fab_addnew.setVisibility(View.GONE);
			editEnableView.setVisibility(View.VISIBLE);
			cancelBut.setVisible(true);
		} else {
			selecting = false;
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
			setTitle(titleTxt);

			for (ImageListBean bean : allImages) {
				bean.setSelected(false);
				// Unselects each bean currently in the grid and drops it from the selection.
				selectedImages.remove(bean);
			}
		}
		updateGridView();
		updateTitleTextView();
	}
	
	public void backButClick(View view) {
		finish();
	}

	private void selectAllClicked(MenuItem menuItem) {
		// The mode is chosen from the item's current title, so this string must match the titles
		// set here and in switchEditMode exactly. Clearing first keeps a second select-all from
		// adding duplicates.
		if (menuItem.getTitle().toString().equals("Select all")) {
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
				selectedImages.remove(bean);
			}
			menuItem.setTitle("Select all");
			menuItem.setIcon(R.drawable.select_all);
		}
		updateGridView();
		updateTitleTextView();
	}

	private void loadHiddenFilesFromDB() {
		allImages.clear();
		// Columns are read by position: 0 is the file id, 1 the folder name, 2 the file name and 3
		// the thumbnail path. The query binds the folder name to the filepath column. Rows with an
		// empty file name are skipped. An exception is only logged, leaving whatever rows were
		// added before it.
		SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery("select * from lockedfiles where type='video' and filepath=?",
					new String[] { titleTxt });
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					ImageListBean bean = new ImageListBean();
					bean.setFileid(c.getString(0));
					bean.setFolderName(c.getString(1));
					bean.setFilename(c.getString(2));
					bean.setThumbnailpath(c.getString(3));
					if (!TextUtils.isEmpty(c.getString(2))) {
						allImages.add(bean);
					}
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("DB Error", e.toString());
		}

	}

	private void unlockProcess() {
		if (selectedImages.size() > 0) {
			// The confirmation message includes the selected count. The task starts only after the
			// positive button is pressed.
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
							isHomePress = false;
						}
					});
			builder.create().show();
		}
	}

	private void deleteProcess() {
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
	
	/**
	 * Shows the folder name only when nothing is selected and edit mode is off. Otherwise it shows
	 * the count, so entering edit mode with no selection shows a count of 0.
	 */
	private void updateTitleTextView() {
		if (selectedImages.size() <= 0 && !selecting) {
			setTitle(titleTxt);
		} else {
			setTitle(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
		}
	}

	private class DeleteTask extends AsyncTask<Void, String, Void> {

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
			for (ImageListBean bean : selectedImages) {
				publishProgress(String.format(
						getString(R.string.deleting_items), i++, selectedImages.size()));
				dbCommunicator.deleteTableRow("lockedfiles",
						bean.getFileid());
				String rootFolder = GetImageFiles.whereFileLocated(bean.getFileid());
				// Locked files are stored under their id, not their name, inside the .DGL folder
				// of the root that GetImageFiles reports for that id.
				fileUtils.deleteFile(rootFolder + "/.DGL/" + bean.getFileid());
			}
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
			// The screen closes with result 1111 instead of reloading its grid.
			Toast.makeText(ImageChildListHiddenActivity.this,
					getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
			Intent in = new Intent();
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

				String rootFolder = GetImageFiles.whereFileLocated(bean.getFileid());
				File f1 = new File(rootFolder + "/UnlockedItems/" + bean.getFolderName());
				// If the target folder can neither be created nor already exists, the item is
				// skipped and its row stays in lockedfiles.
				if (f1.mkdirs() || f1.isDirectory()) {

					// The row is deleted only when the move reports success. A failed move keeps
					// the entry locked, though the scan below still runs.
					if (fileUtils.moveFile(rootFolder + "/.DGL/" + bean.getFileid(),
							rootFolder + "/UnlockedItems/" + bean.getFolderName() + "/"
									+ bean.getFilename())) {
						dbCommunicator.deleteTableRow(
								"lockedfiles", bean.getFileid());
					}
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
			setResult(1111, in);
			finish();
		}

	}

	/**
	 * Binds allImages to square grid cells, each showing a thumbnail and, in edit mode, selection
	 * overlays.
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

			// Every position reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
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
			// Every cell is forced to imageWidth by imageWidth, the column width chosen in
			// onCreate.
			holder.parent_layout.getLayoutParams().width = imageWidth;
			holder.parent_layout.getLayoutParams().height = imageWidth;
			holder.imgView.setMaxHeight(imageWidth);
			holder.imgView.setMaxWidth(imageWidth);

			String rootFolder = GetImageFiles.whereFileLocated(bean.getFileid());
			// The stored thumbnail path is appended directly after "/.DGL", so it carries its own
			// leading separator. If no thumbnail file exists, the frame is loaded from the locked
			// video itself.
			File thumbnail = new File(rootFolder + "/.DGL" + bean.getThumbnailpath());
			if (thumbnail.exists()) {
				Picasso.with(context).load(thumbnail).placeholder(R.drawable.placeholder_video).into(holder.imgView);
			} else {
				bitmapUtils.loadBitmap(context, rootFolder + "/.DGL/" + bean.getFileid(), holder.imgView);
			}

			// Both overlay views are set on every bind, so recycled cells never keep the selection
			// state of an earlier item.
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
					// The zoom animation is applied only to the indicator when an item becomes
					// selected; unselecting hides it without animation.
					Animation zoom_animation = AnimationUtils.loadAnimation(ImageChildListHiddenActivity.this, R.anim.zoom_in);
					indicatorImg.setAnimation(zoom_animation);
					selectedImages.add(bean);
					updateTitleTextView();
				}
			} else {
				isHomePress = false; 

				openFile.open(ImageChildListHiddenActivity.this, GetImageFiles.whereFileLocated(bean.getFileid()) + "/.DGL/" + bean.getFileid(), "video/*");
			}
		}
	}

}
