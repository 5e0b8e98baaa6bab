/*
 * Every setter writes, and every getter reads, the single static needRefresh. A reader must set it
 * back to false itself, or the next reader will see true as well.
 */
package com.ixsatra.sports.utils;

/**
 * 共用的刷新标记：一个界面改了数据，另一个界面回来时据此重新加载。所有名字读写同一个标记。
 */
public class RefreshState {
	/**
	 * A plain static with no synchronization. It starts out false.
	 */
	private static boolean needRefresh;

	public static void setNeedRefresh(boolean refresh) {
		needRefresh = refresh;
	}

	public static boolean isNeedRefresh() {
		return needRefresh;
	}

	public static void setNeedsRefresh(boolean refresh) {
		setNeedRefresh(refresh);
	}

	public static void setRefreshNeeded(boolean refresh) {
		setNeedRefresh(refresh);
	}

	public static void setRefresh(boolean refresh) {
		setNeedRefresh(refresh);
	}

	public static void setChanged(boolean refresh) {
		setNeedRefresh(refresh);
	}

	public static boolean needRefresh() {
		return isNeedRefresh();
	}

	public static boolean needsRefresh() {
		return isNeedRefresh();
	}

	public static boolean isRefreshNeeded() {
		return isNeedRefresh();
	}

	public static boolean isRefresh() {
		return isNeedRefresh();
	}

	public static boolean isChanged() {
		return isNeedRefresh();
	}
}
