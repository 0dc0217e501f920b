/*
 * The kinds of share content: plain text, an image, or a web page.
 */
package com.jalrarix.core.sop.bean;

public enum ShareType {
	TXT, IMG, WEBPAGE
}
