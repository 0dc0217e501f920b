/*
 * One stored keyword; isSame compares keywords exactly, case included.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

/**
 * One keyword of the stored search history. Two items are the same when their keywords are.
 */
public class KeyItemArray extends SharedPreferencesDTO<KeyItemArray> {

	private static final long serialVersionUID = 1L;
	private String keyword;

	@Override
	public boolean isSame(KeyItemArray o) {
		// A null keyword never matches, not even another null, so such entries are never treated
		// as duplicates.
		return o != null && keyword != null && keyword.equals(o.getKeyword());
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

}
