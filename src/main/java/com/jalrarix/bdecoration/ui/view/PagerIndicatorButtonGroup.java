/*
 * A horizontal RadioGroup that builds one equal-weight button per setResourceDataAndListener call.
 * Each button is tagged with its creation index, starting at 0. One shared listener paints the
 * checked button in the checked color and the others in the normal color, which default to white
 * and black. An optional icon is placed on the side chosen by img_orientation. The button at the
 * default index is checked as it is added. setMsgUnread and setMsgRead swap the icon of the button
 * tagged msgTag.
 */
package com.jalrarix.bdecoration.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.util.MathUtil;

public class PagerIndicatorButtonGroup extends RadioGroup {
	private Context mContext;
	/**
	 * This index is compared with current_index while buttons are added. -1 means none is
	 * pre-checked.
	 */
	private int mDef_checked_index;
	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;
	/**
	 * -1 marks an unset color. Opaque white 0xFFFFFFFF is also -1 as an int, so that value falls
	 * back to the default as well.
	 */
	private int mChecked_text_color;
	private int mNormal_text_color;
	/**
	 * This holds the button being built and is reassigned by each add.
	 */
	private RadioButton radioButton;
	/**
	 * One params object is shared by every button. Width MATCH_PARENT with weight 1 gives each
	 * button the same share of the row.
	 */
	private RadioGroup.LayoutParams mParams;
	/**
	 * This is the tag and index of the next button to be added.
	 */
	private int current_index=0;
	/**
	 * 1 to 4 place the icon left, top, right or bottom. The default 0 places no icon.
	 */
	private int img_orientation;
	private float textSize;
	private int button_bg;
	/**
	 * Tag 1 belongs to the second button added.
	 */
	private int msgTag = 1;

	public PagerIndicatorButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray ta = mContext.obtainStyledAttributes(attrs,
				R.styleable.PagerIndicatorButtonGroup);
		mDef_checked_index = ta.getInt(R.styleable.PagerIndicatorButtonGroup_Def_check_index, -1);
		mChecked_text_color = ta.getInt(R.styleable.PagerIndicatorButtonGroup_Check_text_color, -1);
		mNormal_text_color = ta.getInt(R.styleable.PagerIndicatorButtonGroup_Normal_text_color, -1);
		img_orientation=ta.getInt(R.styleable.PagerIndicatorButtonGroup_img_orientation, 0);
		button_bg=ta.getResourceId(R.styleable.PagerIndicatorButtonGroup_Button_bg, -1);
		// getDimension returns pixels, with 14 px as the fallback. The value is converted through
		// MathUtil.px2sp because setTextSize(float) takes sp.
		textSize=ta.getDimension(R.styleable.PagerIndicatorButtonGroup_textSize, 14);
		mParams = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		mParams.weight = 1;
		ta.recycle();

		setOrientation(HORIZONTAL);
		// This runs after the colors are read, so its defaults apply only to the ones left unset.
		initCheckedListener();
	}

	private void initCheckedListener() {
		if (mChecked_text_color == -1)
			mChecked_text_color = getResources().getColor(
					android.R.color.white);
		if (mNormal_text_color == -1)
			mNormal_text_color = getResources().getColor(
					android.R.color.black);
		// RadioGroup unchecks the previous button when another is checked. That fires this
		// listener with false, so the old button returns to the normal color.
		mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkState(buttonView);
				} else {
					normalState(buttonView);
				}
			}

		};
	}

	private void initRadioButton() {
		radioButton = new RadioButton(mContext);
		radioButton.setOnCheckedChangeListener(mCheckedChangeListener);
		// A transparent button drawable hides the radio circle, leaving text and icon only.
		radioButton.setButtonDrawable(getResources().getDrawable(
				android.R.color.transparent));
		radioButton.setTextSize(MathUtil.px2sp(mContext, textSize));
		// The group-wide background goes on first. A positive per-button selector at
		// setResourceDataAndListener replaces it.
		if(button_bg!=-1)
		    radioButton.setBackgroundResource(button_bg);
		radioButton.setGravity(Gravity.CENTER);
		int p=getResources().getDimensionPixelOffset(R.dimen.indicator_radiobutton_padding);
    	radioButton.setPadding(0, p, 0, p);
	}

	private void checkState(CompoundButton buttonView) {
		buttonView.setTextColor(mChecked_text_color);
	}

	private void normalState(CompoundButton buttonView) {
		buttonView.setTextColor(mNormal_text_color);
	}

	/**
	 * The overloads funnel into this method. It builds the button, adds it, sets its initial state
	 * and then advances current_index.
	 */
	private void setResourceDataAndListener(boolean isShowImg,int id_text, int id_img, int button_bg_selector,
			OnClickListener listener) {
		initRadioButton();
		if(button_bg_selector>0)
		    radioButton.setBackgroundResource(button_bg_selector);
		radioButton.setOnClickListener(listener);
		// The tag is taken before the increment, so the first button gets 0.
		radioButton.setTag(current_index);
		if(isShowImg){
			Drawable drawable = getResources().getDrawable(id_img);
			// setCompoundDrawables uses the bounds as given, so they are set to the drawable's
			// minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			switch (img_orientation) {
			case 1:
				radioButton.setCompoundDrawables(drawable, null, null, null);
				break;
			case 2:
				radioButton.setCompoundDrawables(null, drawable, null, null);
				break;
			case 3:
				radioButton.setCompoundDrawables(null, null, drawable, null);
				break;
			case 4:
				radioButton.setCompoundDrawables(null, null, null, drawable);
				break;
			}
		}
		radioButton.setText(id_text);
		// RadioGroup gives a child without an id a generated id when it is added, so addView must
		// come before check(radioButton.getId()).
		addView(radioButton, mParams);
		if (mDef_checked_index != -1) {
			if (current_index == mDef_checked_index) {
				// check fires the shared listener with true, which applies the checked color. For
				// example, with default index 1, the second add is checked and the rest stay
				// normal.
				check(radioButton.getId());
			} else {
				normalState(radioButton);
			}

		} else {
			normalState(radioButton);
		}

		current_index++;
	}
	
	public void setMsgUnread(){
		// This needs a button tagged 1, so at least two buttons must have been added. The Integer
		// tag matches through equals.
		RadioButton mesRadio = (RadioButton) findViewWithTag(msgTag);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_message_unread);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// Setting one side clears the other three, replacing any icon set at creation.
		switch (img_orientation) {
		case 1:
			mesRadio.setCompoundDrawables(drawable, null, null, null);
			break;
		case 2:
			mesRadio.setCompoundDrawables(null, drawable, null, null);
			break;
		case 3:
			mesRadio.setCompoundDrawables(null, null, drawable, null);
			break;
		case 4:
			mesRadio.setCompoundDrawables(null, null, null, drawable);
			break;
		}
	}
	
	public void setMsgRead(){
		RadioButton mesRadio = (RadioButton) findViewWithTag(msgTag);
		// This restores the plain message icon on the same side that setMsgUnread uses.
		Drawable drawable = getResources().getDrawable(R.drawable.icon_message);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		switch (img_orientation) {
		case 1:
			mesRadio.setCompoundDrawables(drawable, null, null, null);
			break;
		case 2:
			mesRadio.setCompoundDrawables(null, drawable, null, null);
			break;
		case 3:
			mesRadio.setCompoundDrawables(null, null, drawable, null);
			break;
		case 4:
			mesRadio.setCompoundDrawables(null, null, null, drawable);
			break;
		}
	}
	
	public void setResourceDataAndListener(int id_text, int id_img, int button_bg_selector,
			OnClickListener listener) {
		setResourceDataAndListener(true, id_text, id_img, button_bg_selector, listener);
	}
	
	public void setResourceDataAndListener(int id_text, int id_img,
			OnClickListener listener) {
		// Selector 0 keeps the group-wide background from button_bg.
		setResourceDataAndListener(true, id_text, id_img, 0, listener);
	}
	
	public void setResourceDataAndListener(int id_text,
			OnClickListener listener) {
		// With isShowImg false, the image id 0 is never loaded.
		setResourceDataAndListener(false, id_text, 0, 0, listener);
	}

	public int getDef_checked_index() {
		return mDef_checked_index;
	}

	public void setDef_checked_index(int mDef_checked_index) {
		// This only affects buttons added after the call.
		this.mDef_checked_index = mDef_checked_index;
	}
	
	public int getIndexByView(View v){
		// This reads back the index set at creation. It expects a view built by this group.
		return Integer.parseInt(v.getTag().toString());
	}
}
