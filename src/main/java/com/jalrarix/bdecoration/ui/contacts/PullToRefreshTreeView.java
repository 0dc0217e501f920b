/*
 * Wraps an IphoneTreeView in the pull-to-refresh base so that it can be pulled down but never
 * pulled up. Pull-down is allowed only while the isTop flag is true; the flag starts true and is
 * changed only through setTop, so the owner must keep it current.
 */
package com.jalrarix.bdecoration.ui.contacts;

import android.content.Context;
import android.util.AttributeSet;

import com.jalrarix.bdecoration.R;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;

public class PullToRefreshTreeView extends PullToRefreshBase<IphoneTreeView> {

	private boolean isTop = true;
	public PullToRefreshTreeView(Context context) {
		super(context);
	}

	public PullToRefreshTreeView(Context context, int mode) {
        super(context, mode); 
        
    }
	
	public PullToRefreshTreeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet); 
    }


	@Override
	protected IphoneTreeView createRefreshableView(Context context, AttributeSet attrs) {
		IphoneTreeView treeView;

        // Removes the dividers and the group indicator and makes the cache color hint transparent.
        // The id R.id.treeview is given to the inner tree view.
        treeView = new IphoneTreeView(context); 
        
        treeView.setDivider(null);
		treeView.setCacheColorHint(this.getResources().getColor(android.R.color.transparent));
		treeView.setFocusable(true);
		treeView.setGroupIndicator(null);
		treeView.setScrollingCacheEnabled(true);
		treeView.setId(R.id.treeview);
        return treeView; 
	}
	

	@Override
	protected boolean isReadyForPullDown() {
		return isTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		return false;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	
	
}
