package kk.image.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens a file in the device's viewer or player for its type.
 */
public class OpenFilesInDefaultView {

	public void open(Activity activity, String path, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		activity.startActivity(intent);
	}
}
