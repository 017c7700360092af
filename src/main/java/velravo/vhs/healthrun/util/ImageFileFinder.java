/*
 * Lists the names of plain files in one directory whose extension is jpg, png or bmp, in any
 * letter case, and returns null when the directory cannot be listed.
 */
package velravo.vhs.healthrun.util;

import java.io.File;
import java.util.ArrayList;

public class ImageFileFinder {
	public static ArrayList<String> listImageFiles(String path){
		File dir = new File(path);
        String[] files = dir.list();
        
        // File.list returns null when the path is not a readable directory, and that null is
        // handed back instead of an empty list.
        if (files == null) return null;
        
        ArrayList<String> imageList = new ArrayList<String>();
		for (int i = 0; i < files.length; i++) {
			File file = new File(path + "/" + files[i]);
			// 过滤掉文件夹
			if (file.isDirectory())continue;
			if (isImageFile(file.getName())) {
				imageList.add(file.getName());
			}
		}
		return imageList;
	}
	private static boolean isImageFile(String filename){
		// Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the whole name
		// is compared, so a file named "jpg" matches but "photo" does not.
		String ext = filename.substring(filename.lastIndexOf(".")+1,filename.length());
		if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png") 
				|| ext.equalsIgnoreCase("bmp")) {
			return true;
		}
		return false;
	}
}
