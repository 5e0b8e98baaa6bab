/*
 * Container for search results. It holds a list that starts empty and is handed out by reference,
 * plus SearchResult rows carrying an id, title, author and date.
 */
package com.ixsatra.sports.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表
 */
public class SearchList extends Base {
	private List<SearchResult> resultlist = new ArrayList<SearchResult>();

	/**
	 * Returns the list itself, so callers fill or clear it in place.
	 */
	public List<SearchResult> getResultlist() {
		return resultlist;
	}

	public static class SearchResult extends Base {
		private int id;
		private String title = "";
		private String author = "";
		private String pubDate = "";

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getAuthor() {
			return author;
		}

		public String getPubDate() {
			return pubDate;
		}
	}
}
