package com.jalrarix.core.util;

/**
 * Paging state shared by a list screen and its loading task: page (from 1), whether the current
 * load is a header refresh (true) or a load-more (false), and whether the list offers load-more.
 */
public class RefreshInfo {

	public int page = 1;
	public boolean refresh = true;
	public boolean hasFooter;

	public void setHasFooter(boolean hasFooter) {
		this.hasFooter = hasFooter;
	}
}
