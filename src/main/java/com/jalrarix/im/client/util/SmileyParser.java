/*
 * Built once per application context, the parser loads the codes and their face drawables by
 * resource name and compiles one regex that matches any code. strToSmiley wraps the text in a
 * SpannableString and covers each match with an ImageSpan of that code's face.
 */
package com.jalrarix.im.client.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns smiley codes in chat text into face images. The codes are the app's string array
 * "smiley_array"; code i is shown with drawable "face" + (i + 1).
 */
public class SmileyParser {

	private static SmileyParser instance;

	/** Drawable ids of the faces, in code order. */
	public final Integer[] sIconIds;

	private final Context context;
	private final String[] mSmileyTexts;
	private final Map<String, Integer> smileyToRes = new HashMap<String, Integer>();
	private final Pattern pattern;

	private SmileyParser(Context context) {
		this.context = context;
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		int arrayId = res.getIdentifier("smiley_array", "array", pkg);
		// A missing array gives no codes, which leaves the pattern null.
		String[] texts = arrayId == 0 ? new String[0] : res.getStringArray(arrayId);
		List<Integer> ids = new ArrayList<Integer>();
		StringBuilder regex = new StringBuilder();
		for (String text : texts) {
			int id = res.getIdentifier("face" + (ids.size() + 1), "drawable", pkg);
			if (id == 0) {
				// Reading stops at the first missing face so codes and icons stay aligned, e.g. 5
				// codes with only face1 to face3 present give 3 of each.
				break;
			}
			ids.add(id);
			smileyToRes.put(text, id);
			// quote makes each code match literally; in the alternation an earlier code wins over
			// a later one that starts at the same place.
			regex.append(regex.length() == 0 ? "" : "|").append(Pattern.quote(text));
		}
		sIconIds = ids.toArray(new Integer[ids.size()]);
		mSmileyTexts = new String[ids.size()];
		System.arraycopy(texts, 0, mSmileyTexts, 0, ids.size());
		pattern = regex.length() == 0 ? null : Pattern.compile(regex.toString());
	}

	public static synchronized SmileyParser getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new SmileyParser(app);
		}
		return instance;
	}

	public String[] getmSmileyTexts() {
		return mSmileyTexts;
	}

	public CharSequence strToSmiley(String text) {
		SpannableString span = new SpannableString(text);
		if (pattern == null) {
			// Without codes the text comes back unchanged, only wrapped.
			return span;
		}
		Matcher m = pattern.matcher(text);
		// Matches don't overlap; each one is drawn as its face, aligned to the bottom of the line.
		while (m.find()) {
			span.setSpan(new ImageSpan(context, smileyToRes.get(m.group()), ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
