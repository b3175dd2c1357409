/*
 * Shows the locked video folders as a grid of square tiles, built from rows of the lockedfiles
 * table whose type is 'video'. Each onStart runs Loading_task, which reads those rows off the UI
 * thread into fresh lists. It then swaps them into allFiles, allFolders and allImages on the UI
 * thread and refreshes the adapter. The adapter and both click listeners read those fields by
 * position, so allFolders and allImages must stay index-aligned. A tap opens the folder in
 * ImageChildListHiddenActivity, and a long press offers rename, unlock or delete. Unlock and
 * delete work on each file under its .DGL folder, update the table, back the database up and
 * reload the grid.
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
import com.squareup.picasso.Picasso;

import dn3.gallerylocker.R;

import java.io.File;
import java.util.ArrayList;

import kk.commonutils.BackupDB;
import kk.commonutils.BitmapUtils;
import kk.commonutils.Common;
import kk.commonutils.DBCommunicator;
import kk.commonutils.FileUtils;
import kk.image.utils.GetImageFiles;
import kk.video.datasources.AllImageListBean;
import kk.video.datasources.ImageListBean;
import kk.video.imagelocker.ImageChildListHiddenActivity;

public class VideoFragment extends Fragment{
    private final String TAG = VideoFragment.class.getSimpleName();
    private SharedPreferences prefs;
    private ImageListAdapter adapter;
    private GridView imageGrid;
    /**
     * One entry per folder, in the same order as allFolders. Loading_task replaces the whole list
     * rather than editing it.
     */
    private ArrayList<AllImageListBean>allImages = new ArrayList<>();
    private DBCommunicator dbCommunicator;
    private BitmapUtils bitmapUtils;
    private DisplayMetrics displayMetrics;
    /**
     * Posts delayed UI work: the first reveal of the floating button and clearing a tile's press
     * overlay.
     */
    private Handler handler = new Handler();
    /**
     * Shared by UnLockingTask and DeleteTask. onPause dismisses and nulls it, so later progress
     * updates from a running task skip it.
     */
    private ProgressDialog progressDialog;
    /**
     * The current or last load; callLoadingTask checks it so at most one load runs at a time.
     */
    private Loading_task loading_task;
    /**
     * deviceModel is the size class from Common (1, 2 or 3 picks the column count); spaceValue is
     * the gap in pixels derived from the tile width.
     */
    private int deviceModel, spaceValue;
    /**
     * allFiles holds the non-empty stored filenames; allFolders holds distinct folder names in the
     * order first read from the table.
     */
    private ArrayList<String> allFiles, allFolders;
    private GalleryMainActivity galleryMainActivity;
    private FileUtils fileUtils;
    /**
     * Side length in pixels of each square tile, set once in onCreateView and applied to every
     * tile view in getView.
     */
    private int imageWidth;
    private ImageView imgNoFiles;
    /**
     * First visible grid position at the previous scroll event, compared on each scroll to tell
     * its direction.
     */
    private int mPreviousVisibleItem;
    public VideoFragment() {

    }

    /**
     * Inflates the grid, wires tap, long-press and scroll handling, and sizes the columns from the
     * screen width. Both the floating button and the empty-state image start folder creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.imagelist_hidden_activity, container, false);
        imageGrid = (GridView) rootView.findViewById(R.id.imageGrid);
        imageGrid.setOnItemClickListener(new GridItemClickListener());
        imageGrid.setOnItemLongClickListener(new GridItemLongClickListener());
        imgNoFiles = (ImageView) rootView.findViewById(R.id.imgNoFiles);
        bitmapUtils = new BitmapUtils(getActivity());
        dbCommunicator = new DBCommunicator(getActivity());
        fileUtils = new FileUtils();
        prefs = getActivity().getSharedPreferences("kk", 0);
        galleryMainActivity = (GalleryMainActivity) getActivity();
        final FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // The button starts hidden with no animation and appears 300 ms later. The bottom slide
        // animations are set after that reveal, so they are in place for the later hide and show
        // calls driven by scrolling.
        fab.hide(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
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
        imageGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A larger first visible position means the grid moved down, which hides the
                // button; scrolling back up shows it. An equal position, as in scroll callbacks
                // without movement, changes nothing.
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
            public void onClick(View view) {
                addNewFolderClick();
            }
        });
        allFiles = new ArrayList<>();
        allFolders = new ArrayList<>();
        deviceModel = Common.getDeviceModel(getActivity());
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Number of grid columns depends on the device size class
        if (deviceModel == 1) {
            imageWidth = displayMetrics.widthPixels / 2;
        } else if (deviceModel == 2) {
            imageWidth = displayMetrics.widthPixels / 3;
        } else if (deviceModel == 3) {
            imageWidth = displayMetrics.widthPixels / 4;
        }
        // A twelfth of the raw column width becomes spacing. Example: widthPixels 1080 and
        // deviceModel 2 give 1080 / 3 = 360, so spaceValue is 30, the tile is 330, and the
        // vertical spacing and each padding are 15.
        spaceValue = imageWidth / 12;
        imageWidth = imageWidth - spaceValue;
        imageGrid.setColumnWidth(imageWidth);
        imageGrid.setVerticalSpacing(spaceValue / 2);
        imageGrid.setPadding(spaceValue/2, spaceValue/2, spaceValue/2, spaceValue/2);
        return rootView;
    }

    /**
     * Reloads every time the fragment starts, so changes made in the child activity show up on
     * return.
     */
    @Override
    public void onStart() {
        super.onStart();
        callLoadingTask();
    }

    /**
     * The dialog must not outlive the window. Setting it to null tells running tasks to skip their
     * progress and dismiss calls.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Asks for a folder name and rejects any name already in allFolders after trimming. It then
     * stores a placeholder row (empty filename and thumbnailpath, current millis as fileid), so
     * the folder is listed with zero files before anything is added to it.
     */
    public void addNewFolderClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.create_new_folder));
        final EditText editText = new EditText(getActivity());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(editText);
        builder.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(editText.getText())) {
                    if (allFolders.contains(editText.getText().toString().trim())) {
                        Toast.makeText(getActivity(), getString(R.string.folder_already_exists), Toast.LENGTH_LONG).show();
                    } else {
                        ContentValues conval = new ContentValues();
                        String id = "" + System.currentTimeMillis();
                        conval.put("fileid", id);
                        conval.put("filepath", editText.getText().toString().trim());
                        conval.put("filename", "");
                        conval.put("thumbnailpath", "");

                        conval.put("type", "video");
                        // Only the row is written here; the grid picks the new folder up through
                        // the reload in onStart.
                        dbCommunicator.insertvalues(conval, "lockedfiles");
                        galleryMainActivity.isHomePress = false;
                        Intent in = new Intent(getActivity(), ImageChildListHiddenActivity.class);
                        in.putExtra("foldername", editText.getText().toString().trim());
                        // The list passed on was read before this insert, so it does not yet
                        // contain the new name.
                        in.putStringArrayListExtra("allfolders", allFolders);
                        startActivityForResult(in, 0);
                    }
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fills the three lists from the table, grouping rows by folder. Columns are read by index
     * from select *: 0 fileid, 1 folder, 2 filename, 3 thumbnailpath. Example: rows (A, ""), (A,
     * "x.mp4"), (B, "y.mp4") give allFolders [A, B], one child each in allImages, and allFiles
     * [x.mp4, y.mp4].
     */
    private void loadHiddenFilesFromDB(ArrayList<String> allFiles, ArrayList<String> allFolders,
                                       ArrayList<AllImageListBean> allImages) {
        // The caller's lists are emptied first, so each call gives a full snapshot rather than
        // adding to the last one.
        allFiles.clear();
        allFolders.clear();
        allImages.clear();
        SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
        try {
            Cursor c = db.rawQuery("select * from lockedfiles where type='video'", null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    ImageListBean bean = new ImageListBean();
                    bean.setFileid(c.getString(0));
                    bean.setFolderName(c.getString(1));
                    bean.setFilename(c.getString(2));
                    bean.setThumbnailpath(c.getString(3));
                    // Rows with an empty filename are folder placeholders; they add the folder but
                    // never a child or a file.
                    if (!TextUtils.isEmpty(c.getString(2))) {
                        allFiles.add(c.getString(2));
                    }

                    // A new folder is appended to allFolders and allImages together. That pairing
                    // is what lets indexOf on allFolders find the matching allImages entry below.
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
                }
                while (c.moveToNext());
            }
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DB Error", e.toString());
        }
    }

    /**
     * Starts a load only if none exists or the previous one has finished. A call made while a load
     * is pending or running is ignored.
     */
    public void callLoadingTask() {
        if (loading_task == null) {
            loading_task = new Loading_task();
            loading_task.execute();
        } else if (loading_task.getStatus() == AsyncTask.Status.FINISHED) {
            loading_task = new Loading_task();
            loading_task.execute();
        }
    }

    /**
     * Fills its own lists in the background, so the adapter never reads a half-built list.
     * onPostExecute then swaps them into the fields on the UI thread.
     */
    class Loading_task extends AsyncTask<Void, Void, Void> {
        // Filled off the UI thread, then handed to the grid and its clicks on the UI thread.
        ArrayList<String> files = new ArrayList<>(), folders = new ArrayList<>();
        ArrayList<AllImageListBean> images = new ArrayList<>();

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
            allFiles = files;
            allFolders = folders;
            allImages = images;
            updateGridView();
        }
    }

    /**
     * The adapter is created and attached on the first non-empty result and only notified
     * afterwards. With no folders, the empty-state image shows and the adapter, if any, is
     * notified so the grid empties.
     */
    private void updateGridView() {
        if (allImages != null && allImages.size() > 0) {
            if (adapter == null) {
                adapter = new ImageListAdapter(getActivity());
                imageGrid.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            imgNoFiles.setVisibility(View.GONE);
        } else {
            imgNoFiles.setVisibility(View.VISIBLE);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the allImages field on every call, so swapping the field and calling
     * notifyDataSetChanged is enough to show a new load. The typeface is loaded from assets once
     * per adapter.
     */
    class ImageListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Activity context;
        private Typeface tf;
        public ImageListAdapter(Activity context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tf = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular_0.ttf");
        }

        @Override
        public int getCount() {
            return allImages.size();
        }

        @Override
        public Object getItem(int i) {
            return allImages.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are not used; the click listeners look folders up by position instead.
            return 0;
        }

        /**
         * Binds one folder tile: its name with its file count, fixed square sizes for all nested
         * views, and a thumbnail taken from the folder's first file.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.videolist_items, null);
                holder.overall_relative_parent = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent);
                holder.image_relative_parent = (RelativeLayout) convertView.findViewById(R.id.image_relative_parent);
                holder.imgView1 = (ImageView) convertView.findViewById(R.id.imageview1);
                holder.txtFolder = (TextView) convertView.findViewById(R.id.folderNameDisplay);
                holder.overall_relative_parent_overlay = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent_overlay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AllImageListBean bean = allImages.get(position);
            // The count is the child list size, which leaves out placeholder rows. A folder with
            // only its placeholder shows (0).
            holder.txtFolder.setText(bean.getFoldername() +" ("+bean.getChildList().size()+")");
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
            // whereFileLocated picks the storage root from the first file's id. If the saved
            // thumbnail exists, Picasso loads it; otherwise bitmapUtils decodes the locked file
            // itself at .DGL/fileid. thumbnailpath is appended with no separator, so it must carry
            // its own leading slash.
            if (bean.getChildList().size() >= 1) {
                String rootFolder = GetImageFiles.whereFileLocated(bean.getChildList().get(0).getFileid());
                if (new File(rootFolder + "/.DGL" +bean.getChildList().get(0).getThumbnailpath()).exists()) {
                    Picasso.with(context).load(new File(rootFolder + "/.DGL" +bean.getChildList().get(0).getThumbnailpath())).placeholder(R.drawable.placeholder_video).into(holder.imgView1);
                } else {
                    bitmapUtils.loadBitmap(getActivity(), rootFolder + "/.DGL/" + bean.getChildList().get(0).getFileid(), holder.imgView1);
                }
            } else {
                holder.imgView1.setImageResource(R.drawable.placeholder_video);
            }
            // Recycled views may still show the press overlay, so each bind hides it first.
            holder.overall_relative_parent_overlay.setVisibility(View.GONE);
            final ViewHolder touchHolder = holder;
            // Shows the overlay for 200 ms on touch-down as press feedback. Returning false lets
            // the grid still deliver the click and long click.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchHolder.overall_relative_parent_overlay.setVisibility(View.VISIBLE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    touchHolder.overall_relative_parent_overlay.setVisibility(View.GONE);
                                }
                            }, 200);
                            break;
                    }
                    return false;
                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView imgView1;
            TextView txtFolder;
            RelativeLayout overall_relative_parent, overall_relative_parent_overlay, image_relative_parent;
        }
    }

    /**
     * Opens the tapped folder by position in allImages and passes every folder name along with it.
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            galleryMainActivity.isHomePress = false;
            AllImageListBean bean = allImages.get(position);
            Intent in = new Intent(getActivity(), ImageChildListHiddenActivity.class);
            in.putExtra("foldername", bean.getFoldername());
            in.putStringArrayListExtra("allfolders", allFolders);
            startActivityForResult(in, 0);
        }
    }

    /**
     * GridItem onLongClickListener.
     */
    class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {
        /**
         * The chosen index maps to a fixed English key checked in doLongClick, so the translated
         * option labels never reach that comparison. Returning true consumes the press, so the tap
         * handler does not also open the folder.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            final AllImageListBean bean = allImages.get(position);
            CharSequence[] items = new CharSequence[]{getString(R.string.rename), getString(R.string.unlock_folder), getString(R.string.delete)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.choose_option));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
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
            return true;
        }
    }

    /**
     * Dispatches on the key from the long-press menu. Delete and unlock ask for confirmation and
     * then run their task on the folder's child list. Rename is applied directly.
     */
    private void doLongClick(String name, final AllImageListBean bean) {
        if (name.equals("Delete")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getString(R.string.warnig));
            alert.setMessage(String.format(getString(R.string.confirm_delete), bean.getFoldername()));
            alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new DeleteTask(bean.getChildList(), bean.getFoldername()).execute();
                }
            });
            alert.setNegativeButton(getString(R.string.no), null);
            alert.show();
        } else if (name.equals("Rename")) {
            final EditText input = new EditText(getActivity());
            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.enter_new_name)).setView(input).setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The empty check is on the raw text while the duplicate check and the update
                    // use the trimmed name. The rename runs on the UI thread, then the grid
                    // reloads.
                    String rename_txt = input.getText().toString();
                    if (rename_txt.length() != 0) {
                        if (allFolders.contains(rename_txt.trim())) {
                            Toast.makeText(getActivity(), getString(R.string.folder_already_exists), Toast.LENGTH_LONG).show();
                        } else {
                            dbCommunicator.updateRenameFolder(rename_txt.trim(), bean.getFoldername(), "lockedfiles");
                            callLoadingTask();
                        }
                    }
                }
            }).setNegativeButton(getString(R.string.cancel), null).show();
        } else if (name.equals("UnLock Folder")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getString(R.string.warnig));
            alert.setMessage(String.format(getString(R.string.are_you_sure_you_want_to_unLock), bean.getFoldername()));
            alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new UnLockingTask(bean.getChildList(), bean.getFoldername()).execute();
                }
            });
            alert.setNegativeButton(getString(R.string.no), null);
            alert.show();
        }
    }

    /**
     * Moves each locked file of a folder to UnlockedItems/<folder>/<filename> under its own
     * storage root, posting "i of n" progress. It then removes the folder's remaining video rows
     * and backs the database up.
     */
    class UnLockingTask extends AsyncTask<Void, String, Void> {
        private ArrayList<ImageListBean> listBeans;
        private String folderName;
        private int i = 1;
        // Kept from the start, as the fragment leaves its activity if the user leaves meanwhile.
        private final Context context = getActivity().getApplicationContext();
        public UnLockingTask(ArrayList<ImageListBean>listBeans, String folderName) {
            this.listBeans = listBeans;
            this.folderName = folderName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each file resolves its own root from its fileid, so files of one folder can sit on
            // different storage roots.
            for (ImageListBean  bean:listBeans) {
                publishProgress(String.format(context.getString(R.string.unlocking_items), i++, listBeans.size()));
                String rootFolder = GetImageFiles.whereFileLocated(bean.getFileid());
                File f1 = new File(rootFolder + "/UnlockedItems/" +bean.getFolderName());
                // mkdirs is false when the folder already exists, so isDirectory tells an existing
                // folder apart from a failure. A file whose target folder cannot be made is
                // skipped and keeps its row.
                if (!f1.mkdirs() && !f1.isDirectory()) continue;
                // The stored filename becomes the name of the restored file. The row goes only
                // after the move, so a file that can't be moved stays locked and listed.
                if (fileUtils.moveFile(rootFolder + "/.DGL/" + bean.getFileid(), rootFolder + "/UnlockedItems/" + bean.getFolderName() + "/" + bean.getFilename())) {
                    dbCommunicator.deleteTableRow("lockedfiles", bean.getFileid());
                }
                // Asks the media scanner to index the restored path.
                MediaScannerConnection.scanFile(context, new String[]{rootFolder + "/UnlockedItems/" + bean.getFolderName() + "/" + bean.getFilename()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            }
            // A folder made with the new-folder button goes with its files.
            dbCommunicator.deleteFolderRow("lockedfiles", folderName, "video");
            // Runs after all table changes, so the backup includes every removed row.
            BackupDB.getInstance(context).backupData();
            return null;
        }

        /**
         * The dialog is null after onPause, so progress from a task that outlives the screen is
         * dropped.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            if (progressDialog != null) {
                progressDialog.setMessage(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The application context is used because the fragment may have left its activity by
            // now. The reload that follows shows which files stayed locked.
            Toast.makeText(context, context.getString(R.string.successfully_unlocked), Toast.LENGTH_LONG).show();
            callLoadingTask();
        }
    }

    /**
     * Removes a folder's rows and its locked files, showing progress, then backs the database up
     * and reloads the grid.
     */
    class DeleteTask extends AsyncTask<Void, String, Void> {
        private ArrayList<ImageListBean> listBeans;
        private String folderName;
        private int i = 1;
        // Kept from the start, as the fragment leaves its activity if the user leaves meanwhile.
        private final Context context = getActivity().getApplicationContext();
        public DeleteTask(ArrayList<ImageListBean>listBeans, String folderName) {
            this.listBeans = listBeans;
            this.folderName = folderName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.deleting));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // All the folder's rows go in one call before any file is touched, including the
            // placeholder row. A file that fails to delete is therefore no longer listed.
            dbCommunicator.deleteTableFolder("lockedfiles", folderName);
            for (ImageListBean bean:listBeans) {
                publishProgress(String.format(context.getString(R.string.deleting_items), i++, listBeans.size()));
                String rootFolder = GetImageFiles.whereFileLocated(bean.getFileid());
                // Only the locked copy at .DGL/fileid is deleted; any saved thumbnail file is left
                // in place.
                fileUtils.deleteFile(rootFolder + "/.DGL/" + bean.getFileid());
            }
            BackupDB.getInstance(context).backupData();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Skipped when onPause has already dismissed and cleared the dialog.
            if (progressDialog != null) {
                progressDialog.setMessage(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The toast is shown whatever each deleteFile call returned, then the grid reloads
            // from the table.
            Toast.makeText(context, context.getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
            callLoadingTask();
        }
    }
}
