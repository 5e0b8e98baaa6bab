/*
 * Compares getSortLetters strings with String.compareTo, so the order follows UTF-16 code units,
 * and a null sort letter on either side throws.
 */
package com.ixsatra.sports.widget.sortlist;

import com.ixsatra.sports.bean.RecommendUser;

import java.util.Comparator;

/**
 * Orders recommended users by their sort letters.
 */
public class PinyinComparator implements Comparator<RecommendUser> {

	@Override
	public int compare(RecommendUser left, RecommendUser right) {
		return left.getSortLetters().compareTo(right.getSortLetters());
	}
}
