/*
 * Callback through which a list fragment reports a tapped item, passing the fragment itself so one
 * host can serve several fragments.
 */
package com.jalrarix.bdecoration.interfaces;

import android.support.v4.app.Fragment;
import android.view.View;

public interface OnListFragmentItemClickListener {
    public void onItemClickListener(Fragment fragment, View view, int position, long id);

}
