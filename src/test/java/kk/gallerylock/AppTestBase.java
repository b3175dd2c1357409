package kk.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dn3.gallerylocker.R;
import kk.commonutils.DBCommunicator;

/**
 * Drives the app from its start screen: the storage root is EXTERNAL_STORAGE (a folder under
 * target/), emptied before each test, and AsyncTasks run when settle() is called.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final File ROOT = new File(System.getenv("EXTERNAL_STORAGE"));
    protected PausedExecutorService background;
    private int ids;

    @Before
    public void emptyStorage() {
        delete(ROOT);
        ROOT.mkdirs();
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MediaStoreProvider.deleted.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** The device's media store, which the host lacks: it keeps the deletions asked of it. */
    public static class MediaStoreProvider extends ContentProvider {

        public static final List<String> deleted = new ArrayList<String>();

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            deleted.add(uri + " " + selection + " " + Arrays.toString(selectionArgs));
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Runs the AsyncTasks and a second of the main looper until neither has work left. */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        while (background.runAll() > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    protected ActivityController<GalleryMainActivity> startMain() {
        ActivityController<GalleryMainActivity> main = Robolectric.buildActivity(GalleryMainActivity.class).setup();
        settle();
        return main;
    }

    /** The tab's root view: 0 images, 1 videos. */
    protected View tab(ActivityController<GalleryMainActivity> main, int position) {
        return main.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** Opens the screen that the given one started last, as Android would: the caller pauses. */
    protected <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        from.pause().stop();
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        settle();
        return screen;
    }

    /** Hands the finished screen's result back to its caller, which comes to the front again. */
    protected void back(ActivityController<?> screen, ActivityController<?> caller) {
        Activity activity = screen.get();
        Intent started = shadowOf(caller.get()).getNextStartedActivityForResult().intent;
        caller.restart();
        shadowOf(caller.get()).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        caller.resume();
        settle();
    }

    protected View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    protected void tap(GridView grid, int position) {
        grid.performItemClick(cell(grid, position), position, 0);
        settle();
    }

    protected void longPress(GridView grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, position), position, 0);
        settle();
    }

    /** The folder tiles' labels, such as "Trips (2)". */
    protected List<String> labels(View root) {
        GridView grid = (GridView) root.findViewById(R.id.imageGrid);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            labels.add(((TextView) cell(grid, i).findViewById(R.id.folderNameDisplay)).getText().toString());
        }
        return labels;
    }

    protected AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected void chooseItem(int index) {
        shadowOf(dialog()).clickOnItem(index);
        settle();
    }

    protected void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Confirms the latest dialog; the task that it starts waits in the background. */
    protected void confirmAndHold() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the latest dialog, and the user leaves the app and comes back before its task runs. */
    protected void confirmThenLeaveAndReturn(ActivityController<?> screen) {
        confirmAndHold();
        screen.pause().stop().restart().resume();
    }

    /** Types into the latest dialog's text field and confirms it. */
    protected void answer(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        confirm();
    }

    private final Map<Activity, Menu> menus = new HashMap<Activity, Menu>();

    /** The screen's options menu, made by the screen once, as the action bar would. */
    protected Menu menu(Activity activity) {
        if (!menus.containsKey(activity)) {
            menus.put(activity, new RoboMenu(activity));
            activity.onCreateOptionsMenu(menus.get(activity));
        }
        return menus.get(activity);
    }

    protected void menu(Activity activity, int id) {
        activity.onOptionsItemSelected(menu(activity).findItem(id));
        settle();
    }

    protected static File write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes());
        out.close();
        return file;
    }

    /** Stores a locked file as the app does: a row, and the file under .DGL named by its id; an empty filename marks a folder. */
    protected String lock(String type, String folder, String filename) throws IOException {
        String id = "" + (1000 + ids++);
        ContentValues values = new ContentValues();
        values.put("fileid", id);
        values.put("filepath", folder);
        values.put("filename", filename);
        // Videos locked by the app name a thumbnail under .DGL, saved only when a frame could be had.
        values.put("thumbnailpath", type.equals("video") ? "/.thumbnails/" + id : "");
        values.put("type", type);
        new DBCommunicator(RuntimeEnvironment.getApplication()).insertvalues(values, "lockedfiles");
        if (!filename.isEmpty()) {
            write(new File(ROOT, ".DGL/" + id), filename);
        }
        return id;
    }

    /** Each row as "type folder/filename", in table order. */
    protected List<String> rows() {
        List<String> rows = new ArrayList<String>();
        SQLiteDatabase db = new DBCommunicator(RuntimeEnvironment.getApplication()).dbhelper.getReadableDatabase();
        Cursor c = db.rawQuery("select type, filepath, filename from lockedfiles", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getString(1) + "/" + c.getString(2));
        }
        c.close();
        db.close();
        return rows;
    }
}
