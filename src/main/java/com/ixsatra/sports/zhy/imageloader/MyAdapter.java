/*
 * Shows one folder's images as grid cells and lets taps add or remove their full paths in the
 * static mSelectedImage list. That list is shared by every instance, so picks made in other
 * folders count toward the same cap. Each cell is inflated once and reused. On every bind it gets
 * a bitmap decoded at 200x200 sampling, a dark tint if its path is selected, and a fresh click
 * handler. setTotalCount and setPhotoCount must be called before taps, because the cap is their
 * difference. A tap that changes the list redraws the tint and then notifies the listener.
 */
package com.ixsatra.sports.zhy.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of one folder's images. Tapping an image selects it (shown darkened) or deselects it, up
 * to the total count less the photos already chosen.
 */
public class MyAdapter extends BaseAdapter {

	/**
	 * Called after each tap that adds or removes a path. A refused tap does not call it.
	 */
	public interface OnPhotoSelectListener {
		void onPhotoSelected();
	}

	/** Absolute paths of the selected images, shared across folders. */
	public static List<String> mSelectedImage = new ArrayList<String>();
	private final Context context;
	private final List<String> fileNames;
	private final int itemLayoutId;
	private final String dirPath;
	/**
	 * totalCount and photoCount stay 0 until their setters run. With both at 0 the cap is 0, so
	 * every new pick is refused with the toast.
	 */
	private int totalCount;
	private int photoCount;
	private OnPhotoSelectListener listener;

	public MyAdapter(Context context, List<String> fileNames, int itemLayoutId, String dirPath) {
		this.context = context;
		this.fileNames = fileNames;
		this.itemLayoutId = itemLayoutId;
		this.dirPath = dirPath;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public void setmOnPhotoSelectListener(OnPhotoSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return fileNames.size();
	}

	@Override
	public Object getItem(int position) {
		return fileNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup cell = (ViewGroup) convertView;
		if (cell == null) {
			// The screen releases each cell's first child when it closes, so the image goes first
			cell = (ViewGroup) LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
			// The image view is added only when the layout's first child is not already one,
			// because the cast further down expects a RemoteImageView at index 0.
			if (!(cell.getChildAt(0) instanceof RemoteImageView)) {
				RemoteImageView image = new RemoteImageView(context);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The height is 100 dp turned into pixels. For example, a density of 2.0 gives a
				// 200-pixel-tall image that fills the cell's width.
				cell.addView(image, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (100 * context.getResources().getDisplayMetrics().density)));
			}
		}
		// The full path, not the bare file name, is the selection key. The same file name in
		// another folder is therefore a separate pick.
		final String path = dirPath + "/" + fileNames.get(position);
		final RemoteImageView image = (RemoteImageView) cell.getChildAt(0);
		image.displayBitmap(BitmapUtility.decodeSampledBitmapFromResource(path, 200, 200));
		// A reused cell still carries the tint of the image it showed before, so the tint is set
		// again from the list on every bind.
		showSelection(image, path);
		// A new listener replaces the old one on each bind, so the path it captures always matches
		// the cell's current position.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedImage.contains(path)) {
					mSelectedImage.remove(path);
				} else if (mSelectedImage.size() < totalCount - photoCount) {
					mSelectedImage.add(path);
				} else {
					Toast.makeText(context, "最多选择" + (totalCount - photoCount) + "张图片", Toast.LENGTH_SHORT).show();
					// Returning here leaves the tint unchanged and skips the listener.
					return;
				}
				showSelection(image, path);
				if (listener != null) {
					listener.onPhotoSelected();
				}
			}
		});
		return cell;
	}

	private static void showSelection(ImageView image, String path) {
		// An ARGB value with about half alpha dims the image when it is selected.
		// Color.TRANSPARENT clears the filter.
		image.setColorFilter(mSelectedImage.contains(path) ? 0x88000000 : Color.TRANSPARENT);
	}
}
