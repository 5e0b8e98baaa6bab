package com.ixsatra.sports.data;

/**
 * 单例的共享内存数据，可以用于传递非序列化的共享变量。
 * 传递数据结束后数据使用方应主动清空items对象。
 *
 */
public class SharedDataStore extends BaseDataStore {

	private static SharedDataStore instance = null;
	
	/**
	 * Creates the store on the first call and returns that same instance on every later call,
	 * typed as DataStore.
	 */
	public static DataStore getInstance(){
		if(instance == null){
			instance = new SharedDataStore();
		}
		return instance;
	}
}
