/*
 * Argument-free callback fired when an item in a tab fragment is clicked.
 */
package com.jalrarix.bdecoration.interfaces;

public interface onTabFragmentItemClickListener {
    void onFragmentItemClick();
}
