/*
 * Pages an array of image URLs as zoomable images, without end when there are two or more. Every
 * pager index is folded onto a URL slot with index % count. Each slot's inflated zoom_item view is
 * built once, cached in viewCache and reused, and destroyItem leaves views in place. Taps and long
 * presses go to the listeners from setClickListener and setLongClickListener. setPager must be
 * called before a slot's view is first built, because the pager reaches the zoom view only then,
 * and releaseAll empties the cache so that later pages are built anew.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixsatra.sports.R;
import com.ixsatra.sports.activity.ShareDetailActivity;
import com.ixsatra.sports.widget.NonSwipeableViewPager;
import com.ixsatra.sports.widget.RemoteImageZoomView;

import java.util.HashMap;
import java.util.Set;

public class ZoomImageAdapter extends PagerAdapter {

	HashMap<Integer, ViewGroup> viewCache = new HashMap<Integer, ViewGroup>();
	Context context;
	int count;
	String[] urls;
	private ShareDetailActivity.OnPhotoTapListener clickListener;
	private ShareDetailActivity.OnPhotoLongPressListener longClickListener;
	private NonSwipeableViewPager pager;

	public ZoomImageAdapter(Context context, String[] url) {
		super();
		count = url.length;
		this.urls = url;
		this.context = context;
	}

	@Override
	public int getCount() {
		// more than one image pages endlessly
		return count > 1 ? Integer.MAX_VALUE : count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int index) {
		final int position = index % count;
		ViewGroup rootView;
		// The cache is keyed by slot, not by pager index, so far-apart indices such as 1 and 4
		// with three URLs share one view and one image load.
		if (viewCache.containsKey(position)) {
			rootView = viewCache.get(position);
		} else {
			rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.zoom_item, null);
			RemoteImageZoomView remoteImageView = (RemoteImageZoomView) rootView.findViewById(R.id.view);
			viewCache.put(position, rootView);
			remoteImageView.setRoundCorner(false);
			String urlStr = urls[position];
			remoteImageView.setImageUrl(urlStr);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			remoteImageView.setLayoutParams(params);
			remoteImageView.setClickable(true);
			remoteImageView.setPager(pager);
			// The captured index is the pager index that first built this slot's view, so a tap on
			// a reused view reports that index; the URL is recomputed from it and is always the
			// slot's own.
			remoteImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (clickListener != null) {
						clickListener.onPhotoTap(index, urls[index % count]);
					}
				}
			});
			remoteImageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					if (longClickListener != null) {
						longClickListener.onPhotoLongPress(index, urls[index % count]);
					}

					// Returning true consumes the long press, so no click is delivered after it.
					return true;
				}
			});
			viewCache.put(position, rootView);
		}
		// A cached view can still belong to the pager from an earlier pass, and addView throws for
		// a child that already has a parent, so the view is detached first.
		ViewGroup itemViewGroup = (ViewGroup) rootView.getParent();
		if (itemViewGroup != null) {
			itemViewGroup.removeView(rootView);
		}
		((ViewPager) container).addView(rootView, 0);
		return rootView;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == (View) obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
	}

	public void setClickListener(ShareDetailActivity.OnPhotoTapListener onPageClickLisenter) {
		this.clickListener = onPageClickLisenter;
	}

	public void setLongClickListener(ShareDetailActivity.OnPhotoLongPressListener onPageClickLisenter) {
		this.longClickListener = onPageClickLisenter;
	}

	public void clearLongClickListener() {
		this.longClickListener = null;
	}

	public void resetItem(int index) {
		if (this.viewCache.containsKey(index % this.count) && this.viewCache.get(index % this.count) != null) {
			// Child 1 of the zoom_item root is taken to be the zoom view here and in releaseAll,
			// so reordering that layout breaks both; a slot with no cached view is ignored.
			RemoteImageZoomView remoteImageView = (RemoteImageZoomView) this.viewCache.get(index % this.count).getChildAt(1);
			remoteImageView.reset();
		}
	}

	/** 释放所有图片 **/
	public void releaseAll() {
		if (viewCache != null) {
			Set<Integer> keys = this.viewCache.keySet();
			for (Integer key : keys) {
				ViewGroup viewGroup = this.viewCache.get(key);
				RemoteImageZoomView remoteImageView = (RemoteImageZoomView) viewGroup.getChildAt(1);
				remoteImageView.scheduleLongPress();
				viewGroup.removeAllViews();
			}
			// With the cache cleared, the next instantiateItem for any slot inflates a fresh view
			// and loads its URL again.
			this.viewCache.clear();
		}
	}

	/**
	 * Only views built after this call receive the pager.
	 */
	public void setPager(NonSwipeableViewPager awesomePager) {
		this.pager = awesomePager;

	}

}
