/*
 * A FrameLayout that inflates loadfail_layout and exposes its title, reason text and retry button.
 * The setters fill these parts. setFailReason also makes the reason visible, and setting a retry
 * listener makes the button visible. The constructor that takes reasonId builds the view and then
 * sets the reason in one step.
 */
package com.jalrarix.bdecoration.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;

public class EmptyView extends FrameLayout {
    private Context     context;
    private TextView    title;
    private TextView    reason;
    private Button      retry;

    public EmptyView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    
    /**
     * init must run first, because setFailReason writes to the reason view that init looks up.
     */
    public EmptyView(Context context, int reasonId) {
        super(context);
        this.context = context;
        init();
        setFailReason(reasonId);
    }

    private void init() {
        // The layout is inflated into this view, so the findViewById calls below resolve to its
        // children.
        LayoutInflater.from(context).inflate(R.layout.loadfail_layout, this);
        title = (TextView) this.findViewById(R.id.tv_nodata);
        reason = (TextView) this.findViewById(R.id.fail_reason);
        retry = (Button) findViewById(R.id.retry);

    }

    /**
     * Set FailReason
     * 
     * @param reason
     */
    public void setFailReason(String reason) {
        this.reason.setText(reason);
        this.reason.setVisibility(View.VISIBLE);
    }

    /**
     * 设置失败原因
     * 
     * @param reasonId
     */
    public void setFailReason(int reasonId) {

        // getString throws Resources.NotFoundException when reasonId is not a string resource.
        this.reason.setText(getResources().getString(reasonId));
        this.reason.setVisibility(View.VISIBLE);
    }

    /**
     * 设置失败跳转
     * 
     * @param listener
     */
    public void setFailRetryListener(OnClickListener listener) {

        // The button is shown only once a handler exists, so a visible retry always does
        // something.
        this.retry.setVisibility(View.VISIBLE);
        this.retry.setOnClickListener(listener);
    }

    public void setFailTitle(int reasonId) {
        // Unlike the reason setters, the title setters leave visibility unchanged.
        this.title.setText(getResources().getString(reasonId));
    }

    public void setFailTitle(String reason) {
        this.title.setText(reason);
    }

}
