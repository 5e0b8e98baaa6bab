/*
 * Plain holder for one scanned folder: its path, the path of its first image and its image count.
 */
package com.ixsatra.sports.zhy.bean;

/**
 * A folder of images found by the photo picker's scan.
 */
public class ImageFolder {

	private String dir;
	private String firstImagePath;
	private int count;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * The folder's own name, the last segment of its path.
	 */
	public String getName() {
		// For "/sdcard/DCIM" this gives "DCIM"; a path without a slash comes back whole, and a
		// null dir throws.
		return dir.substring(dir.lastIndexOf('/') + 1);
	}
}
