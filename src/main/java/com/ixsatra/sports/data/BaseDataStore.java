/*
 * Keeps an in-memory list behind the DataStore interface. getItem returns null and removeItem does
 * nothing for an index at or past the size, but a negative index still throws.
 */
package com.ixsatra.sports.data;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataStore implements DataStore
{

	protected  List<Object> items = new ArrayList<Object>();
	
	@Override
	public void setItems(List data) {
		// Stores the caller's list itself, so later changes through either reference are shared.
		items = data;
	}

	@Override
	public List getItems() {
		return items;
	}

	@Override
	public Object getItem(int location) {
		return location < items.size() ? items.get(location) : null;
	}

	@Override
	public void addItem(Object object) {
		if(object != null){
			items.add(object);
		}
	}

	@Override
	public void removeItem(int location) {
		if(location < items.size()){
			items.remove(location);
		}
	}
	@Override
	public void clear(){
		items.clear();
		items = new ArrayList<Object>();
	}
	
}
