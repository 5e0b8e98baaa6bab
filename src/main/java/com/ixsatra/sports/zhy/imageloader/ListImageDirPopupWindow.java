/*
 * Turns a list of ImageFolder into display labels for an ArrayAdapter and, on a row click, hands
 * back the folder at the same position. Labels are built in the list's order, so row positions
 * match folder positions. The content view may be the ListView itself or a group holding it, and
 * findListView resolves which.
 */
package com.ixsatra.sports.zhy.imageloader;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixsatra.sports.zhy.bean.ImageFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of the image folders; picking one reports it to the OnDirSelectListener.
 */
public class ListImageDirPopupWindow extends PopupWindow {

	public interface OnDirSelectListener {
		void onDirSelected(ImageFolder folder);
	}

	private OnDirSelectListener listener;

	public ListImageDirPopupWindow(int width, int height, final List<ImageFolder> dirs, View contentView) {
		// A focusable popup, so it takes key and touch input while shown.
		super(contentView, width, height, true);
		// A background drawable, together with setOutsideTouchable, lets a touch outside the popup
		// dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		List<String> names = new ArrayList<String>();
		for (ImageFolder dir : dirs) {
			// The label is the folder name with its count, e.g. "DCIM（12张）".
			names.add(dir.getName() + "（" + dir.getCount() + "张）");
		}
		ListView listView = findListView(contentView);
		listView.setAdapter(new ArrayAdapter<String>(contentView.getContext(), android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// The listener is read at click time, so it may be set after construction.
					listener.onDirSelected(dirs.get(position));
				}
			}
		});
	}

	/**
	 * The content view itself, or its first ListView child, or a ListView added to it.
	 */
	private static ListView findListView(View contentView) {
		if (contentView instanceof ListView) {
			return (ListView) contentView;
		}
		// Any content view that is neither a ListView nor a ViewGroup throws ClassCastException
		// here.
		ViewGroup group = (ViewGroup) contentView;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ListView) {
				return (ListView) group.getChildAt(i);
			}
		}
		// Only direct children are searched; when none of them is a ListView, a new one is
		// appended to the group.
		ListView listView = new ListView(contentView.getContext());
		group.addView(listView);
		return listView;
	}

	public void setOnDirSelectListener(OnDirSelectListener listener) {
		this.listener = listener;
	}
}
