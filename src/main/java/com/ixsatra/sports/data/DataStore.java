/*
 * Interface for a list-backed store of untyped items, with set, get, add, remove by index, and
 * clear.
 */
package com.ixsatra.sports.data;

import java.util.List;

public interface DataStore {
	/**
	 * 设置内容对象
	 * @param data
	 */
	public void setItems(List data);
	public List getItems();
	public Object getItem(int location);
	public void addItem(Object t);
	public void removeItem(int location);
	public void clear();
}
