/*
 * Lets a user fill in a decoration case (title, total price, community, house type, style, status,
 * cover and album images) and submit it, either as a new case or as an edit of an existing one
 * chosen by a "c_id" argument. Choices made in other activities are read from a CaseData held by
 * DecorationApplication, which onResume fetches again each time and refreshView paints only while
 * the application's refresh flag is set. The top bar's right button runs publish(), which checks
 * the inputs in order and copies them into caseBean; CasePublishTask sends caseBean only when that
 * returns true. In edit mode CaseEditTask first loads the case by id and pushes its fields into
 * caseData and the two text fields.
 */
package com.jalrarix.bdecoration.ui.housecase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.BaseStyle;
import com.jalrarix.bdecoration.model.Calbums;
import com.jalrarix.bdecoration.model.Case;
import com.jalrarix.bdecoration.model.CaseEditInfo;
import com.jalrarix.bdecoration.model.CasePublishInfo;
import com.jalrarix.bdecoration.model.CateImage;
import com.jalrarix.bdecoration.model.Community;
import com.jalrarix.bdecoration.model.DecorationImage;
import com.jalrarix.bdecoration.ui.util.Constant;
import com.jalrarix.bdecoration.ui.util.CustomProgressDialog;
import com.jalrarix.bdecoration.ui.util.ToastUtils;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.CommonAsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Handles clicks itself: the top bar's right button and every row's text, arrow and container all
 * go through onClick.
 */
public class CasePublishFragment extends Fragment implements OnClickListener {

	public static final String TAG = "CasePublishFragment";
	/**
	 * Only compared with the result code in onActivityResult.
	 */
	static final int REQUEST_CODE = 100;

	private EditText titleEt, priceEt;
	private TextView locationTv;
	private TextView[] textViews;
	private ScrollView scroll;
	private RelativeLayout[] layouts;
	private ImageView[] imgViews;
	/**
	 * Case status index: -1 means none chosen yet, otherwise 0 or 1 from the status dialog or the
	 * loaded case, and used as an index into items.
	 */
	private int state = -1;
	/**
	 * Set when a non-empty c_id arrives; after a successful submit it decides whether the activity
	 * finishes and which application slot receives the emptied CaseData.
	 */
	private boolean isEdit;
	/**
	 * Shared selection holder from DecorationApplication; it is replaced on every onResume, so it
	 * must not be relied on across resumes.
	 */
	private CaseData caseData;

	/**
	 * The three id arrays are parallel: index 0 community, 1 house type, 2 style, 3 status, 4
	 * cover, 5 design, 6 construction, 7 space, 8 part. refreshView and publish address rows by
	 * these fixed indices, so reordering any array breaks them.
	 */
	private int[] textViewIds = new int[] { R.id.community_title_val,
			R.id.house_type_val, R.id.style_title_val, R.id.state_title_val,
			R.id.cover_title_val, R.id.design_title_val,
			R.id.construction_title_val, R.id.space_title_val,
			R.id.part_title_val };
	private int[] layoutIds = new int[] { R.id.community_title_layout,
			R.id.house_type_layout, R.id.style_title_layout,
			R.id.state_title_layout, R.id.cover_title_layout,
			R.id.design_title_layout, R.id.construction_title_layout,
			R.id.space_title_layout, R.id.part_title_layout };
	private int[] imageViewIds = new int[] { R.id.community_title_img,
			R.id.house_type_img, R.id.style_title_img, R.id.state_title_img,
			R.id.cover_title_img, R.id.design_title_img,
			R.id.construction_title_img, R.id.space_title_img,
			R.id.part_title_img };
	/**
	 * Id of the case being edited; null or empty means a new case, and it also blocks the
	 * community picker in onClick.
	 */
	private String cId;
	/**
	 * Status labels from resources; refreshView shows items[state].
	 */
	private String[] items;
	/**
	 * Starts as the "type" argument and is overwritten with the status string ("0" or "1") when
	 * the dialog picks a status; it is handed to setRefreshCase after a successful submit.
	 */
	private String mType;
	/**
	 * Request body sent by CasePublishTask; publish() and refreshView fill it, and in edit mode it
	 * is replaced by the loaded case.
	 */
	private Case caseBean = new Case();
	public Topbar topbar;
	/**
	 * Stop a second tap from launching the style or house type picker again before the screen
	 * resumes; onResume clears both.
	 */
	private boolean clickStyle = false;
	private boolean clickType = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_publish_case, null);
		// Loaded before any refreshView call, since that method reads items[state].
		items = getResources().getStringArray(R.array.case_status);
		topbar = (Topbar) view.findViewById(R.id.topbar);
		scroll = (ScrollView) view.findViewById(R.id.scroll);
		topbar.setRightButton("提交");
		topbar.setRightListener(this);

		titleEt = (EditText) view.findViewById(R.id.case_title_et);
		priceEt = (EditText) view.findViewById(R.id.price_title_et);
		locationTv = (TextView) view.findViewById(R.id.location_title_val);

		// Each row has a text, an arrow image and a container, and all three are wired to this
		// fragment; the switch in onClick maps the three ids of a row to the same action.
		textViews = new TextView[textViewIds.length];
		for (int i = 0; i < textViewIds.length; i++) {
			textViews[i] = (TextView) view.findViewById(textViewIds[i]);
			textViews[i].setOnClickListener(this);
		}
		imgViews = new ImageView[imageViewIds.length];
		for (int i = 0; i < imageViewIds.length; i++) {
			imgViews[i] = (ImageView) view.findViewById(imageViewIds[i]);
			imgViews[i].setOnClickListener(this);
		}

		layouts = new RelativeLayout[layoutIds.length];
		for (int i = 0; i < layoutIds.length; i++) {
			layouts[i] = (RelativeLayout) view.findViewById(layoutIds[i]);
			layouts[i].setOnClickListener(this);
		}

		// Scrolls the form to a vertical offset of 100 pixels when the price field is tapped.
		priceEt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				scroll.scrollTo(0, 100);
			}
		});

		// Having arguments is the same test onResume uses: arguments choose the detail slot of the
		// application, no arguments the publish slot.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			cId = bundle.getString("c_id");
			mType = bundle.getString("type");
			// Edit mode: the community and house type rows lose their listeners and arrows so they
			// cannot be changed, and CaseEditTask fills caseData later, asynchronously.
			if (!TextUtils.isEmpty(cId)) {
				DecorationApplication.getInstance().setPublish(false);
				caseData = DecorationApplication.getInstance().getCaseDetail();
				new CaseEditTask(getActivity()).execute();
				isEdit = true;
				textViews[0].setOnClickListener(null);
				imgViews[0].setVisibility(View.GONE);
				layouts[0].setOnClickListener(null);

				textViews[1].setOnClickListener(null);
				imgViews[1].setVisibility(View.GONE);
				layouts[1].setOnClickListener(null);
			}
			// Set for any arguments bundle, even without c_id, so the next refreshView repaints.
			DecorationApplication.getInstance().setRefresh(true);
			topbar.setTitle("编辑案例");
		} else {
			topbar.getLeftButton().setVisibility(View.GONE);
			caseData = DecorationApplication.getInstance().getCasePublish();
			DecorationApplication.getInstance().setPublish(true);
			topbar.setTitle("发布案例");
		}
		topbar.setRightListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads the application's current CaseData again every time the screen comes back, so what
		// other activities stored there is shown.
		if (this.getArguments() == null) {
			DecorationApplication.getInstance().setPublish(true);
			caseData = DecorationApplication.getInstance().getCasePublish();
		} else {
			DecorationApplication.getInstance().setPublish(false);
			caseData = DecorationApplication.getInstance().getCaseDetail();
		}

		refreshView();
		// Cleared after returning, so the style and house type pickers can be opened again.
		clickStyle = false;
		clickType = false;
	}

	/**
	 * Does nothing unless the application's refresh flag is set, and clears the flag at the end,
	 * so a later resume repaints only after someone sets it again. Besides painting each row in
	 * the main or hint color, it also copies the cover and album lists into caseBean.
	 */
	public void refreshView() {
		if (DecorationApplication.getInstance().isRefresh()) {
			Community community = caseData.getCommunity();
			if (community != null) {
				textViews[0].setTextColor(this.getResources().getColor(
						R.color.main_text_color));
				locationTv.setTextColor(this.getResources().getColor(
						R.color.main_text_color));
				textViews[0].setText(community.getC_name());
				locationTv.setText(community.getC_address());
			} else {
				textViews[0].setTextColor(this.getResources().getColor(
						R.color.main_text_hint_color));
				locationTv.setTextColor(this.getResources().getColor(
						R.color.main_text_color));
				textViews[0].setText("请选择所在小区(必填)");
				locationTv.setText("根据您选择的小区匹配出具体位置");
			}
			BaseStyle style = caseData.getStyle();
			if (style != null) {
				textViews[2].setTextColor(this.getResources().getColor(
						R.color.main_text_color));
				textViews[2].setText(style.getName());
			} else {
				textViews[2].setTextColor(this.getResources().getColor(
						R.color.main_text_hint_color));
				textViews[2].setText("请选择案例风格(必填)");
			}
			BaseStyle type = caseData.getType();
			if (type != null) {
				textViews[1].setTextColor(this.getResources().getColor(
						R.color.main_text_color));
				textViews[1].setText(type.getName());
			} else {
				textViews[1].setTextColor(this.getResources().getColor(
						R.color.main_text_hint_color));
				textViews[1].setText("请选择案例户型(必填)");
			}

			DecorationImage faceImg = caseData.getC_thumb();
			if (faceImg != null) {
				caseBean.setC_thumb(faceImg.getImg_s());
				caseBean.setC_thumb_big(faceImg.getImg_l());
				textViews[4].setTextColor(this.getResources().getColor(
						R.color.main_text_color));
				textViews[4].setText("封面图已选择");
			} else {
				textViews[4].setTextColor(this.getResources().getColor(
						R.color.main_text_hint_color));
				textViews[4].setText("编辑封面图片(必填)");
			}

			// A fresh Calbums is built on each paint; lists that are null or empty are left unset,
			// and the result replaces caseBean's albums below.
			Calbums calbums = new Calbums();
			List<DecorationImage> designImg = caseData.getDesignImgs();
			if (designImg != null && designImg.size() > 0) {
				calbums.setDesign(designImg);
				textViews[5].setTextColor(this.getResources().getColor(
						R.color.main_text_color));
				textViews[5].setText("设计图已选择");
			} else {
				textViews[5].setTextColor(this.getResources().getColor(
						R.color.main_text_hint_color));
				textViews[5].setText("编辑设计图");
			}
			List<DecorationImage> buildImg = caseData.getBuildImgs();
			if (buildImg != null && buildImg.size() > 0) {
				calbums.setConstruction_node(buildImg);
				textViews[6].setTextColor(this.getResources().getColor(
						R.color.main_text_color));
				textViews[6].setText("施工节点图已选择");
			} else {
				textViews[6].setTextColor(this.getResources().getColor(
						R.color.main_text_hint_color));
				textViews[6].setText("编辑施工节点图");
			}
			List<CateImage> spaceImg = caseData.getSpaceImg();
			if (spaceImg != null && spaceImg.size() > 0) {
				// i stays -1 unless some category holds at least one image; the loop stops at the
				// first such entry, leaving i at 0. Example: [empty, two images] gives i = 0, so
				// the row reads as selected and the list is kept.
				int i = -1;
				for (CateImage img : spaceImg) {
					if (img != null && img.getImgs().size() > 0) {
						i++;
						break;
					}
				}
				if (i == -1) {
					textViews[7].setTextColor(this.getResources().getColor(
							R.color.main_text_hint_color));
					textViews[7].setText("编辑空间图片");
				} else {
					calbums.setSpace(spaceImg);
					textViews[7].setTextColor(this.getResources().getColor(
							R.color.main_text_color));
					textViews[7].setText("空间图片已选择");
				}

			} else {
				textViews[7].setTextColor(this.getResources().getColor(
						R.color.main_text_hint_color));
				textViews[7].setText("编辑空间图片");
			}

			List<CateImage> partImg = caseData.getPartImg();
			if (partImg != null && partImg.size() > 0) {
				int i = -1;
				for (CateImage img : partImg) {
					if (img != null && img.getImgs().size() > 0) {
						i++;
						break;
					}
				}
				if (i == -1) {
					textViews[8].setTextColor(this.getResources().getColor(
							R.color.main_text_hint_color));
					textViews[8].setText("编辑局部图片");
				} else {
					calbums.setPart(partImg);
					textViews[8].setTextColor(this.getResources().getColor(
							R.color.main_text_color));
					textViews[8].setText("局部图片已选择");
				}

			} else {
				textViews[8].setTextColor(this.getResources().getColor(
						R.color.main_text_hint_color));
				textViews[8].setText("编辑局部图片");
			}
			caseBean.setC_albums(calbums);
			// With state 1 the row shows items[1] and caseBean's status becomes the string "1".
			if (state == -1) {
				textViews[3].setText("请选择案例状态(必填)");
				textViews[3].setTextColor(this.getResources().getColor(
						R.color.main_text_hint_color));
			} else {
				textViews[3].setTextColor(this.getResources().getColor(
						R.color.main_text_color));
				textViews[3].setText(items[state]);
				caseBean.setStatus(state + "");
			}
			DecorationApplication.getInstance().setRefresh(false);

		}
	}

	/**
	 * 提交发布
	 */
	public boolean publish() {
		// Checks title, community, house type, style, price, status and cover in that order. The
		// first failure shows a toast and returns false, leaving caseBean partly updated. True
		// means caseBean is ready to send.
		String title = titleEt.getText().toString();
		if (TextUtils.isEmpty(title)) {
			ToastUtils.shortToast(getActivity(), "请输入案例标题");
			return false;
		}
		caseBean.setC_name(title);
		Community community = caseData.getCommunity();
		if (community == null) {
			ToastUtils.shortToast(getActivity(), "请选择所在小区");
			return false;
		}
		caseBean.setC_community_id(community.getC_id());
		caseBean.setC_community_name(community.getC_name());
		textViews[0].setText(community.getC_name());
		// Without a province, the row shows caseBean's address; otherwise it shows province, city
		// and district joined by spaces.
		if (community.getC_province() == null) {
			locationTv.setText(caseBean.getAddress());
		} else {
			locationTv.setText(community.getC_province() + " "
					+ community.getC_city() + " " + community.getC_district());
		}

		BaseStyle type = caseData.getType();
		if (type == null) {
			ToastUtils.shortToast(getActivity(), "请选择案例户型");
			return false;
		}
		caseBean.setC_house_type_id(type.getId());
		caseBean.setC_house_type(type.getName());
		textViews[1].setText(type.getName());

		BaseStyle style = caseData.getStyle();
		if (style == null) {
			ToastUtils.shortToast(getActivity(), "请选择案例风格");
			return false;
		}
		caseBean.setC_style_id(style.getId());
		caseBean.setC_style(style.getName());
		textViews[2].setText(style.getName());

		// Price rules: not empty, not starting with ".", value at most 9999.99, and at most two
		// digits after the point. Example "12.345": the point is at index 2 and the length is 6,
		// so 6 - 2 - 1 = 3 > 2 and the price is rejected; "12.5" gives 1 and passes.
		String totalPrice = priceEt.getText().toString();
		if (TextUtils.isEmpty(totalPrice)) {
			ToastUtils.shortToast(getActivity(), "请输入案例总价");
			return false;
		}else if(totalPrice.startsWith(".")){
			ToastUtils.shortToast(getActivity(), "案例总价不能以.开头");
			return false;
		}else if(Double.valueOf(totalPrice.trim()) > 9999.99D){
			ToastUtils.shortToast(getActivity(), "案例总价最大为9999.99万");
			return false;
		}else if(totalPrice.contains(".")&&totalPrice.length()-totalPrice.indexOf(".")-1>2){
			ToastUtils.shortToast(getActivity(), "案例总价只支持两位小数.");
			return false;
		}
		caseBean.setC_total_price(totalPrice);

		if (state == -1) {
			ToastUtils.shortToast(getActivity(), "请选择案例状态");
			return false;
		}
		caseBean.setStatus(state + "");

		DecorationImage faceImg = caseData.getC_thumb();
		if (faceImg != null) {
			caseBean.setC_thumb(faceImg.getImg_s());
			caseBean.setC_thumb_big(faceImg.getImg_l());
		} else {
			ToastUtils.shortToast(getActivity(), "请上传封面图片");
			return false;
		}

		// 设置各类相册图片
		List<DecorationImage> designImg = caseData.getDesignImgs();
		if (designImg != null) {
			if (caseBean.getC_albums() == null) {
				caseBean.setC_albums(new Calbums());
			}
			caseBean.getC_albums().setDesign(designImg);
		}
		List<DecorationImage> buildImg = caseData.getBuildImgs();
		if (buildImg != null) {
			if (caseBean.getC_albums() == null) {
				caseBean.setC_albums(new Calbums());
			}
			caseBean.getC_albums().setConstruction_node(buildImg);
		}
		List<CateImage> spaceImg = caseData.getSpaceImg();
		if (spaceImg != null) {
			if (caseBean.getC_albums() == null) {
				caseBean.setC_albums(new Calbums());
			}
			caseBean.getC_albums().setSpace(spaceImg);
		}
		List<CateImage> partImg = caseData.getPartImg();
		if (partImg != null) {
			if (caseBean.getC_albums() == null) {
				caseBean.setC_albums(new Calbums());
			}
			caseBean.getC_albums().setPart(partImg);
		}

		return true;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 数据是使用Intent返回
		if (REQUEST_CODE == resultCode) {
			System.out.println("到底能进来不拉");
		}

	}

	/**
	 * Community opens only for a new case, house type and style share BaseLstActivity, and cover,
	 * design and construction share PicEditLstActivity. Space and part share SpacePartLstActivity.
	 * The "title" extra is the only thing telling the shared activities apart.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.right_button:
			// Submission starts only after publish() has validated and filled caseBean.
			if (publish()) {
				new CasePublishTask(getActivity()).execute();
			}
			break;

		case R.id.community_title_layout:
		case R.id.community_title_val:
		case R.id.community_title_img:
			if (TextUtils.isEmpty(cId)) {
				Intent communityIntent = new Intent(this.getActivity(),
						CommunityLstActivity.class);
				startActivity(communityIntent);
			}
			break;
		case R.id.house_type_layout:
		case R.id.house_type_val:
		case R.id.house_type_img:
			// The flag is set before launching, so a second tap is ignored until onResume clears
			// it.
			if (!clickType) {
				clickType = true;
				Intent houseType = new Intent(this.getActivity(),
						BaseLstActivity.class);
				houseType.putExtra("title", "选择户型");
				startActivity(houseType);
			}
			break;
		case R.id.style_title_layout:
		case R.id.style_title_val:
		case R.id.style_title_img:
			if (!clickStyle) {
				clickStyle = true;
				Intent style = new Intent(this.getActivity(),
						BaseLstActivity.class);
				style.putExtra("title", "选择风格");
				startActivity(style);
			}
			break;
		case R.id.state_title_layout:
		case R.id.state_title_val:
		case R.id.state_title_img:
			// Status is picked in place through a dialog, not through another activity.
			showListDialog(this.getActivity(), textViews[3]);
			break;
		case R.id.cover_title_layout:
		case R.id.cover_title_val:
		case R.id.cover_title_img:
			Intent coverIntent = new Intent(this.getActivity(),
					PicEditLstActivity.class);
			coverIntent.putExtra("title", "上传封面图片");
			startActivity(coverIntent);
			break;
		case R.id.design_title_layout:
		case R.id.design_title_val:
		case R.id.design_title_img:
			Intent designIntent = new Intent(this.getActivity(),
					PicEditLstActivity.class);
			designIntent.putExtra("title", "上传设计图片");
			startActivity(designIntent);
			break;
		case R.id.construction_title_layout:
		case R.id.construction_title_val:
		case R.id.construction_title_img:
			Intent constructionIntent = new Intent(this.getActivity(),
					PicEditLstActivity.class);
			constructionIntent.putExtra("title", "上传施工节点图片");
			startActivity(constructionIntent);
			break;
		case R.id.space_title_layout:
		case R.id.space_title_val:
		case R.id.space_title_img:
			Intent intent = new Intent(this.getActivity(),
					SpacePartLstActivity.class);
			intent.putExtra("title", "空间列表");
			startActivity(intent);
			break;
		case R.id.part_title_layout:
		case R.id.part_title_val:
		case R.id.part_title_img:
			Intent partIntent = new Intent(this.getActivity(),
					SpacePartLstActivity.class);
			partIntent.putExtra("title", "局部列表");
			startActivity(partIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * 自定义选择窗
	 */
	public void showListDialog(Context context, final TextView textView) {

		// Builds a two-item dialog from a custom layout: the first item sets state 0 and the
		// second state 1, and both copy the label into the given row, set mType and dismiss.
		LayoutInflater inflater = LayoutInflater.from(context);
		final View listLayout = inflater.inflate(R.layout.alert_dialog_bg,
				null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog alertDialog = builder.create();
		final TextView firstItemTv = (TextView) listLayout.findViewById(R.id.item01);
		final TextView secondItemTv = (TextView) listLayout
				.findViewById(R.id.item02);
		firstItemTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				textView.setText(firstItemTv.getText());
				textView.setTextColor(CasePublishFragment.this.getResources()
						.getColor(R.color.main_text_color));
				state = 0;
				mType = state + "";
				alertDialog.dismiss();
			}
		});
		secondItemTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				textView.setText(secondItemTv.getText());
				state = 1;
				mType = state + "";
				textView.setTextColor(CasePublishFragment.this.getResources()
						.getColor(R.color.main_text_color));
				alertDialog.dismiss();
			}
		});

		// The window content is replaced only after show(), because AlertDialog installs its own
		// layout when first shown and would overwrite an earlier setContentView.
		alertDialog.show();
		alertDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		alertDialog.getWindow().setContentView(listLayout);
		alertDialog.getWindow().setGravity(Gravity.CENTER);

	}

	/**
	 * Sends caseBean in the background; a result of 1 means success. On success the form is reset:
	 * state -1, a new CaseData and Case, empty text fields, and a forced repaint that shows every
	 * hint.
	 */
	class CasePublishTask extends CommonAsyncTask<CasePublishInfo> {
		public CasePublishTask(Context context) {
			super(context);
		}

		@Override
		public CasePublishInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Stays null when the request throws UnsupportedEncodingException.
			CasePublishInfo info = null;
			try {
				info = DecorationApplication.getInstance().getApi()
						.publishCase(caseBean);
			} catch (UnsupportedEncodingException e) {
			}
			return info;
		}

		@Override
		public void onAfterDoInBackgroup(CasePublishInfo info) {
			if (1 == info.getResult()) {
				state = -1;
				caseData = new CaseData();
				caseBean = new Case();
				titleEt.setText("");
				priceEt.setText("");
				DecorationApplication.getInstance().setRefresh(true);
				refreshView();
				// The emptied caseData goes into the slot this screen reads, detail for edit or
				// publish for new, so the next resume starts blank; edit mode also closes the
				// activity.
				if (isEdit) {
					DecorationApplication.getInstance().setCaseDetail(caseData);
					ToastUtils.shortToast(getActivity(), "案例修改成功.");
					getActivity().finish();
				} else {
					DecorationApplication.getInstance()
							.setCasePublish(caseData);
					ToastUtils.shortToast(getActivity(), "案例发布成功.");
				}
				// Afterwards the status string is recorded in the application and a
				// Constant.LOGINSUCCESS broadcast is sent.
				DecorationApplication.getInstance().setRefreshCase(mType);
				Intent intent = new Intent(Constant.LOGINSUCCESS);
				getActivity().sendBroadcast(intent);

			} else {
				ToastUtils.shortToast(getActivity(), "案例发布失败.");
			}
		}
	}

	class CaseEditTask extends CommonAsyncTask<CaseEditInfo> {
		/**
		 * Field initializers run after super(context) returns, so context here is the one passed
		 * to the constructor.
		 */
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.dialog);

		public CaseEditTask(Context context) {
			super(context);
			// loadingresid must be set before initLoadDialog, which reads it to decide whether to
			// install the dialog.
			loadingresid = R.string.text_commit_loading;
			initLoadDialog(loadingresid);
		}

		@Override
		public CaseEditInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			CaseEditInfo info = null;
			try {
				info = DecorationApplication.getInstance().getApi()
						.getCase(cId);
			} catch (UnsupportedEncodingException e) {
			}
			return info;
		}

		@Override
		public void onAfterDoInBackgroup(CaseEditInfo result) {
			// A result of 1 means the case loaded. Its flat fields are rebuilt into Community,
			// style, house type and cover objects in caseData so refreshView and publish treat
			// them like picker choices.
			if (result.getResult() == 1) {
				Case caseDetail = result.getData();
				if (caseDetail != null) {
					caseBean = caseDetail;
					Community community = new Community();
					community.setC_name(caseBean.getC_community_name());
					community.setC_id(caseBean.getC_community_id());
					community.setC_address(caseBean.getAddress());
					caseData.setCommunity(community);
					caseData.setPartImg(caseBean.getC_albums().getPart());
					caseData.setSpaceImg(caseBean.getC_albums().getSpace());
					BaseStyle style = new BaseStyle();
					style.setId(caseBean.getC_style_id());
					style.setName(caseBean.getC_style());
					caseData.setStyle(style);
					BaseStyle houseType = new BaseStyle();
					houseType.setId(caseBean.getC_house_type_id());
					houseType.setName(caseBean.getC_house_type());
					caseData.setType(houseType);
					// The status string must be numeric: "1" gives state 1, and refreshView then
					// shows items[1].
					state = Integer.valueOf(caseBean.getStatus());
					DecorationImage image = new DecorationImage();
					image.setImg_s(caseBean.getC_thumb());
					image.setImg_l(caseBean.getC_thumb_big());
					image.setImg_ip(caseBean.getImg_ip());
					caseData.setC_thumb(image);
					caseData.setBuildImgs(caseBean.getC_albums()
							.getConstruction_node());
					caseData.setPartImg(caseBean.getC_albums().getPart());
					caseData.setDesignImgs(caseBean.getC_albums().getDesign());
					caseData.setSpaceImg(caseBean.getC_albums().getSpace());
					titleEt.setText(caseBean.getC_name());
					priceEt.setText(caseBean.getC_total_price());
					// Puts the cursor at the end of the loaded title and price.
					titleEt.setSelection(titleEt.getText().toString().length());
					priceEt.setSelection(priceEt.getText().toString().length());
					DecorationApplication.getInstance().setRefresh(true);
					refreshView();

				}
			} else {
				ToastUtils.shortToast(getActivity(), "请求失败，请稍后重试");
			}
		}

		private void initLoadDialog(int resid) {
			// A finishing host activity clears loadingresid. The progress dialog is installed only
			// while loadingresid is nonzero.
			if (context instanceof Activity
					&& ((Activity) context).isFinishing()) {
				loadingresid = 0;
			}
			if (loadingresid != 0) {
				dialog.setResId(resid);
				setLoadingDialog(dialog);
			}
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Hides the soft keyboard using the title field's window token, then resets the
		// application's detail CaseData, so a later edit screen does not start with this case's
		// selections.
		InputMethodManager imm = (InputMethodManager) getActivity() .getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(titleEt.getWindowToken(),0); //强制隐藏键盘
		DecorationApplication.getInstance().setCaseDetail(new CaseData());
	}
}
