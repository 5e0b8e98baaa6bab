package com.ixsatra.sports.widget;

import android.view.View;

/**
 * @ClassName: ViewClickListener
 * @Description: 自定义的View点击事件监听器接口;
 */
public interface ViewClickListener {

	/**
	 * 点击后实现此方法
	 */
	public void onViewClick(View v);

}
