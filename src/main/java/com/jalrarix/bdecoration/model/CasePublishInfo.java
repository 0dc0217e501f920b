/*
 * Adds nothing to HasHeadResult; it exists as a distinct type for this answer.
 */
package com.jalrarix.bdecoration.model;

/**
 * Answer to publishing or editing a case: the plain envelope, result 1 meaning saved.
 */
public class CasePublishInfo extends HasHeadResult {

	private static final long serialVersionUID = 1L;
}
