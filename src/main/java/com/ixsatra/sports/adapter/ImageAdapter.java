/*
 * Pages images in a ViewPager from either drawable resource ids or remote URLs. With more than one
 * image it loops without end by reporting Integer.MAX_VALUE pages and mapping each page index to
 * index % count. Page views are cached by key in viewCache and reused. destroyItem leaves views in
 * place, so instantiateItem detaches a cached view from its old parent before adding it again.
 * setUrls and recycleViews empty the cache, and recycleViews also frees each image's bitmap.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.ShareDetailActivity;
import com.ixsatra.sports.app.AppCache;
import com.ixsatra.sports.widget.RemoteImageView;

import java.util.HashMap;

public class ImageAdapter extends PagerAdapter {

	private ShareDetailActivity.OnPhotoTapListener pageClickListener;
	/**
	 * releaseAble and cropToFit are read only when a URL view is first built; cached views keep
	 * the values they were made with.
	 */
	boolean releaseAble = true;
	HashMap<Integer, ViewGroup> viewCache = new HashMap<Integer, ViewGroup>();
	private boolean cropToFit = true;

	/**
	 * Number of real images; getCount reports it as is only when it is 0 or 1.
	 */
	int count;
	int[] resIds;
	Context context;
	String[] urls;

	public ImageAdapter(Context context, int[] resIds) {
		this.count = resIds.length;
		this.resIds = resIds;
		this.context = context;
	}

	public ImageAdapter(Context context, String[] urls) {
		this.count = urls.length;
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return count > 1 ? Integer.MAX_VALUE : count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int index) {
		final int position = index % count;
		// With two images the pages on both sides map to the same position, so each image gets
		// two cached views there.
		final int cacheKey = count == 2 ? index % (count * 2) : position;
		// For example, with 2 images, index 5 gives key 1 and position 1, and index 6 gives key 2
		// and position 0, so keys 0 to 3 hold four views.
		ViewGroup itemViewGroup;

		// One view is cached per key, so page indexes 2 and 7 with count 5 share one
		// view object.
		if (viewCache.containsKey(cacheKey)) {
			itemViewGroup = viewCache.get(cacheKey);
		} else if (urls != null && urls.length >= 1) {
			itemViewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.test_item, null);
			RemoteImageView move_img_view = (RemoteImageView) (itemViewGroup.findViewById(R.id.view));

			viewCache.put(cacheKey, itemViewGroup);
			move_img_view.setBackgroundResId(Integer.valueOf(R.drawable.main_page_header_bg0));
			move_img_view.setRecyclable(releaseAble);
			move_img_view.setRoundCorner(false);
			move_img_view.setCacheEnabled(true);
			move_img_view.setShouldCrop(cropToFit);

			move_img_view.loadImage(urls[position]);
			move_img_view.setClickable(true);
			move_img_view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (null != pageClickListener) {
						// Reports the raw page index, not the wrapped position, together with the
						// image URL.
						pageClickListener.onPhotoTap(index, urls[position]);
					}
				}

			});
		} else {
			itemViewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.test_item, null);
			RemoteImageView move_img_view = (RemoteImageView) (itemViewGroup.findViewById(R.id.view));
			move_img_view.setBackgroundDrawable(context.getResources().getDrawable(resIds[position]));
			viewCache.put(cacheKey, itemViewGroup);
		}
		// Because destroyItem keeps views attached, a cached view may still sit in the container;
		// it must be removed first, since addView fails for a view that already has a parent.
		ViewGroup parent = (ViewGroup) itemViewGroup.getParent();
		if (parent != null) {
			AppCache.getInstance().releaseBitMap();
			parent.removeView(itemViewGroup);
		}
		container.addView(itemViewGroup);
		return itemViewGroup;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == (View) obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	public void setUrls(String[] url) {
		this.count = url.length;
		viewCache.clear();
		this.urls = url;
	}

	/**
	 * The actual image count, unlike getCount, which reports Integer.MAX_VALUE while looping.
	 */
	public int getRealCount() {
		return this.count;
	}

	public void setOnPageClickListener(ShareDetailActivity.OnPhotoTapListener onPageClickLisenter) {
		this.pageClickListener = onPageClickLisenter;
	}

	public void setReleaseAble(boolean isReleaseAble) {
		this.releaseAble = isReleaseAble;
	}

	public void recycleViews() {
		if (viewCache != null) {
			for (Integer key : viewCache.keySet()) {
				ViewGroup viewGroup = viewCache.get(key);
				// Relies on the image view being the first child of each cached layout; after the
				// views are stripped and the cache emptied, later pages inflate anew.
				RemoteImageView child = (RemoteImageView) viewGroup.getChildAt(0);
				child.recycleBitmap();
				viewGroup.removeAllViews();
			}
			viewCache.clear();
		}
	}

	public void setCropToFit(boolean isToCrop) {
		this.cropToFit = isToCrop;
	}

}
