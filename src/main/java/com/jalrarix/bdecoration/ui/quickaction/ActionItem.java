/*
 * An immutable pair of an action id and a title; QuickAction reports the id when the entry is
 * tapped.
 */
package com.jalrarix.bdecoration.ui.quickaction;

/**
 * One entry of a QuickAction: the id reported on a tap and the text shown.
 */
public class ActionItem {
	private final int actionId;
	private final String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
