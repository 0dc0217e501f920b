/*
 * Declares no members, so any code taking SystemMessageDetailBean accepts it unchanged.
 */
package com.jalrarix.bdecoration.model;

/**
 * A row of the system message list: the same message as SystemMessageDetailBean, whose content
 * the list leaves empty.
 */
public class SystemListBean extends SystemMessageDetailBean {

	private static final long serialVersionUID = 1L;
}
