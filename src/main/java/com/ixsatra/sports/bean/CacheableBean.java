/*
 * Base for data that carries a cache key, which is empty until set.
 */
package com.ixsatra.sports.bean;

/**
 * 可缓存的数据，缓存键用于保存到文件
 */
public abstract class CacheableBean extends Base {
	private String cacheKey = "";

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
}
