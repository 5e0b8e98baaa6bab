/*
 * Cacheable holder for a list of Blog entries plus a total count and page size. It exposes getters
 * only, and its list starts empty rather than null.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

public class BlogList extends CacheableBean {

	public static final int CATALOG_USER = 1;
	public static final int CATALOG_LATEST = 2;
	public static final int CATALOG_RECOMMEND = 3;

	public static final String TYPE_LATEST = "latest";
	public static final String TYPE_RECOMMEND = "recommend";

	private int blogsCount;

	private int pageSize;

	private List<Blog> bloglist = new ArrayList<Blog>();

	public int getBlogsCount() {
		return blogsCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<Blog> getBloglist() {
		return bloglist;
	}

}
