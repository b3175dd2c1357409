/*
 * Shows the hidden image folders as a grid and handles creating, opening, renaming, unlocking and
 * deleting them. On each onStart, Loading_task reads the lockedfiles rows of type image off the UI
 * thread and groups them by folder into fresh lists. In onPostExecute it swaps those lists into
 * the fragment's fields, so the adapter and click listeners only ever read them on the UI thread.
 * Tapping a tile or creating a folder opens ImageChildListHiddenActivity, and a long press offers
 * rename, unlock or delete. UnLockingTask and DeleteTask change files and rows in the background,
 * back the database up and reload the grid, sharing one progressDialog field that onPause clears.
 */
package kk.gallerylock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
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
import kk.image.datasources.AllImageListBean;
import kk.image.datasources.ImageListBean;
import kk.image.imagelocker.ImageChildListHiddenActivity;
import kk.image.utils.GetImageFiles;

public class ImageFragment extends Fragment {

    final String TAG = "ImageListHiddenActivity";
    GridView imageGrid;
    ImageView imgNoFiles;
    ImageListAdapter adapter;
    DBCommunicator dbCommunicator;
    SharedPreferences prefs;
    /**
     * allFolders and allImages are appended together, so index n of allFolders names the folder
     * whose group is allImages.get(n); allFiles holds every non-empty file name read.
     */
    ArrayList<String> allFolders, allFiles;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    GalleryMainActivity galleryMainActivity;
    ArrayList<AllImageListBean> allImages = new ArrayList<AllImageListBean>();
    FileUtils fileUtils;
    /**
     * First visible grid position at the previous scroll callback, compared with the next one to
     * decide whether the button hides or shows; starts at 0.
     */
    private int mPreviousVisibleItem;
    private DisplayMetrics displayMetrics;
    /**
     * imageWidth ends up as the side of each square tile in pixels after the gap is taken off;
     * spaceValue is that gap, also used for spacing and padding.
     */
    private int imageWidth, spaceValue, deviceModel;
    /**
     * Shared by both background tasks and nulled in onPause; their progress and finish callbacks
     * check it for null before touching it.
     */
    private ProgressDialog progressDialog;
    /**
     * Runs the delayed button show and the 200 ms tap-overlay reset.
     */
    Handler handler = new Handler();

    public ImageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the views, wires the grid, button and empty-state clicks, and sizes the tiles; no
        // data is read here, as onStart starts the load.
        View rootView = inflater.inflate(R.layout.imagelist_hidden_activity, container, false);

        imageGrid = (GridView) rootView.findViewById(R.id.imageGrid);
        imageGrid.setOnItemClickListener(new GridItemClickListener());
        imageGrid.setOnItemLongClickListener(new GridItemLongClickListener());
        imgNoFiles = (ImageView) rootView.findViewById(R.id.imgNoFiles);
        dbCommunicator = new DBCommunicator(getActivity());
        fileUtils = new FileUtils();
        prefs = getActivity().getSharedPreferences("kk", 0);
        galleryMainActivity = (GalleryMainActivity) getActivity();
        final FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

//        Instantiate hidden
        fab.hide(false);

//      Delay fab
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first show runs before the custom animations are set, so only later show and
                // hide calls use show_from_bottom and hide_to_bottom.
                fab.show(true);
                fab.setShowAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
                fab.setHideAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.hide_to_bottom));
            }
        }, 300);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewFolderClick();
            }
        });

//        Show and hide fab based on scroll
        imageGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Scrolling down moves the first visible position forward and hides the button,
                // scrolling back up shows it, and an unchanged position leaves it as it is.
                if (firstVisibleItem > mPreviousVisibleItem) {
                    fab.hide(true);
                } else if (firstVisibleItem < mPreviousVisibleItem) {
                    fab.show(true);
                }
                mPreviousVisibleItem = firstVisibleItem;
            }
        });

        imgNoFiles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addNewFolderClick();

            }
        });
        // Thumbnails are cached in memory, decoded at a power-of-two subsample of their size and
        // as RGB_565 (two bytes per pixel), with the placeholder shown while loading, for an empty
        // uri and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_image)
                .showImageForEmptyUri(R.drawable.placeholder_image)
                .showImageOnFail(R.drawable.placeholder_image).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        allFiles = new ArrayList<String>();
        allFolders = new ArrayList<String>();
        allImages = new ArrayList<AllImageListBean>();

        //Calculate grid view image width
        deviceModel = Common.getDeviceModel(getActivity());
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The device model picks 2, 3 or 4 columns; for any other value imageWidth stays 0 and
        // every tile gets zero size. Example: widthPixels 1080 with model 2 gives 1080 / 3 = 360.
        if (deviceModel == 1) {
            imageWidth = displayMetrics.widthPixels / 2;
        } else if (deviceModel == 2) {
            imageWidth = displayMetrics.widthPixels / 3;
        } else if (deviceModel == 3) {
            imageWidth = displayMetrics.widthPixels / 4;
        }

        // One twelfth of the column width becomes the gap: 360 / 12 = 30, leaving tiles of 330
        // pixels.
        spaceValue = imageWidth / 12;
        imageWidth = imageWidth - spaceValue;

        //Set values to grid view
        imageGrid.setColumnWidth(imageWidth);
        // Half the gap goes between rows and on each edge, so with a gap of 30 the spacing and
        // padding are 15 pixels.
        imageGrid.setVerticalSpacing(spaceValue / 2);
        imageGrid.setPadding(spaceValue / 2, spaceValue / 2, spaceValue / 2, spaceValue / 2);


        return rootView;
    }

    private Loading_task loading_task;

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning from the child screen or from another app reloads the
        // folders from the database.
        callLoadingTask();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from outliving the window; the null makes the running
        // task's callbacks skip it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void addNewFolderClick() {

        // Asks for a folder name and, if it is new, stores a row for it and opens the child screen
        // for that folder straight away.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.create_new_folder));

        final EditText editText = new EditText(getActivity());
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        alert.setView(editText);

        alert.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (!TextUtils.isEmpty(editText.getText())) {

                    // The name is trimmed for the duplicate check and where it is stored.
                    if (allFolders.contains(editText.getText().toString().trim())) {
                        Toast.makeText(getActivity(), getString(R.string.folder_already_exists),
                                Toast.LENGTH_LONG).show();
                    } else {
                        ContentValues conval = new ContentValues();
                        // The current time in milliseconds serves as the row's file id.
                        String id = "" + System.currentTimeMillis();
                        conval.put("fileid", id);
                        conval.put("filepath", editText.getText().toString().trim());
                        // An empty filename marks a folder-only row: the loader keeps the folder
                        // but adds no child for it, so a new folder shows with a count of 0.
                        conval.put("filename", "");
                        conval.put("thumbnailpath", "");
                        conval.put("type", "image");
                        dbCommunicator.insertvalues(conval, "lockedfiles");

                        galleryMainActivity.isHomePress = false;
                        Intent in = new Intent(getActivity(),
                                ImageChildListHiddenActivity.class);
                        in.putExtra("foldername", editText.getText().toString().trim());
                        // The child screen gets the folder list as last loaded; the new folder is
                        // not in it until the next load.
                        in.putStringArrayListExtra("allfolders", allFolders);
                        startActivityForResult(in, 0);
                    }
                }

            }
        });

        alert.setNegativeButton(getString(R.string.cancel), null);

        alert.create().show();

    }

    private void loadHiddenFilesFromDB(ArrayList<String> allFiles, ArrayList<String> allFolders,
                                       ArrayList<AllImageListBean> allImages) {
        // The lists are cleared first, so calling this again rebuilds them instead of appending
        // duplicates.
        allFiles.clear();
        allFolders.clear();
        allImages.clear();

        SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
        try {
            // Columns are read by position: 0 as file id, 1 as folder name, 2 as file name and 3
            // as thumbnail path.
            Cursor c = db.rawQuery("select * from lockedfiles where type='image'", null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    ImageListBean bean = new ImageListBean();
                    bean.setFileid(c.getString(0));
                    bean.setFolderName(c.getString(1));
                    bean.setFilename(c.getString(2));
                    bean.setThumbnailpath(c.getString(3));

                    if (!TextUtils.isEmpty(c.getString(2))) {
                        allFiles.add(c.getString(2));
                    }

                    // A folder's first row creates its group, later rows join it by the shared
                    // index. Example: rows (A, x.jpg), (B, ""), (A, y.jpg) give folders [A, B]
                    // with groups of 2 and 0 children.
                    if (!allFolders.contains(c.getString(1))) {
                        allFolders.add(c.getString(1));
                        AllImageListBean ailbean = new AllImageListBean();
                        ailbean.setFoldername(c.getString(1));

                        ArrayList<ImageListBean> childList = new ArrayList<ImageListBean>();
                        if (!TextUtils.isEmpty(c.getString(2))) {
                            childList.add(bean);
                        }
                        ailbean.setChildList(childList);
                        allImages.add(ailbean);
                    } else {
                        int index = allFolders.indexOf(c.getString(1));
                        ArrayList<ImageListBean> childList = allImages.get(index).getChildList();
                        if (!TextUtils.isEmpty(c.getString(2))) {
                            childList.add(bean);
                        }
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

    /**
     * Loads into its own lists rather than the fragment's, so the grid keeps its current data
     * until the new lists are complete.
     */
    class Loading_task extends AsyncTask<Void, Void, Void> {

        // Filled off the UI thread, then handed to the grid and its clicks on the UI thread.
        ArrayList<String> files = new ArrayList<String>(), folders = new ArrayList<String>();
        ArrayList<AllImageListBean> images = new ArrayList<AllImageListBean>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadHiddenFilesFromDB(files, folders, images);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Replacing the references, not the contents, is what lets the adapter keep reading
            // the fragment fields without seeing a half-built list.
            allFiles = files;
            allFolders = folders;
            allImages = images;
            updateGridView();
        }
    }

    public void callLoadingTask() {
        // A new load starts only if none exists or the last one has finished; a call made while a
        // load is running is dropped and does not queue another.
        if (loading_task == null) {
            loading_task = new Loading_task();
            loading_task.execute();
        } else if (loading_task.getStatus() == AsyncTask.Status.FINISHED) {
            loading_task = new Loading_task();
            loading_task.execute();
        }
    }

    private void updateGridView() {
        // The adapter is created once and then only notified, as it reads allImages directly; a
        // null or empty list shows the empty-state image instead.
        if (imageGrid != null && allImages != null && allImages.size() > 0) {
            if (adapter == null) {
                adapter = new ImageListAdapter(getActivity());
                imageGrid.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            imgNoFiles.setVisibility(View.GONE);
        } else {
            if (imgNoFiles != null) {
                imgNoFiles.setVisibility(View.VISIBLE);
            }
            // Notifying here clears tiles left from before, such as after the last folder is
            // deleted.
            if (adapter != null) adapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows one square tile per folder, labelled with its name and child count and showing its
     * first file as the thumbnail.
     */
    class ImageListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Activity context;
        private Typeface tf;

        public ImageListAdapter(Activity context) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The typeface is loaded from assets once per adapter and reused for every label.
            tf = Typeface.createFromAsset(getActivity().getAssets(),
                    "Roboto-Regular_0.ttf");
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Recycled views carry their ViewHolder in the tag, so the view lookups run only when
            // a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.imagelist_items, null);

                holder.overall_relative_parent = (RelativeLayout) convertView
                        .findViewById(R.id.overall_relative_parent);

                holder.image_relative_parent = (RelativeLayout) convertView
                        .findViewById(R.id.image_relative_parent);

                holder.imgView1 = (ImageView) convertView
                        .findViewById(R.id.imageview1);

                holder.txtFolder = (TextView) convertView.findViewById(R.id.folderNameDisplay);

                holder.overall_relative_parent_overlay = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent_overlay);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AllImageListBean bean = allImages.get(position);
            // Example label: a folder named Trips with 4 children reads "Trips (4)". Selecting the
            // TextView is what lets a marquee ellipsis scroll.
            holder.txtFolder.setText(bean.getFoldername() + " (" + bean.getChildList().size() + ")");
            holder.txtFolder.setTypeface(tf, Typeface.NORMAL);
            holder.txtFolder.setSelected(true);

            // Every layer of the tile is forced to the same imageWidth square, so the layout files
            // do not decide the tile size.
            holder.overall_relative_parent.getLayoutParams().width = imageWidth;
            holder.overall_relative_parent.getLayoutParams().height = imageWidth;
            holder.overall_relative_parent_overlay.getLayoutParams().width = imageWidth;
            holder.overall_relative_parent_overlay.getLayoutParams().height = imageWidth;
            holder.image_relative_parent.getLayoutParams().width = imageWidth;
            holder.image_relative_parent.getLayoutParams().height = imageWidth;
            holder.imgView1.getLayoutParams().width = imageWidth;
            holder.imgView1.getLayoutParams().height = imageWidth;
            holder.imgView1.setMaxHeight(imageWidth);
            holder.imgView1.setMaxWidth(imageWidth);


            if (bean.getChildList().size() > 0) {

                String rootFolder = GetImageFiles.whereFileLocated(bean.getChildList().get(0).getFileid());
                imageLoader.displayImage("file://" + rootFolder + "/.DGL/" + bean.getChildList().get(0).getFileid(),
                        holder.imgView1, options);

            } else {
                // Set explicitly because the view may be recycled from a folder that showed a
                // thumbnail.
                holder.imgView1.setImageResource(R.drawable.placeholder_image);
            }
            holder.overall_relative_parent_overlay.setVisibility(View.GONE);
            // A press shows the overlay for 200 ms as touch feedback; each bind sets a new
            // listener on the recycled view.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.overall_relative_parent_overlay.setVisibility(View.VISIBLE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder.overall_relative_parent_overlay.setVisibility(View.GONE);
                                }
                            }, 200);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the grid's click and
                    // long-click still fire.
                    return false;
                }
            });
            return convertView;
        }

        private class ViewHolder {

            RelativeLayout overall_relative_parent, image_relative_parent, overall_relative_parent_overlay;
            ImageView imgView1;
            TextView txtFolder;

        }

    }

    class GridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Opens the tapped folder in the child screen with the folder list; the request code 0
            // matches the one used when a folder is created.
            galleryMainActivity.isHomePress = false;
            AllImageListBean bean = allImages.get(position);
            Intent in = new Intent(getActivity(),
                    ImageChildListHiddenActivity.class);
            in.putExtra("foldername", bean.getFoldername());
            in.putStringArrayListExtra("allfolders", allFolders);
            startActivityForResult(in, 0);
        }

    }

    class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View view, int position,
                                       long id) {
            // The bean is captured when the long press happens, so the chosen action applies to
            // that folder even if the lists are reloaded while the menu is open.
            final AllImageListBean bean = allImages.get(position);
            final CharSequence[] items = {getString(R.string.rename), getString(R.string.unlock_folder), getString(R.string.delete)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.choose_option));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Menu positions map to the command strings doLongClick compares, so menu
                    // order and those strings must stay in step.
                    if (item == 0) {
                        doLongClick("Rename", bean);
                    } else if (item == 1) {
                        doLongClick("UnLock Folder", bean);
                    } else if (item == 2) {
                        doLongClick("Delete", bean);
                    }

                }
            });
            AlertDialog alert = builder.create();
            alert.show();

            // Returning true consumes the long press, so a plain click does not also open the
            // folder.
            return true;
        }

    }

    /**
     * Runs the chosen action after its own dialog: delete and unlock ask for confirmation, rename
     * asks for a new name.
     */
    private void doLongClick(final String name, final AllImageListBean bean) {
        if (name.equals("Delete")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getString(R.string.warnig));
            alert.setMessage(String.format(getString(R.string.confirm_delete), bean.getFoldername()));

            alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The task gets the folder's child list as loaded, so only files known at the
                    // last load are handled.
                    new DeleteTask(bean.getChildList(), bean.getFoldername()).execute();
                }
            });

            alert.setNegativeButton(getString(R.string.no), null);

            alert.show();
        } else if (name.equals("Rename")) {

            final EditText input = new EditText(getActivity());
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.enter_new_name))
                    .setView(input)
                    .setPositiveButton(getString(R.string.Ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    String rename_txt = input.getText().toString();
                                    // Empty input does nothing; otherwise the trimmed name is
                                    // checked against the loaded folder list before any change.
                                    if (rename_txt.length() != 0) {
                                        if (allFolders.contains(rename_txt.trim())) {
                                            Toast.makeText(getActivity(), getString(R.string.folder_already_exists),
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            // Renames every row of the old folder name in the
                                            // database, then reloads so the grid shows the new
                                            // name.
                                            dbCommunicator.updateRenameFolder(rename_txt.trim(), bean.getFoldername(), "lockedfiles");
                                            callLoadingTask();
                                        }
                                    }
                                }
                            }).setNegativeButton(getString(R.string.cancel), null)
                    .show();
        } else if (name.equals("UnLock Folder")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getString(R.string.warnig));
            alert.setMessage(String.format(getString(R.string.are_you_sure_you_want_to_unLock), bean.getFoldername()));
            alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    new UnLockingTask(bean.getChildList(), bean.getFoldername()).execute();
                }
            });
            alert.setNegativeButton(getString(R.string.no), null);

            alert.show();
        }
    }

    /**
     * Moves each locked file of a folder back out to UnlockedItems under its root, removing its
     * row once it has moved, then removes the folder's rows and backs up the database.
     */
    class UnLockingTask extends AsyncTask<Void, String, Void> {

        private ArrayList<ImageListBean> listBeans;
        private String folderName;
        /**
         * One-based counter for the progress message, advanced once per file.
         */
        private int i = 1;
        // Kept from the start, as the fragment leaves its activity if the user leaves meanwhile.
        private final Context context = getActivity().getApplicationContext();

        public UnLockingTask(ArrayList<ImageListBean> listBeans, String folderName) {
            this.listBeans = listBeans;
            this.folderName = folderName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the shared field so onPause can dismiss it and the progress
            // callback can update it.
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (ImageListBean bean : listBeans) {
                // With 3 files the message is formatted with 1 of 3, then 2 of 3, then 3 of 3.
                publishProgress(String.format(context.getString(R.string.unlocking_items), i++, listBeans.size()));
                String rootFolder = GetImageFiles.whereFileLocated(bean.getFileid());
                File f1 = new File(rootFolder + "/UnlockedItems/" + bean.getFolderName());
                // mkdirs is false when the directory already exists, so isDirectory covers that
                // case; if neither holds, the file is skipped and keeps its row.
                if (f1.mkdirs() || f1.isDirectory()) {
                    // Locked files live under <root>/.DGL, named by fileid. Unlocking restores the
                    // stored filename under UnlockedItems/<folder>. The row goes only after the
                    // move, so a file that can't be moved stays locked and listed.
                    if (fileUtils.moveFile(rootFolder + "/.DGL/" + bean.getFileid(), rootFolder + "/UnlockedItems/" + bean.getFolderName() + "/" + bean.getFilename())) {
                        dbCommunicator.deleteTableRow("lockedfiles", bean.getFileid());
                    }
                    // Asks the media scanner to index the restored path so other apps can see the
                    // file; the completion callback does nothing.
                    MediaScannerConnection.scanFile(context, new String[]{rootFolder + "/UnlockedItems/" + bean.getFolderName() + "/" + bean.getFilename()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
                }
            }
            // A folder made with the new-folder button goes with its files.
            dbCommunicator.deleteFolderRow("lockedfiles", folderName, "image");
            // Backs up the database after all its rows have changed.
            BackupDB.getInstance(context).backupData();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Null after onPause, in which case progress is simply not shown.
            if (progressDialog != null) {
                progressDialog.setMessage(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Uses the application context kept at the start, which stays usable even after the
            // fragment has left its activity.
            Toast.makeText(context, context.getString(R.string.successfully_unlocked), Toast.LENGTH_LONG).show();
            callLoadingTask();
        }
    }

    /**
     * Removes a folder's rows from the database, then deletes each of its locked files from the
     * .DGL folder under its root, and backs the database up.
     */
    class DeleteTask extends AsyncTask<Void, String, Void> {

        private ArrayList<ImageListBean> listBeans;
        private String folderName;
        private int i = 1;
        // Kept from the start, as the fragment leaves its activity if the user leaves meanwhile.
        private final Context context = getActivity().getApplicationContext();

        public DeleteTask(ArrayList<ImageListBean> listBeans, String folderName) {
            this.listBeans = listBeans;
            this.folderName = folderName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.deleting));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // All rows of the folder go in one call before any file is touched, so the grid drops
            // the folder on the next load whatever the file deletions do.
            dbCommunicator.deleteTableFolder("lockedfiles", folderName);
            for (ImageListBean bean : listBeans) {
                publishProgress(String.format(context.getString(R.string.deleting_items), i++, listBeans.size()));
                String rootFolder = GetImageFiles.whereFileLocated(bean.getFileid());
                // Only the .DGL copy named by the file id is deleted; nothing is written under
                // UnlockedItems.
                fileUtils.deleteFile(rootFolder + "/.DGL/" + bean.getFileid());
            }
            BackupDB.getInstance(context).backupData();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (progressDialog != null) {
                progressDialog.setMessage(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, context.getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
            // Reloading after the task finishes makes updateGridView show the empty-state image
            // once the last folder is gone.
            callLoadingTask();
        }
    }
}
