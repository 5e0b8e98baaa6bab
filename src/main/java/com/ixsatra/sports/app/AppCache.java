/*
 * Process-wide cache helper. A lazily created instance holds the signed-in User, and static fields
 * hold a weak-keyed ImageCache and a map of weakly referenced bitmaps. setDiskCache and
 * getDiskCache store strings in private "cache_<key>.data" files. saveObject and readObject
 * serialize objects under the exact file name given, and isCacheDataFailure treats a missing file
 * or one older than an hour as stale. getPhoneContacts copies name and number pairs from the
 * contacts provider. The constructor reads AppApplication.getInstance, so the cache must be
 * created after the application's onCreate.
 */
package com.ixsatra.sports.app;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.ixsatra.sports.bean.Contact;
import com.ixsatra.sports.bean.PlainCacheBean;
import com.ixsatra.sports.bean.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class AppCache {

	public static final String TAG = "AppCache";
	private Context context;
	private static AppCache instance;
	public static final int PAGE_SIZE = 20;
	// 头像文件缓存
	private static ImageCache imageCache;
	/**
	 * Starts as an empty User, so getSelfUserInfo returns null only after setSelfUserInfo(null).
	 */
	private User selfUserInfo = new User();
	private static final String[] phoneProjection = { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID };
	/**
	 * Values are weak references; keys stay strongly held until releaseBitMap clears the map.
	 */
	private static Map<String, WeakReference<Bitmap>> softImageCache;

	public static synchronized AppCache getInstance() {
		if (instance == null) {
			instance = new AppCache();
		}
		return instance;
	}

	public AppCache() {
		context = AppApplication.getInstance();
	}

	public User getSelfUserInfo() {
		return selfUserInfo;
	}

	public void setSelfUserInfo(User mSelfUserInfo) {
		selfUserInfo = mSelfUserInfo;
	}

	/**
	 * The field is static but the class is inner, so the shared ImageCache stays bound to
	 * whichever AppCache created it first.
	 */
	public ImageCache getImageCache() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}

	@SuppressWarnings("serial")
	public class ImageCache extends WeakHashMap<String, Bitmap> {

		/**
		 * 判断图片url是否存在
		 */
		public boolean isCached(String imgurl) {
			// Counts as cached only when the entry exists, holds a bitmap and that bitmap is not
			// recycled.
			return containsKey(imgurl) && get(imgurl) != null && !get(imgurl).isRecycled();
		}

	}

	public void savePlayerList(PlainCacheBean playList, int userId, int shareCloudId) {
		if (playList == null) {
			return;
		}
		// Only saves when shareCloudId is 0; any other value is ignored silently. For example,
		// userId 7 gives key playlist_7_0_20.
		if (shareCloudId == 0) {
			String key = "playlist_" + userId + "_" + shareCloudId + "_" + PAGE_SIZE;
			playList.setCacheKey(key);
			saveObject((Serializable) playList, key);
		}
	}

	/**
	 * 判断缓存文件是否存在
	 */
	private boolean fileExists(String cachefile) {
		File data = context.getFileStreamPath(cachefile);
		if (data.exists()) {
			return true;
		}
		return false;
	}

	public boolean isCacheDataFailure(String cachefile) {
		File data = context.getFileStreamPath(cachefile);
		boolean failure = false;
		// One hour is 3600000 ms, so a file changed two hours ago, or a missing file, returns
		// true.
		if (data.exists() && (System.currentTimeMillis() - data.lastModified()) > 1 * 60 * 60 * 1000)
			failure = true;
		else if (!data.exists())
			failure = true;
		return failure;
	}

	/* 保存Disk数据 */
	public void setDiskCache(String key, String cachefile) throws IOException {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE overwrites any earlier file; for example, key "news" writes
			// cache_news.data.
			fos = context.openFileOutput("cache_" + key + ".data", Context.MODE_PRIVATE);
			// Uses the default charset, which getDiskCache also uses when decoding.
			fos.write(cachefile.getBytes());
			fos.flush();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/* 获得Disk数据 */
	public String getDiskCache(String key) throws IOException {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput("cache_" + key + ".data");
			// available() is taken as the whole file size, and the file is read in a single call.
			byte[] datas = new byte[fis.available()];
			fis.read(datas);
			return new String(datas);
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 保存对象
	 * 
	 * @param ser
	 * @param file
	 */
	@SuppressWarnings("resource")
	public boolean saveObject(Serializable ser, String file) {
		boolean isSuccess = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// Any exception leaves the result false. The finally block closes both streams and
			// ignores close errors, including a null stream when opening failed.
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return isSuccess;
	}

	/**
	 * 读取对象
	 * 
	 * @param file
	 */
	@SuppressWarnings("resource")
	public Serializable readObject(String file) {
		// A missing file returns null without opening anything.
		if (!fileExists(file)) {
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = context.getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	public ArrayList<Contact> getPhoneContacts() {
		ContentResolver resolver = context.getContentResolver();
		String name = null;
		String phoneNumber = null;
		ArrayList<Contact> contactsList = new ArrayList<Contact>();
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, phoneProjection, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				phoneNumber = phoneCursor.getString(1);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				name = phoneCursor.getString(0);
				// One Contact per phone row, so a person with two numbers appears twice.
				Contact contact = new Contact();
				contact.name = name;
				contact.phone = phoneNumber;
				contactsList.add(contact);
			}
			phoneCursor.close();
		}

		return contactsList;
	}

	public static Map<String, WeakReference<Bitmap>> getSoftImageCache() {
		if (softImageCache == null) {
			softImageCache = new HashMap<String, WeakReference<Bitmap>>();
		}
		return softImageCache;
	}

	/**
	 * Passing null makes the next getSoftImageCache build a new empty map.
	 */
	public static void setSoftImageCache(Map<String, WeakReference<Bitmap>> imageCache) {
		AppCache.softImageCache = imageCache;
	}

	public void releaseBitMap() {
	}

	/**
	 * If the map is null, it is created and nothing is released. Once the size exceeds num, every
	 * live bitmap is recycled, not just the surplus; with num 10 and 11 entries, all 11 go.
	 */
	public void releaseBitMap(int num) {
		if (softImageCache == null) {
			getSoftImageCache();
			return;
		} else if (softImageCache.size() > num) {

			for (String url : softImageCache.keySet()) {
				WeakReference<Bitmap> sr = softImageCache.get(url);
				Bitmap bmp = sr.get();
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			softImageCache.clear();
			// Requests collection after the bitmaps have been recycled and the map has been
			// cleared.
			System.gc();
			getSoftImageCache();
		}
	}

}
