/*
 * Shows and edits the images of one section of a house case (a cover, a design set, a
 * construction-node set, or the images filed under one space or part style) and uploads pictures
 * that are picked or taken. initData builds the grid list through initPicLst from whichever case
 * the application holds, publish or detail. It puts the shared addImg placeholder at the front
 * while there are fewer than 10 images. The upload callback branches on the section number kept in
 * from, appends the returned images and writes the result back into that same case object. The
 * static isFrom is shared with other code, so onResume restores it from this screen's own copy.
 */
package com.jalrarix.bdecoration.ui.housecase;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.api.HttpApi;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.BaseStyle;
import com.jalrarix.bdecoration.model.CateImage;
import com.jalrarix.bdecoration.model.DecorationImage;
import com.jalrarix.bdecoration.ui.picture.BaseEditPictureActivity;
import com.jalrarix.bdecoration.ui.picture.ImageItem;
import com.jalrarix.bdecoration.ui.view.Topbar;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.List;

public class PicEditLstActivity extends BaseEditPictureActivity {

	/**
	 * Log tag used for the upload and cover messages.
	 */
	public static final String TAG = "PicEditLstActivity";
	/**
	 * Compared with the resultCode, not the requestCode, in onActivityResult; a result whose
	 * resultCode is 100 replaces the grid contents.
	 */
	public static final int REQUEST_CODE = 100;
	/**
	 * Backs the adapter; holds addImg at index 0 while a section has fewer than 10 images, then
	 * the images themselves.
	 */
	private List<DecorationImage> decorationLst;
	/**
	 * A single placeholder instance reused across every section; the contains, remove and
	 * subList(1, size) calls all rely on it sitting first in decorationLst.
	 */
	private DecorationImage addImg = new DecorationImage();
	private BaseStyle baseStyle;
	/**
	 * Static, so it is shared by every instance. Values: 0 封面, 1 设计, 2 施工节点, 3 space style, 4 part
	 * style. It is set in initPicLst and put back from this screen's own section on every resume,
	 * for the adapter and BigPictureActivity; the upload callback reads that own section.
	 */
	public static int isFrom = -1;
	/**
	 * Per-instance copy of isFrom taken at the end of initPicLst; the upload callback branches on
	 * this, not on the static.
	 */
	private int from = -1;
	private GridView mGridView;
	private DownPicLstAdapter lstAdapter;
	private String title;
	private String styleType;
	private Topbar topbar;
	/**
	 * Either the publish case or the detail case from the application, chosen in initPicLst; every
	 * edit here writes straight into that object.
	 */
	private CaseData tempCase;
	private List<CateImage> cateImageLst;

	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	/**
	 * 6 * 1024 * 1024 = 6,291,456 bytes.
	 */
	private static final int MIN_HEAP_SIZE = 6 * 1024 * 1024;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frag_house_pic_lst);
		VMRuntime.getRuntime().setTargetHeapUtilization(
				TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(MIN_HEAP_SIZE);
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		// Must be non-null, because initPicLst calls contains on it to choose the section.
		title = intent.getStringExtra("title");
		topbar = (Topbar) findViewById(R.id.house_topbar);
		topbar.setTitle(title);
		// "0" selects space images and "1" selects part images; it is only consulted when the
		// title matches none of the fixed sections.
		styleType = intent.getStringExtra("styleType");
		mGridView = (GridView) findViewById(R.id.pic_listview);
	}

	@Override
	protected void initData() {
		// Reuses the existing list instance when initData runs again, so it starts empty before
		// the adapter is rebuilt.
		if (decorationLst == null) decorationLst = new ArrayList<DecorationImage>();
		else decorationLst.clear();
		// Only the space and part branches dereference baseStyle, so it may be absent for the
		// fixed sections.
		baseStyle = (BaseStyle) getIntent().getSerializableExtra("baseStyle");
		lstAdapter = new DownPicLstAdapter(this, decorationLst, baseStyle);
		mGridView.setAdapter(lstAdapter);
		initPicLst();
	}

	/**
	 * 初始化图片
	 */
	private void initPicLst() {
		// Chooses the case object that the grid edits; later uploads modify that same object.
		if (DecorationApplication.getInstance().isPublish()) {
			this.tempCase = DecorationApplication.getInstance()
					.getCasePublish();
		} else {
			this.tempCase = DecorationApplication.getInstance().getCaseDetail();
		}

		decorationLst.clear();
		// Reset so that a title and styleType matching no branch leave the grid empty and from at
		// -1, in which case no upload branch runs.
		isFrom = -1;
		// The checks run in order, so a title containing both 封面 and 设计 takes the 封面 branch.
		if (title.contains("封面")) {
			isFrom = 0;
			// The cover section always shows exactly one cell: either the existing cover or the
			// placeholder.
			DecorationImage faceImg = tempCase.getC_thumb();
			if (faceImg != null) {
				decorationLst.add(faceImg);
			} else {
				decorationLst.add(addImg);
			}
		} else if (title.contains("设计")) {
			isFrom = 1;
			List<DecorationImage> tempLst = tempCase.getDesignImgs();
			// The placeholder shows only while the section has room; 9 images give 10 cells, while
			// 10 images give 10 cells and no placeholder.
			if (tempLst == null || tempLst.size() < 10) {
				decorationLst.add(addImg);
			}
			if (tempLst != null && tempLst.size() > 0) {
				decorationLst.addAll(tempLst);
			}

		} else if (title.contains("施工节点")) {
			if (tempCase.getBuildImgs() == null
					|| tempCase.getBuildImgs().size() < 10) {
				decorationLst.add(addImg);
			}
			if (tempCase.getBuildImgs() != null
					&& tempCase.getBuildImgs().size() > 0) {
				decorationLst.addAll(tempCase.getBuildImgs());
			}
			isFrom = 2;
		} else if ("0".equals(styleType)) {
			isFrom = 3;
			cateImageLst = tempCase.getSpaceImg();
			if (cateImageLst != null && cateImageLst.size() > 0) {
				boolean isFind = false;
				List<DecorationImage> image;
				for (CateImage cate : cateImageLst) {
					if (baseStyle.getId().equals(cate.getC_id())) {
						image = cate.getImgs();
						if (image == null || image.size() < 10) {
							decorationLst.add(addImg);
						}
						if (image != null) {
							decorationLst.addAll(image);
						}
						isFind = true;
						break;
					}
				}

				// No category for this style yet, so the grid offers only the placeholder.
				if (!isFind) {
					decorationLst.add(addImg);
				}

			} else {
				decorationLst.add(addImg);
			}
		} else if ("1".equals(styleType)) {
			// Same lookup as the space branch, but over the part categories.
			isFrom = 4;
			cateImageLst = tempCase.getPartImg();
			if (cateImageLst != null && cateImageLst.size() > 0) {
				List<DecorationImage> image;
				boolean isFind = false;
				for (CateImage cate : cateImageLst) {
					if (baseStyle.getId().equals(cate.getC_id())) {
						image = cate.getImgs();
						if (image == null || image.size() < 10) {
							decorationLst.add(addImg);
						}
						if (image != null) {
							decorationLst.addAll(image);
						}
						isFind = true;
						break;
					}
				}

				if (!isFind) {
					decorationLst.add(addImg);
				}
			} else {
				decorationLst.add(addImg);
			}
		}

		// Snapshot of the section, so that later changes to the static isFrom do not redirect this
		// screen's uploads.
		from = isFrom;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puts this screen's section back, resets the adapter's isClick flag and redraws on every
		// return to this screen.
		isFrom = from;
		lstAdapter.isClick = true;
		lstAdapter.notifyDataSetChanged();
	}

	@Override
	protected void afterGetPicture(List<ImageItem> imageItems) {
		super.afterGetPicture(imageItems);
		// A multi-picture pick goes straight to upload; afterTakePicture wraps its single picture
		// in a one-item list first.
		uploadImg(imageItems);
	}

	@Override
	protected void afterTakePicture(ImageItem imageItem) {
		super.afterTakePicture(imageItem);
		List<ImageItem> imageItems = new ArrayList<ImageItem>();
		imageItems.add(imageItem);
		uploadImg(imageItems);
	}

	/**
	 * Posts the pictures through the application's API; the callback merges the returned server
	 * images into both the grid and the case.
	 */
	private void uploadImg(List<ImageItem> imageItems) {
		DecorationApplication.getInstance().getApi()
				.postDecorationImg(imageItems, new HttpApi.ImgCallback() {
					@Override
					public void result(ArrayList<DecorationImage> imgList) {
						// A null or empty result only logs, so the grid and the case stay as they
						// were.
						if (imgList != null && imgList.size() > 0) {

							// The cover keeps only the first returned image, even when several
							// were uploaded.
							if (from == 0) { // 封面
								if (decorationLst.size() > 0) {
									// Drops the placeholder or the old cover so the uploaded cover
									// takes its place in the grid.
									decorationLst.clear();
								}
								decorationLst.add(imgList.get(0));
								lstAdapter.notifyDataSetChanged();
								tempCase.setC_thumb(imgList.get(0));
								Log.i(TAG, "封面上传成功."+imgList.get(0).getImg_s());
							} else if (from == 1) { // 设计

								// Example: 8 images plus the placeholder make 9 cells; uploading 3
								// gives 12 cells, so the placeholder is dropped and 11 images are
								// stored. Uploading just 1 instead gives 10 cells with the
								// placeholder still present, so subList(1, 10) stores 9 images.
								decorationLst.addAll(imgList);
								if (decorationLst.size() > 10) {
									decorationLst.remove(addImg);
									tempCase.setDesignImgs(new ArrayList<DecorationImage>(decorationLst));
								} else {
									// The case's list is cleared and refilled in place, so other
									// holders of that list see the new contents.
									tempCase.getDesignImgs().clear();
									if (decorationLst.contains(addImg)) {
										tempCase.getDesignImgs()
												.addAll(decorationLst
														.subList(
																1,
																decorationLst
																		.size()));
									} else {
										tempCase.getDesignImgs().addAll(
												decorationLst);
									}

								}
								lstAdapter.notifyDataSetChanged();
							} else if (from == 2) { // 施工
								// Same merge as the design branch, applied to the build images.
								decorationLst.addAll(imgList);
								if (decorationLst.size() > 10) {
									decorationLst.remove(addImg);
									tempCase.setBuildImgs(new ArrayList<DecorationImage>(decorationLst));
								} else {
									tempCase.getBuildImgs().clear();
									if (decorationLst.contains(addImg)) {
										tempCase.getBuildImgs().addAll(
												decorationLst.subList(1,
														decorationLst.size()));
									} else {
										tempCase.getBuildImgs().addAll(
												decorationLst);
									}

								}
								lstAdapter.notifyDataSetChanged();
							} else if (from == 3) { // 空间

								// Appends, drops the placeholder once over 10 cells, redraws, then
								// mirrors the grid into this style's space category.
								decorationLst.addAll(imgList);

								if (decorationLst.size() > 10) {
									decorationLst.remove(addImg);
								}
								lstAdapter.notifyDataSetChanged();

								cateImageLst = tempCase.getSpaceImg();
								if (cateImageLst != null
										&& cateImageLst.size() != 0) {
									CateImage cateImage;
									List<DecorationImage> image;
									boolean isFind = false;
									for (CateImage cate : cateImageLst) {
										if (baseStyle.getId().equals(
												cate.getC_id())) {
											isFind = true;
											// Gives the category an empty list when it has none,
											// so clear and addAll below have a target.
											if (cate.getImgs() == null) cate.setImgs(new ArrayList<DecorationImage>());
											image = cate.getImgs();
											image.clear();
											if (decorationLst.size() > 10) {
												decorationLst.remove(addImg);
												image.addAll(decorationLst);
											} else {
												if (decorationLst
														.contains(addImg)) {
													image.addAll(decorationLst
															.subList(
																	1,
																	decorationLst
																			.size()));
												} else {
													image.addAll(decorationLst);
												}

											}
											break;
										}
									}
									// No category has this style's id, so a new one holding only
									// the just-uploaded images is appended to the existing list.
									if (!isFind) {
										cateImage = new CateImage();
										image = new ArrayList<DecorationImage>();
										image.addAll(imgList);
										cateImage
												.setC_id(baseStyle.getId());
										cateImage.setImgs(imgList);
										cateImageLst.add(cateImage);

										tempCase.setSpaceImg(cateImageLst);
									}

								} else {
									List<CateImage> cateLst = new ArrayList<CateImage>();
									CateImage cateImage = new CateImage();
									List<DecorationImage> image = new ArrayList<DecorationImage>();
									image.addAll(imgList);
									cateImage.setC_id(baseStyle.getId());
									cateImage.setImgs(image);
									cateLst.add(cateImage);
									tempCase.setSpaceImg(cateLst);

								}

							} else if (from == 4) { // 局部
								// Same merge as the space branch, applied to the part categories
								// via getPartImg and setPartImg.
								decorationLst.addAll(imgList);

								if (decorationLst.size() > 10) {
									decorationLst.remove(addImg);
								}
								lstAdapter.notifyDataSetChanged();

								cateImageLst = tempCase.getPartImg();
								if (cateImageLst != null
										&& cateImageLst.size() != 0) {
									CateImage cateImage;
									List<DecorationImage> image;
									boolean isFind = false;
									for (CateImage cate : cateImageLst) {
										if (baseStyle.getId().equals(
												cate.getC_id())) {
											isFind = true;
											if (cate.getImgs() == null) cate.setImgs(new ArrayList<DecorationImage>());
											image = cate.getImgs();
											image.clear();
											if (decorationLst.size() > 10) {
												decorationLst.remove(addImg);
												image.addAll(decorationLst);
											} else {
												if (decorationLst
														.contains(addImg)) {
													image.addAll(decorationLst
															.subList(
																	1,
																	decorationLst
																			.size()));
												} else {
													image.addAll(decorationLst);
												}

											}
											break;
										}
									}
									if (!isFind) {
										cateImage = new CateImage();
										image = new ArrayList<DecorationImage>();
										image.addAll(imgList);
										cateImage
												.setC_id(baseStyle.getId());
										cateImage.setImgs(image);
										cateImageLst.add(cateImage);

										tempCase.setPartImg(cateImageLst);
									}
								} else {
									List<CateImage> cateLst = new ArrayList<CateImage>();
									CateImage cateImage = new CateImage();
									List<DecorationImage> image = new ArrayList<DecorationImage>();
									image.addAll(imgList);
									cateImage.setC_id(baseStyle.getId());
									cateImage.setImgs(image);
									cateLst.add(cateImage);
									tempCase.setPartImg(cateLst);

								}
							}
							// Logs each returned image's img_ip joined directly to its img_s.
							for (DecorationImage img : imgList) {
								Log.i(TAG, "httpURL========》"
										+ img.getImg_ip() + img.getImg_s());
							}
							// Sets the application's refresh flag after any non-empty result,
							// whichever branch ran.
							DecorationApplication.getInstance()
									.setRefresh(true);

						} else {
							Log.i(TAG, "==========》 imgList is null");
						}

					}

					// Failures are ignored: neither the grid nor the case changes.
					@Override
					public void badResult() {
					};
				}, this, true, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the grid and the refresh flag are updated here; the case object is left as it was.
		if (REQUEST_CODE == resultCode) {
			@SuppressWarnings({ "unchecked" })
			List<DecorationImage> tempLst = (List<DecorationImage>) data
					.getSerializableExtra("decorationLst");
			decorationLst.clear();

			// Rebuilds the grid with the placeholder first while the returned list holds fewer
			// than 10 images, the same rule initPicLst follows.
			if (tempLst != null && tempLst.size() < 10)
				decorationLst.add(addImg);
			decorationLst.addAll(tempLst);

			lstAdapter.notifyDataSetChanged();
			DecorationApplication.getInstance().setRefresh(true);
		}
		// Runs for every result after the local handling, whether or not the resultCode matched.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
