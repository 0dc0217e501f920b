/*
 * Shows a case's photos as a swipeable, zoomable gallery grouped by named spaces, with delete and
 * edit actions in the top bar. onCreateView starts GetImageAlbumTask, and its result reaches
 * dealDetailResult. That method flattens every album's images into imgUrl and builds the lookup
 * maps, then initNetImageLst wires the ViewPager and addView builds one clickable label per album
 * in the scrolling strip. Pager swipes and label clicks keep each other in step through posMap and
 * clickMap, and tapping a photo slides the top and bottom bars out or back in. cId is read from
 * the fragment arguments inside the background task, and delete refuses to act while it is empty.
 */
package com.jalrarix.bdecoration.ui.housecase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.interfaces.DealResultListener;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.Imgs;
import com.jalrarix.bdecoration.model.Nalbums;
import com.jalrarix.bdecoration.model.NeighborAlbum;
import com.jalrarix.bdecoration.task.HasHeadAsyncTask;
import com.jalrarix.bdecoration.ui.LoginActivity;
import com.jalrarix.bdecoration.ui.util.Constant;
import com.jalrarix.bdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.bdecoration.ui.util.CustomProgressDialog;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.bdecoration.ui.util.ToastUtils;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFragment extends Fragment implements View.OnClickListener, PhotoViewAttacher.OnViewTapListener {

	public static final String TAG = "PhotoFragment";

	private Topbar topbar;

	private TextView spaceCountTv;
	private LinearLayout rootLayout;

	private MyViewPager myViewPager;

	private ImageAdapter iamgeAdapter;
	private ArrayList<View> mListViews;

	private HorizontalScrollView hScroll;

	/**
	 * Every image of every album in album order; an image's index here is its pager position, and
	 * getCount returns this list's size.
	 */
	private List<Imgs> imgUrl = new ArrayList<Imgs>();

	private View topView;

	private LinearLayout bottom;

	private List<NeighborAlbum> dataLst;

	/**
	 * One caption per pager position, made of the album name and the image's place in it, for
	 * example "Kitchen 2/3" for the second of three images.
	 */
	private List<String> titleLst = new ArrayList<String>();

	/**
	 * Maps a pager position to its album index, used to highlight the matching label when a page
	 * is selected.
	 */
	private Map<Integer, Integer> posMap = new HashMap<Integer, Integer>();

	/**
	 * Maps an album index to the pager position of that album's first image, used when a label is
	 * clicked.
	 */
	private Map<Integer, Integer> clickMap = new HashMap<Integer, Integer>();

	private String cId;

	private String mType;

	private Button editBtn;

	private LoadingDialog loadingDialog;

	/**
	 * Total image count from the server, shown after the slash in the top bar title; it becomes
	 * "1" when only the cover image is shown.
	 */
	private String imgCount = "0";

	/**
	 * Holds the c_id of the first album and is set only once, so only the first label added starts
	 * out highlighted.
	 */
	private String bootomTag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_photo, null);
		topbar = (Topbar) view.findViewById(R.id.topbar);
		// Both top bar buttons use this fragment as their listener, and onClick tells them apart
		// by view id.
		topbar.setRightButton("删除");
		topbar.setRightListener(this);
		editBtn = topbar.getRightButTwo();
		editBtn.setVisibility(View.VISIBLE);
		editBtn.setOnClickListener(this);
		editBtn.setText("编辑");

		spaceCountTv = (TextView) view.findViewById(R.id.space_count_tv);

		rootLayout = (LinearLayout) view.findViewById(R.id.space_layout);

		hScroll = (HorizontalScrollView) view.findViewById(R.id.scroll);

		myViewPager = (MyViewPager) view.findViewById(R.id.photo_pager);

		topView = view.findViewById(R.id.top_view);

		bottom = (LinearLayout) view.findViewById(R.id.bottom);

		// The album request runs asynchronously, so dataLst and the pager stay empty until
		// dealDetailResult receives its result.
		new GetImageAlbumTask(getActivity()).execute();

		return view;
	}

	/**
	 * 添加数据时，添加上方的空间布局 文字的公用配置
	 * 
	 * @param position
	 */
	private View addView(final int position) {
		// Builds the label for one album, appends it to rootLayout and returns the shared strip
		// rather than the new label. Labels are added in album order, so each child index equals
		// the album index that posMap yields.
		final NeighborAlbum album = dataLst.get(position);

		final LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		TextView titleTv = new TextView(getActivity());
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setPadding(10, 0, 0, 0);
		titleTv.setLayoutParams(vlp);
		titleTv.setText(album.getC_name());
		titleTv.setTextSize(14);
		titleTv.setTextColor(Color.WHITE);
		rootLayout.addView(titleTv);

		// bootomTag is null only on the first call, so the first album's label starts green to
		// match pager page 0.
		if (bootomTag == null) {
			bootomTag = album.getC_id();
			spaceCountTv.setTag(bootomTag);
			titleTv.setTextColor(getResources().getColor(R.color.font_green_bg));
		}

		titleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking a label whitens every label, greens this one and jumps the pager to the
				// album's first image through clickMap. With albums holding 2 and 3 images,
				// clicking the second label opens page 2.
				int childCount = rootLayout.getChildCount();
				if (childCount > 0) {
					for (int i = 0; i < childCount; i++) {
						((TextView) rootLayout.getChildAt(i)).setTextColor(Color.WHITE);
					}

					((TextView) v).setTextColor(getResources().getColor(R.color.font_green_bg));

					Integer curPos = clickMap.get(position);

					myViewPager.setCurrentItem(curPos);
				}

			}
		});

		return rootLayout;
	}

	/**
	 * 添加GALLRY页面数据的时候 重新加载一些数据
	 */
	private void initNetImageLst() {
		// The first call also creates the cached loading dialog; later calls clear and reuse
		// mListViews.
		if (mListViews == null) {
			loadingDialog = getLoadingDialog(getActivity());
			mListViews = new ArrayList<View>();
		} else {
			mListViews.clear();
		}

		// k is the pager position of the last image placed. With albums of 2 and 3 images,
		// clickMap becomes {0:0, 1:2} and posMap becomes {0:0, 1:0, 2:1, 3:1, 4:1}. An album with
		// no images gets the position at which the next album starts.
		int k = -1;
		for (int i = 0; i < dataLst.size(); i++) {
			clickMap.put(i, k + 1);
			for (int j = 0; j < dataLst.get(i).getImages().size(); j++) {
				String title = dataLst.get(i).getC_name() + " " + (j + 1) + "/" + dataLst.get(i).getImages().size();
				titleLst.add(title);

				k++;
				posMap.put(k, i);
			}

			imgUrl.addAll(dataLst.get(i).getImages());
		}

		// Page 0 shows first, so the caption, tag and title are seeded from the first image and
		// album; this requires at least one image, which the cover fallback in dealDetailResult
		// supplies when no albums arrive.
		Imgs imgs = imgUrl.get(0);
		spaceCountTv.setText(titleLst.get(0));
		spaceCountTv.setTag(dataLst.get(0).getC_id());

		// The number before the slash comes from each image's own counts value, not from the pager
		// position.
		topbar.setTitle(imgs.getCounts() + "/" + imgCount);

		iamgeAdapter = new ImageAdapter(mListViews);
		myViewPager.setAdapter(iamgeAdapter);

		// On each page change, the caption and title are updated for the new position, and then
		// the label of the album that posMap gives is highlighted.
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				spaceCountTv.setText(titleLst.get(position));
				topbar.setTitle(imgUrl.get(position).getCounts() + "/" + imgCount);

				Integer index = posMap.get(position);

				if (index != null) {
					int childCount = rootLayout.getChildCount();
					if (childCount > 0) {
						for (int i = 0; i < childCount; i++) {
							((TextView) rootLayout.getChildAt(i)).setTextColor(Color.WHITE);
						}

						// index is an album index with one label per album, and the modulo keeps
						// the child lookup inside the strip.
						TextView currentTv = (TextView) rootLayout.getChildAt(index % childCount);

						currentTv.setTextColor(getResources().getColor(R.color.font_green_bg));

						// Scrolling is only needed when the strip is more than 10 pixels wider
						// than the screen.
						if (rootLayout.getWidth() - DecorationApplication.getInstance().getScreenWidth() > 10) {

							int scrollX = hScroll.getScrollX();

							// Scrolls so the label starts at the left edge when its left edge lies
							// outside the visible range, or when its right edge reaches past it.
							// On a 720 px screen with scrollX 0, a label spanning 900 to 1000
							// fails the range test (180 > 0) and scrolls to 900. A label spanning
							// 600 to 800 passes that test, but 800 - 720 = 80 > 0, so it also
							// scrolls, to 600.
							if (!(currentTv.getLeft() - DecorationApplication.getInstance().getScreenWidth() <= scrollX && scrollX <= currentTv
									.getLeft())) {
								hScroll.scrollTo(currentTv.getLeft(), 0);
							} else if (currentTv.getRight() - DecorationApplication.getInstance().getScreenWidth() > scrollX) {
								hScroll.scrollTo(currentTv.getLeft(), 0);
							}
						}

						Log.i("", "left=" + currentTv.getLeft() + ", right=" + currentTv.getRight() + ", bootom="
								+ currentTv.getBottom() + ", top=" + currentTv.getTop() + "===================> 3,"
								+ (DecorationApplication.getInstance().getScreenWidth() - rootLayout.getWidth())
								+ ", index=" + index + ", hScroll=" + hScroll.getScrollX());
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 加载图片后的数据处理
	 * 
	 * @param m
	 */
	public void dealDetailResult(Nalbums m) {
		// Receives the album task's result. When no albums come back, a single cover album is
		// built from the big thumbnail, with a timestamp as its c_id and a count of "1", so the
		// gallery has one page.
		imgCount = m.getImageCounts();

		dataLst = m.getN_albums();

		if (dataLst == null || dataLst.size() == 0) {
			String bigUrl = m.getC_thumb_big();

			dataLst = new ArrayList<NeighborAlbum>();
			NeighborAlbum album = new NeighborAlbum();
			album.setC_name("封面图");
			album.setC_id(System.currentTimeMillis() + "");

			List<Imgs> imgs = new ArrayList<Imgs>();
			Imgs img = new Imgs();
			img.setCounts("1");
			img.setImg_s(bigUrl);
			imgs.add(img);

			album.setImages(imgs);

			dataLst.add(album);
			imgCount = "1";
		}

		// The pager and maps are built before the labels are added, and the labels are then added
		// in album order.
		if (dataLst != null && dataLst.size() > 0) {

			initNetImageLst();
		}

		for (int i = 0; i < dataLst.size(); i++) {
			addView(i);
		}
	}

	/**
	 * Shows the loading text while the case detail loads, then forwards the parsed Nalbums to
	 * dealDetailResult.
	 */
	class GetImageAlbumTask extends HasHeadAsyncTask<Nalbums> {

		public GetImageAlbumTask(Context context) {
			super(context, R.string.loading, new DealResultListener<Nalbums>() {
				@Override
				public void dealResult(Nalbums m) {
					dealDetailResult(m);
				}
			}, new Nalbums());
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			try {
				// cId and mType are read here during the background run, so delete and edit see
				// them only after this task has started.
				cId = getArguments().getString("c_id");
				mType = getArguments().getString("type");
				return DecorationApplication.getInstance().getApi().getCaseDetail(cId);
			} catch (UnsupportedEncodingException e) {
				// An encoding failure yields null instead of an exception.
				return null;
			}
		}

	}

	/**
	 * Lazily creates one cancelable dialog and returns that same instance on later calls.
	 */
	public LoadingDialog getLoadingDialog(Context mContext) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(mContext, R.style.dialog);
			loadingDialog.setCancelable(true);
		}

		return loadingDialog;
	}

	/**
	 * Pages one PhotoView for each entry of imgUrl. It keeps its own mListViews indexed by
	 * position, which hides the fragment's list of the same name, and the constructor argument is
	 * not stored.
	 */
	public class ImageAdapter extends PagerAdapter {

		public List<View> mListViews = new ArrayList<View>();

		public ImageAdapter(List<View> mListViews) {

		}

		@Override
		public int getCount() {
			return imgUrl.size();
		}

		/**
		 * Removes the view recorded for this position; the modulo keeps the index within imgUrl's
		 * size.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(mListViews.get(position % imgUrl.size()));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public Object instantiateItem(View rootView, final int position) {
			// Each page starts with a placeholder drawable that the bitmap replaces once
			// ImageLoaderUtil reports completion; taps go to onViewTap.
			final PhotoView imageView = new PhotoView(getActivity());

			final ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(mParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			imageView.setOnViewTapListener(PhotoFragment.this);

			imageView.setImageDrawable(getResources().getDrawable(R.drawable.case_detail));
			ImageLoaderUtil.getInstance().loadImage(imgUrl.get(position % imgUrl.size()).getImg_s(),
					new ImageLoaderUtil.ImageLoaderCompleteListener() {
						@Override
						public void onCompleteImageLoader(Bitmap bitmap) {
							imageView.setImageDrawable(null);
							imageView.setImageBitmap(bitmap);
						}
					});

			((ViewPager) rootView).addView(imageView, 0);

			// Any existing entry for this position is dropped before inserting, so the list holds
			// one view per position. For a list of 3 and position 1, index 1 is removed and the
			// new view goes back in at 1.
			if (position < mListViews.size()) {
				mListViews.remove(position);
			}
			// pages can be created out of order (jumping to a space), keep the list indexable by position
			while (mListViews.size() < position) {
				// For position 3 on an empty list, nulls fill indexes 0 to 2 before the view is
				// inserted at 3.
				mListViews.add(null);
			}
			mListViews.add(position, imageView);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	/**
	 * Plays anim on view. The two back animations make both bars visible when they start. The two
	 * hide animations toggle only the animated view's visibility when they end, so a visible bar
	 * ends up GONE.
	 */
	private void startAnimation(final View view, final int anim) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), anim);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (anim == R.anim.out_to_up_back || anim == R.anim.up_to_out_back) {
					bottom.setVisibility(View.VISIBLE);
					topView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (anim == R.anim.out_to_up || anim == R.anim.up_to_out) {
					if (view.getVisibility() == View.VISIBLE) {
						view.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		view.startAnimation(animation);
	}

	/**
	 * Asks for confirmation first. On confirm, an empty or missing cId shows a toast instead of
	 * sending the delete request.
	 */
	private void deleteCase() {
		CustomDialogUtil.showCustomerDialog(getActivity(), R.string.text_delete, R.string.text_confirm_delete,
				R.string.text_apply_submit, R.string.text_apply_cancel, new ConfirmDialogListener() {
					@Override
					public void onPositive(DialogInterface dialog) {

						if (TextUtils.isEmpty(cId)) {
							ToastUtils.shortToast(getActivity(), "案例查找失败,请稍后重试");
						} else {
							new DeleteCaseTask(getActivity()).execute();
						}
					}

					@Override
					public void onNegative(DialogInterface dialog) {}
				});
	}

	class DeleteCaseTask extends CommonAsyncTask<HasHeadResult> {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.dialog);

		public DeleteCaseTask(Context context) {
			super(context);
			// The loading text is set before initLoadDialog, which clears it when the context is a
			// finishing Activity, and in that case no progress dialog is attached.
			loadingresid = R.string.text_commit_loading;
			initLoadDialog(loadingresid);
		}

		@Override
		public void onAfterDoInBackgroup(HasHeadResult result) {
			// A null result, as an encoding failure produces, gives no feedback, and only a result
			// of 1 counts as success. On success the case list is flagged for refresh by type,
			// Constant.LOGINSUCCESS is broadcast and the hosting activity is finished.
			if (result != null) {
				if (result.getResult() == 1) {
					// 发送广播刷新列表
					DecorationApplication.getInstance().setRefreshCase(mType);

					Intent intent = new Intent(Constant.LOGINSUCCESS);
					getActivity().sendBroadcast(intent);

					ToastUtils.shortToast(getActivity(), "案例删除成功.");
					getActivity().finish();
				} else {
					ToastUtils.shortToast(getActivity(), "删除失败，请稍后重试");
				}
			}
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			HasHeadResult model = null;
			try {
				model = DecorationApplication.getInstance().getApi().deleteCase(cId);
			} catch (UnsupportedEncodingException e) {
				model = null;
			}
			return model;
		}

		private void initLoadDialog(int resId) {
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing()) {
					loadingresid = 0;
				}
			}
			if (loadingresid != 0) {
				dialog.setResId(resId);
				setLoadingDialog(dialog);
			}
		}
	}

	@Override
	public void onViewTap(View arg0, float arg1, float arg2) {

		Log.i("", "arg1=" + arg1 + ", arg2=" + arg2);

		// Toggles the bars. When topView is GONE, both bars become visible and slide back in;
		// otherwise both slide out and are hidden when their animations end.
		if (topView.getVisibility() == View.GONE) {
			topView.setVisibility(View.VISIBLE);
			startAnimation(topView, R.anim.out_to_up_back);

			bottom.setVisibility(View.VISIBLE);
			startAnimation(bottom, R.anim.up_to_out_back);
		} else {
			startAnimation(topView, R.anim.out_to_up);
			startAnimation(bottom, R.anim.up_to_out);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:

			deleteCase();

			break;
		case R.id.right_button_two: // 编辑
			// Editing needs a login. A logged-in user gets CasePublishFragment added over
			// R.id.content with the same c_id and type, pushed onto the back stack so Back returns
			// to the gallery. Otherwise LoginActivity opens with fromOther set.
			if (DecorationApplication.getInstance().isLogined()) {
				CasePublishFragment casePublishFragment = new CasePublishFragment();
				Bundle bundle = new Bundle();
				bundle.putString("c_id", cId);
				bundle.putString("type", mType);
				casePublishFragment.setArguments(bundle);

				getFragmentManager().beginTransaction()
						.add(R.id.content, casePublishFragment, "CasePublishFragment").addToBackStack(null).commit();

			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("fromOther", true);
				startActivity(intent);
			}
			break;

		default:

			break;
		}

	}
}
