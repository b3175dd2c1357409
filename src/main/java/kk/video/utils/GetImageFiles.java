/*
 * Finds video files by a recursive walk of every storage root that getStorageDirectories reports,
 * and records each with its containing folder. getFileList clears and refills allFiles and
 * allFolders through getAllFiles, while getAllFolders only returns the folder list, so it must be
 * called after getFileList. The static helpers share a lazily cached root array, sdcards, and map
 * a path or file name to one of those roots. Matching is by file extension only, against the list
 * built in the constructor.
 */
package kk.video.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class GetImageFiles{
	
	/**
	 * Storage roots cached by the first static helper call and not refreshed afterwards.
	 */
	private static String[] sdcards;
	
	private static final Pattern DIR_SEPORATOR = Pattern.compile("/");
	
	/**
	 * Absolute paths of matching files, in walk order.
	 */
	ArrayList<String> allFiles = new ArrayList<String>();
	/**
	 * Parent directories of matching files, each added once when its first file is found; this
	 * order sets the grid's tile order.
	 */
	ArrayList<String> allFolders = new ArrayList<String>();
	/**
	 * Accepted lowercase extensions, compared by isImageFile.
	 */
	ArrayList<String> imageNameList = new ArrayList<String>();
	
	public GetImageFiles() {
		allFiles.clear();
		allFolders.clear();
		imageNameList.add("mp4");
		imageNameList.add("3gp");
		imageNameList.add("flv");
		imageNameList.add("m4v");
		imageNameList.add("avi");
		imageNameList.add("wmv");
		imageNameList.add("mkv");
		imageNameList.add("mpeg");
		imageNameList.add("vob");
		imageNameList.add("mov");
		imageNameList.add("mpeg4");
		imageNameList.add("divx");
	}

	/**
	 * Depth-first walk: matching files are recorded, and directories named "Android" or starting
	 * with a dot are skipped. Any exception is printed and dropped; since each recursive call has
	 * its own catch, only the entry that raised it is skipped. A null listing, as for an
	 * unreadable directory, is ignored.
	 */
	public void getAllFiles(File aFile){
	     try {
		     if (aFile.isFile()){
		     	if (isImageFile(aFile.getName())){
		     		if (!allFolders.contains(aFile.getParent())){
		     			allFolders.add(aFile.getParent());
		     		}
		     		allFiles.add(aFile.toString());
		     	}
		     }else if (aFile.isDirectory()){
		     	if (!isAndroidFolder(aFile)){
		     		if (!isHiddenFile(aFile)){
			     		File[] listOfFiles = aFile.listFiles();
			            if (listOfFiles != null) {
			                for (int i = 0; i < listOfFiles.length; i++)
			                getAllFiles(listOfFiles[i]);
			            }
		     		}
		     	}
		     }
	     } catch(Exception e) {
	    	 System.out.println(e);
	     }
	}
	
	private boolean isHiddenFile(File f){
		boolean isHiddenDirectory = false;
		String folderName = f.toString();
		folderName = folderName.substring(folderName.lastIndexOf("/")+1);
		if (folderName.startsWith(".")){
			isHiddenDirectory = true;
		}
		return isHiddenDirectory;
	}
	
	private boolean isAndroidFolder(File f){
		boolean isAndroidDirectory = false;
		String folderName = f.toString();
		folderName = folderName.substring(folderName.lastIndexOf("/")+1);
		if (folderName.equals("Android")){
			isAndroidDirectory = true;
		}
		return isAndroidDirectory;
	}
	
	private boolean isImageFile(String filename){
		// Takes the text after the last dot and lowercases it, so "Clip.MP4" matches "mp4" and
		// "movie.mp4.zip" gives "zip" and does not match.
		filename = filename.substring(filename.lastIndexOf(".")+1,filename.length());
		filename = filename.toLowerCase();
		return imageNameList.contains(filename);
	}

	public ArrayList<String> getFileList(){
		// Cleared so repeated scans do not append duplicates; the returned list is the field
		// itself, so the next call changes it too.
		allFiles.clear();
		allFolders.clear();
		// Reads the roots afresh instead of using the static cache.
		String[] sdcards = GetImageFiles.getStorageDirectories();
		for (String str:sdcards){
			File root = new File(str);
			getAllFiles(root);
		}
		return allFiles;
	}
  
	public ArrayList<String> getAllFolders(){
		return allFolders;
	}

	@SuppressLint("NewApi")
	public static String whereFileLocated(String filename){
		if (sdcards == null){
			sdcards = GetImageFiles.getStorageDirectories();
		}
		String sdcardLocation = "";
		if (sdcards.length > 1){
			for (String str:sdcards){
				if (new File(str+"/.DGL/"+filename).exists()){
					sdcardLocation = str;
					break;
				}
			}
		}else{
			sdcardLocation = sdcards[0];
		}
		if (TextUtils.isEmpty(sdcardLocation)){
			sdcardLocation = sdcards[0];
		}
		return sdcardLocation;
	}
	
	@SuppressLint("NewApi")
	public static String getFileLocation(String path){
		if (sdcards == null){
			sdcards = GetImageFiles.getStorageDirectories();
		}
		String sdcardLocation = "";
		if (sdcards.length > 1){
			for (String str:sdcards){
				if (path.contains(str)){
					sdcardLocation = str;
					break;
				}
			}
		}else{
			sdcardLocation = sdcards[0];
		}
		if (TextUtils.isEmpty(sdcardLocation)){
			sdcardLocation = sdcards[0];
		}
		return sdcardLocation;
	}
	
	/**
	 * Returns the first root whose path lacks "emulated" in any case; with several roots that all
	 * contain it, the result is an empty string.
	 */
	public static String getSdcardLocation(){
		if (sdcards == null){
			sdcards = GetImageFiles.getStorageDirectories();
		}
		String sdcardLocation = "";
		if (sdcards.length > 1){
			for (String str:sdcards){
				if (!str.toLowerCase().contains("emulated")){
					sdcardLocation = str;
					break;
				}
			}
		}else{
			sdcardLocation = sdcards[0];
		}
		
		return sdcardLocation;
	}
	
	/**
	 * Creates .DGL/.thumbnails under every root; the grid reads its cover thumbnails from that
	 * folder.
	 */
	public static void createParentDirectorys(){
		if (sdcards == null){
			sdcards = GetImageFiles.getStorageDirectories();
		}
		for (String str:sdcards){
			new File(str+"/.DGL/.thumbnails").mkdirs();
		}
	}
	
	/**
	 * Combines primary storage from environment variables, the sdcard-named entries under
	 * /storage, and SECONDARY_STORAGE; the set drops duplicates and its order is not fixed.
	 */
	public static String[] getStorageDirectories() {
	        // Final set of paths
	        final Set<String> directories = new HashSet<String>();
	        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
	        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
	        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
	        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
	            // Device has physical external storage; use plain paths.
	            if (TextUtils.isEmpty(rawExternalStorage)) {
	                // EXTERNAL_STORAGE undefined; falling back to default.
	                directories.add("/storage/sdcard0");
	            } else {
	                directories.add(rawExternalStorage);
	            }
	        } else {
	            // Device has emulated storage; external storage paths should have
	            // userId burned into them.
	            final String rawUserId;
	            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
	                rawUserId = "";
	            } else {
	                // On Jelly Bean MR1 and later, a numeric last segment of the external storage
	                // path is taken as the user id, e.g. "/storage/emulated/0" gives "0" and the
	                // root EMULATED_STORAGE_TARGET + "/0".
	                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	                final String[] folders = DIR_SEPORATOR.split(path);
	                final String lastFolder = folders[folders.length - 1];
	                boolean isDigit = false;
	                try {
	                    Integer.valueOf(lastFolder);
	                    isDigit = true;
	                } catch (NumberFormatException ignored) {
	                }
	                rawUserId = isDigit ? lastFolder : "";
	            }
	            // /storage/emulated/0[1,2,...]
	            if (TextUtils.isEmpty(rawUserId)) {
	                directories.add(rawEmulatedStorageTarget);
	            } else {
	                directories.add(rawEmulatedStorageTarget + File.separator + rawUserId);
	            }
	        }
	        // Add sdcard folders found under /storage, except sdcard0
	        File newFile = new File("/storage");	        
        	if (newFile.exists()){
	            String[] strFiles = newFile.list();
	            if (strFiles != null) {
		            for (String str:strFiles){
		            	// sdcard0 is left out; other names, such as "sdcard1", are added as
		            	// "/storage/sdcard1".
		            	if (str.startsWith("sdcard") && !str.equalsIgnoreCase("sdcard0")){
		            		directories.add(newFile.toString()+"/"+str);
		            	}
		            }
	            }
	        }
	        // Add all secondary storages
	        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
                // The variable may list several paths separated by File.pathSeparator, which is
                // ":" on Android.
                final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
                Collections.addAll(directories, rawSecondaryStorages);
	        }
	        return directories.toArray(new String[directories.size()]);
	}
}
