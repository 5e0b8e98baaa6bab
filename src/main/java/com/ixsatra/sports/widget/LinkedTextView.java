/*
 * Scans the given text with one pattern and attaches a UrlClickableSpan to every match, so each
 * web address or long digit run becomes tappable; the movement method is switched on only when at
 * least one span was added.
 */
package com.ixsatra.sports.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView whose web addresses and phone numbers open the page or place the call when tapped.
 */
public class LinkedTextView extends TextView {

	private static final Pattern LINK = Pattern.compile("(https?://|www\\.)[\\w\\-.~:/?#=&%+]+|\\d{7,12}");

	public LinkedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinkedText(String text) {
		// Null becomes empty text, so the call always replaces the previous content.
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher matcher = LINK.matcher(spannable);
		boolean linked = false;
		while (matcher.find()) {
			// Each span carries the exact matched text and covers only the matched range.
			spannable.setSpan(new UrlClickableSpan(matcher.group(), getContext()), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			linked = true;
		}
		setText(spannable);
		// Only text with links takes taps, so a plain text leaves taps to its list row
		if (linked) {
			setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			setMovementMethod(null);
		}
	}
}
