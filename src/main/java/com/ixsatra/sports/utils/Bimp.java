/*
 * Static state that every screen reads and writes directly. Nothing in this class clears it, so
 * callers must reset it themselves.
 */
package com.ixsatra.sports.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布界面共用的图片状态：bmp 与 photoids 按下标一一对应，videoId 为已上传的视频
 */
public class Bimp {
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> photoids = new ArrayList<String>();
	public static String videoId = "";
}
