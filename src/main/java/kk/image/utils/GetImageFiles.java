package kk.image.utils;

import java.io.File;
import java.util.ArrayList;

/**
 * The image twin of kk.video.utils.GetImageFiles: recursively scans the storage roots for image
 * files, recording each file and its parent folder. The storage roots are the video scanner's.
 */
public class GetImageFiles {

	ArrayList<String> allFiles = new ArrayList<String>();
	ArrayList<String> allFolders = new ArrayList<String>();
	ArrayList<String> imageNameList = new ArrayList<String>();

	public GetImageFiles() {
		imageNameList.add("jpg");
		imageNameList.add("jpeg");
		imageNameList.add("png");
		imageNameList.add("gif");
		imageNameList.add("bmp");
		imageNameList.add("webp");
	}

	/**
	 * Folders named Android or starting with "." are skipped, which also keeps .DGL out of the
	 * scan.
	 */
	public void getAllFiles(File aFile) {
		try {
			if (aFile.isFile()) {
				if (isImageFile(aFile.getName())) {
					if (!allFolders.contains(aFile.getParent())) {
						allFolders.add(aFile.getParent());
					}
					allFiles.add(aFile.toString());
				}
			} else if (aFile.isDirectory() && !aFile.getName().equals("Android") && !aFile.getName().startsWith(".")) {
				File[] listOfFiles = aFile.listFiles();
				if (listOfFiles != null) {
					for (File file : listOfFiles) {
						getAllFiles(file);
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private boolean isImageFile(String filename) {
		return imageNameList.contains(filename.substring(filename.lastIndexOf(".") + 1).toLowerCase());
	}

	public ArrayList<String> getFileList() {
		allFiles.clear();
		allFolders.clear();
		for (String str : kk.video.utils.GetImageFiles.getStorageDirectories()) {
			getAllFiles(new File(str));
		}
		return allFiles;
	}

	public ArrayList<String> getAllFolders() {
		return allFolders;
	}

	public static String whereFileLocated(String filename) {
		return kk.video.utils.GetImageFiles.whereFileLocated(filename);
	}

	public static String getFileLocation(String path) {
		return kk.video.utils.GetImageFiles.getFileLocation(path);
	}
}
