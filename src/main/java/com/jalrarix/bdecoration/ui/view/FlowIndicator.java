package com.jalrarix.bdecoration.ui.view;

/**
 * 滚动视图indicator接口类
 * 
 * 
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the current ViewFlow. <br>
	 * 指定绑定的滚动视图控件
	 * 
	 * This method is called by ViewFlow when the connection between both is
	 * established.
	 * 
	 * @param view
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * <b>Only for advanced users :</b> <br>
	 * Informs the Indicator on Scrolling changes.
	 * 
	 * @param h
	 *            Absolute Horizontal Scroll Position
	 * @param v
	 *            Absolute Vertical Scroll Position
	 * @param oldh
	 * @param oldv
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
}
