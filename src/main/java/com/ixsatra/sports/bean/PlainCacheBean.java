package com.ixsatra.sports.bean;

/**
 * 没有额外字段的可缓存数据
 */
public class PlainCacheBean extends CacheableBean {
}
