/*
 * A LinearLayout that inflates loadfail_layout and exposes its title, reason text and retry button
 * through setters. setFailReason makes the reason visible. Unlike EmptyView, setFailRetryListener
 * only attaches the handler, so the retry button keeps whatever visibility the layout gives it.
 */
package com.jalrarix.bdecoration.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;

public class LoadFailView extends LinearLayout {
	private Context context;
	private TextView title;
	private TextView reason;
	private Button retry;
	public LoadFailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}
	public LoadFailView(Context context) {
		super(context);
		this.context=context;
		init();
	}
	private void init(){
	    // The layout is inflated into this view, so the lookups below resolve to its children.
	    LayoutInflater.from(context).inflate(R.layout.loadfail_layout, this);
	    title=(TextView)this.findViewById(R.id.tv_nodata);
	    reason=(TextView)this.findViewById(R.id.fail_reason);
	    retry=(Button)findViewById(R.id.retry);
	    
	}
	
	/**
	 * Set FailReason
	 * @param reason
	 */
	public void setFailReason(String reason){
	    	
	    this.reason.setText(reason);
	    this.reason.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置失败原因
	 * @param reasonId
	 */
	public void setFailReason(int reasonId){
	    
	    // getString throws Resources.NotFoundException when reasonId is not a string resource.
	    this.reason.setText(getResources().getString(reasonId));
	    this.reason.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置失败跳转
	 * @param listener
	 */
	public void setFailRetryListener(OnClickListener listener){
	    
	    // Visibility is left untouched here.
	    this.retry.setOnClickListener(listener);
	}
	
	public void setFailTitle(int reasonId){
	    // The title setters leave visibility unchanged.
	    this.title.setText(getResources().getString(reasonId));
	}
	
	public void setFailTitle(String reason){
	    this.title.setText(reason);
	}
}
