/*
 * Full-screen pager over the images of one category of the shared case, with deletion. The static
 * PicEditLstActivity.isFrom picks the category: codes 0 to 2 read a single list or the cover,
 * codes 3 and 4 read the image lists of the categories whose id matches the "baseStyle" extra.
 * initView calls initNetImageLst, which builds decorationLst through setDecorationLst, creates one
 * ImageView per image and installs ImageAdapter. A confirmed delete removes the current image,
 * writes the remaining list back into the case, rebuilds the adapter and sets the activity result
 * to the remaining list.
 */
package com.jalrarix.bdecoration.ui.housecase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.BaseStyle;
import com.jalrarix.bdecoration.model.CateImage;
import com.jalrarix.bdecoration.model.DecorationImage;
import com.jalrarix.bdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.bdecoration.ui.util.ToastUtils;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.inter.ConfirmDialogListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BigPictureActivity extends BaseCommonActivity implements
		View.OnClickListener {

	private ViewPager myViewPager; // 滑动图片控件
	/**
	 * Index-aligned with decorationLst: entry i is the page view for image i, and ImageAdapter
	 * reads views from here by position.
	 */
	private ArrayList<View> mListViews; // 存放查看大图视图的list数组
	private Topbar topbar;
	private List<DecorationImage> decorationLst;
	private CaseData tempCase;
	private BaseStyle mBaseStyle;
	/**
	 * -1 means not yet counted; setDecorationLst sets the count and the "1/n" title only when it
	 * still holds -1, and a delete updates it afterwards.
	 */
	private int imgCount = -1;// 图片数量
	private ImageAdapter iamgeAdapter;
	/**
	 * Index of the page on screen, kept by onPageSelected and by the delete handler, and used to
	 * choose which image a delete removes.
	 */
	private int currentPostion = 0;// 初始化位置
	public static final String TAG = "BigPictureActivity";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frag_big_picture);
	}

	@Override
	protected void initView() {
		myViewPager = (ViewPager) findViewById(R.id.photo_pager);
		topbar = (Topbar) findViewById(R.id.house_topbar);
		topbar.setTitle(R.string.house_title);
		topbar.setRightButton("删除");
		topbar.getRightButton().setOnClickListener(this);
		initNetImageLst();
	}

	/**
	 * Builds decorationLst as this screen's own list, creating it or clearing it and then copying
	 * entries from the case, and reads mBaseStyle and tempCase, which the delete handler also
	 * uses.
	 */
	private void setDecorationLst() {
		if (decorationLst == null) {
			decorationLst = new ArrayList<DecorationImage>();
		} else {
			decorationLst.clear();
		}
		mBaseStyle = (BaseStyle) getIntent().getSerializableExtra("baseStyle");
		if (DecorationApplication.getInstance().isPublish()) {
			tempCase = DecorationApplication.getInstance().getCasePublish();
		} else {
			tempCase = DecorationApplication.getInstance().getCaseDetail();
		}
		// isFrom is a static field on PicEditLstActivity, so its value is whatever that class last
		// set before this screen opened.
		if (PicEditLstActivity.isFrom == 0) {// 封面
			decorationLst.add(tempCase.getC_thumb());
		} else if (PicEditLstActivity.isFrom == 1) {// 设计图
			decorationLst.addAll(tempCase.getDesignImgs());
		} else if (PicEditLstActivity.isFrom == 2) {// 施工图
			decorationLst.addAll(tempCase.getBuildImgs());
		} else if (PicEditLstActivity.isFrom == 3) {// 空间效果图
			if (mBaseStyle != null) {
				List<CateImage> cateImageLst = tempCase.getSpaceImg();
				// The loop does not stop at the first match, so images from every category whose
				// id matches are added.
				for (CateImage cate : cateImageLst) {
					if (mBaseStyle.getId().equals(cate.getC_id())) {
						List<DecorationImage> image = cate.getImgs();
						decorationLst.addAll(image);
						Log.i(TAG, "find space success================>");
					}
				}
			}
		} else if (PicEditLstActivity.isFrom == 4) {// 局部细节图
			if (mBaseStyle != null) {
				List<CateImage> cateImageLst = tempCase.getPartImg();
				for (CateImage cate : cateImageLst) {
					if (mBaseStyle.getId().equals(cate.getC_id())) {
						List<DecorationImage> image = cate.getImgs();
						decorationLst.addAll(image);
						Log.i(TAG, "find part success================>");
					}
				}
			}
		}
		if (imgCount == -1) {
			imgCount = decorationLst.size();
			topbar.setTitle("1/" + imgCount);
		}
	}

	/**
	 * 初始化时调用
	 */
	private void initNetImageLst() {

		setDecorationLst();
		mListViews = new ArrayList<View>();
		// All page views are created up front, one per image, before the adapter is installed.
		for (int i = 0; i < decorationLst.size(); i++) {
			ImageView imageView = new ImageView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(params);
			// CENTER_INSIDE only scales images down to fit and never enlarges them.
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mListViews.add(imageView);
		}

		iamgeAdapter = new ImageAdapter();
		myViewPager.setAdapter(iamgeAdapter);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPostion = position;
				topbar.setTitle((position + 1) + "/" + imgCount);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Opens on the page given by the "position" extra, defaulting to the first.
		int pos = getIntent().getIntExtra("position", 0);
		myViewPager.setCurrentItem(pos);
	}

	/**
	 * Serves the prebuilt views in mListViews; a page object is its own view, which
	 * isViewFromObject checks by identity.
	 */
	public class ImageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Reads the live list size, so after a delete the count shrinks with the list.
			return decorationLst.size();
		}

		@Override
		public Object instantiateItem(View container, int postion) {

			// A path that does not start with "http" is joined to the image's img_ip by plain
			// string concatenation, so any separator between them must already be in the data.
			// When img_l is null, the view is returned without being added to the pager.
			DecorationImage image = decorationLst.get(postion);
			ImageView imageView = (ImageView) mListViews.get(postion);
			String imagBig = image.getImg_l();
			if (imagBig != null) {
				if (!imagBig.startsWith("http")) {
					imagBig = image.getImg_ip() + imagBig;
				}
				ImageLoaderUtil.getInstance().displayImage(imagBig, imageView);
				((ViewPager) container).addView(imageView, 0);
			}
			Log.i(TAG, "big pic URL =============>"
					+ decorationLst.get(postion).getImg_l());
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			// Deleting is only offered when the list has at least one image; otherwise a failure
			// toast is shown.
			if (decorationLst != null && decorationLst.size() > 0) {
				ImgDelete();
			} else {
				ToastUtils.shortToast(BigPictureActivity.this, "删除失败");
			}
			break;

		default:
			break;
		}
	}

	private void ImgDelete() {
		CustomDialogUtil.showCustomerDialog(BigPictureActivity.this,
				R.string.text_delete, R.string.text_confirm_delete,
				R.string.text_apply_submit, R.string.text_apply_cancel,
				new ConfirmDialogListener() {

					@Override
					public void onPositive(DialogInterface dialog) {

						if (currentPostion >= 0) {

							// Pulls the index back by one if it points past the end of the list.
							if (currentPostion >= decorationLst.size()) {
								currentPostion = currentPostion - 1;
							}

							DecorationImage currentImage = decorationLst.get(currentPostion);
							List<DecorationImage> delList = new ArrayList<DecorationImage>();
							delList.add(currentImage);
							// removeAll removes every entry equal to the current image, as decided
							// by DecorationImage.equals, not just the one at currentPostion.
							decorationLst.removeAll(delList);

							// For codes 1 and 2 the case then holds this screen's list object
							// itself; for codes 3 and 4 the first matching category's list is
							// emptied and refilled in place; for code 0 the cover is cleared.
							if (PicEditLstActivity.isFrom == 0) {// 封面
								tempCase.setC_thumb(null);
							} else if (PicEditLstActivity.isFrom == 1) {// 设计图
								tempCase.setDesignImgs(decorationLst);
							} else if (PicEditLstActivity.isFrom == 2) {// 施工图
								tempCase.setBuildImgs(decorationLst);
							} else if (PicEditLstActivity.isFrom == 3) {// 空间效果图
								if (mBaseStyle != null) {
									List<CateImage> cateImageLst = tempCase
											.getSpaceImg();
									for (CateImage cate : cateImageLst) {
										if (mBaseStyle.getId().equals(
												cate.getC_id())) {
											List<DecorationImage> cateImg = cate
													.getImgs();
											if (cateImg != null) {
												cateImg.clear();
												cateImg.addAll(decorationLst);
											}
											Log.i(TAG,
													"delete space success================>");
											break;
										}
									}
								}
							} else if (PicEditLstActivity.isFrom == 4) {// 局部细节图
								if (mBaseStyle != null) {
									List<CateImage> cateImageLst = tempCase
											.getPartImg();
									for (CateImage cate : cateImageLst) {
										if (mBaseStyle.getId().equals(
												cate.getC_id())) {
											List<DecorationImage> decImage = cate
													.getImgs();
											decImage.clear();
											decImage.addAll(decorationLst);
											Log.i(TAG,
													"delete space success================>");
											break;
										}
									}
								}
							}
							// A new adapter makes the pager rebuild every page. Index example:
							// viewing index 3 of 4 and deleting leaves 3 images, so i becomes 2.
							// Viewing index 1 or 2 of 4 keeps i, which now shows the next image.
							if (decorationLst.size() > 0) {
								// A new adapter is created here so the pager rebuilds its pages
								// from the shortened list.
								imgCount = decorationLst.size();
								iamgeAdapter = new ImageAdapter();
								myViewPager.setAdapter(iamgeAdapter);
								int i = currentPostion;
								if (i >= imgCount) {
									i = i - 1;
								}
								myViewPager.setCurrentItem(i);
								currentPostion = i;
								topbar.setTitle((i + 1) + "/" + imgCount);
								Log.i(TAG, "currentPostion================>"
										+ currentPostion);
								iamgeAdapter.notifyDataSetChanged();
							} else {
								// When the last image is gone, the empty list is returned as the
								// result and the screen closes.
								Intent intent = new Intent();
								intent.putExtra("decorationLst",
										(Serializable) decorationLst);
								setResult(PicEditLstActivity.REQUEST_CODE, intent);
								finish();
							}
							// The result is set after every confirmed delete, so the caller gets
							// the latest remaining list however the screen is left.
							Intent intent = new Intent();
							intent.putExtra("decorationLst",
									(Serializable) decorationLst);
							setResult(PicEditLstActivity.REQUEST_CODE, intent);
						}
					}

					@Override
					public void onNegative(DialogInterface dialog) {
					}
				});
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
