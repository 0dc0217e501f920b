/*
 * A titled description that can be folded and unfolded. The same text goes into a short and a long
 * TextView. After the first layout pass their heights are compared. If the long view is taller,
 * the short one is shown and the "more" button appears, and the arrow icon then swaps between the
 * two views. The title comes from the text_title XML attribute. initAttributes must run before
 * initContent, because initContent reads strTitle.
 */
package com.jalrarix.bdecoration.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;

/**
 * 可打开折叠的textview
 * 
 * 
 */ 
public class ExpandableTextView extends RelativeLayout {
    /**
     * This stays null when no text_title attribute is given, and the layout's own title text is
     * then kept.
     */
    private String       strTitle;
    private FrameLayout  fl_desc;
    private TextView     tv_title;
    private TextView     tv_desc_short;
    private TextView     tv_desc_long;
    private View         btn_more;
    private ImageView    btn_more_ico;
    /**
     * This becomes true after the first height check and is never cleared, so the check runs once
     * per instance.
     */
    private boolean      isInit = false;
    /**
     * This tracks which view is showing. It is flipped by each icon click and is not reset by
     * setContent.
     */
    private boolean      isShowShortText = true;

    /**
     * Builds the content views as the two-argument constructor does, with no title.
     */
    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are read before the content is built, so strTitle is set when initContent
        // applies it.
        initAttributes(context, attrs);
        initContent(context);
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray t = context.obtainStyledAttributes(attributeSet, R.styleable.ExpandableTextView);
            CharSequence title = t.getText(R.styleable.ExpandableTextView_text_title);
            // The TypedArray is recycled right after the single read it is needed for.
            t.recycle();
            if (title != null) {
                strTitle = title.toString();
            }
        }
    }

    private void initContent(Context context) {
        // The layout is inflated without a parent, so its root layout_ attributes are dropped, and
        // addView then gives it default RelativeLayout params.
        View v = LayoutInflater.from(context).inflate(R.layout.expandable_textview, null);
        fl_desc = (FrameLayout) v.findViewById(R.id.fl_desc);
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_desc_short = (TextView) v.findViewById(R.id.tv_desc_short);
        tv_desc_long = (TextView) v.findViewById(R.id.tv_desc_long);
        btn_more = v.findViewById(R.id.bt_more);
        btn_more_ico = (ImageView) v.findViewById(R.id.bt_more_ico);
        if (strTitle != null) {
            tv_title.setText(strTitle);
        }
        addView(v);
    }

    public void setContent(CharSequence cs) {
        // Both views get the same text. Their heights differ only through how the layout
        // constrains each of them.
        tv_desc_short.setText(cs);
        tv_desc_long.setText(cs);

        // Heights are only known after layout, so measuring waits for the first pre-draw, and the
        // listener then removes itself. isInit is never reset, so a later setContent keeps the
        // first decision about the button.
        ViewTreeObserver vto = fl_desc.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                fl_desc.getViewTreeObserver().removeOnPreDrawListener(this);
                if (!isInit) {
                    if (mesureDescription(tv_desc_short, tv_desc_long)) {
                        btn_more.setVisibility(View.VISIBLE);
                    }
                    isInit = true;
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });

        // The listener is set on the icon, not on btn_more. Each setContent call replaces it.
        btn_more_ico.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Starting from true, the first click gives false, which shows the long text with
                // arrow_top. A second click restores the short text and arrow_down.
                isShowShortText = !isShowShortText;
                if (isShowShortText) {
                    tv_desc_short.setVisibility(View.VISIBLE);
                    tv_desc_long.setVisibility(View.GONE);
                    btn_more_ico.setImageResource(R.drawable.arrow_down);
                } else {
                    tv_desc_short.setVisibility(View.GONE);
                    tv_desc_long.setVisibility(View.VISIBLE);
                    btn_more_ico.setImageResource(R.drawable.arrow_top);
                }
            }
        });
    }

    /**
     * This compares the heights the two views have now. For example, 120 against 60 shows the
     * short view and returns true. Equal heights, meaning the text fits, show the long view and
     * return false.
     */
    private boolean mesureDescription(TextView tv_desc_test, TextView tv_desc_ful) {
        boolean isNeedMore = false;
        int tv_desc_test_height = tv_desc_test.getHeight();
        int tv_desc_ful_height = tv_desc_ful.getHeight();
        if (tv_desc_ful_height > tv_desc_test_height) {
            tv_desc_test.setVisibility(View.VISIBLE);
            tv_desc_ful.setVisibility(View.GONE);
            isNeedMore = true;
        } else {
            tv_desc_test.setVisibility(View.GONE);
            tv_desc_ful.setVisibility(View.VISIBLE);
        }
        return isNeedMore;
    }
}
