// Stand-in for the photo picker's image loader (com.lling.photopicker.utils.ImageLoader), which no
// registry serves. It hands on to universal-image-loader (set up by App): the file at path is shown
// in the ImageView. The thread count and queue type are the library's, from App's configuration.
package com.lling.photopicker.utils;

import android.widget.ImageView;

public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance(int threadCount, Type type) {
		return instance;
	}

	public void loadImage(String path, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + path, imageView);
	}
}
