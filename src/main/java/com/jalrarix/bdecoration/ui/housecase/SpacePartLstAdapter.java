/*
 * Adapter that shows one row per style name and reveals a marker view when the current case
 * already has images for that style. The flag chosen at construction picks the space categories
 * (0) or the part categories (1). Each getView looks up the case from the application again, so a
 * plain notifyDataSetChanged is enough to refresh the markers.
 */
package com.jalrarix.bdecoration.ui.housecase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.BaseStyle;
import com.jalrarix.bdecoration.model.CateImage;
import com.jalrarix.bdecoration.model.DecorationImage;
import com.jalrarix.core.adapter.BaseListAdapter;

import java.util.List;

public class SpacePartLstAdapter extends BaseListAdapter<BaseStyle> {

    private int flag = 0; // 0:空间列表 1：局部列表
    /**
     * Only a scratch reference, reassigned on every isSelected call.
     */
    private CaseData tempCase;

    /**
     * Private, so callers must go through the constructor that sets flag.
     */
    private SpacePartLstAdapter(Context context) {
        super(context);
    }

    public SpacePartLstAdapter(Context context, int flag) {
        this(context);
        this.flag = flag;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HoldView holdView;
        // Inflates a row only when no recycled view exists, and caches its two TextViews in the
        // tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_space_part, null);
            holdView = new HoldView();

            holdView.titleTv = (TextView) convertView
                    .findViewById(R.id.house_title);
            holdView.flagTv = (TextView) convertView
                    .findViewById(R.id.title_flag);
            convertView.setTag(holdView);

        } else {
            holdView = (HoldView) convertView.getTag();
        }
        BaseStyle space = getItem(position);
        holdView.titleTv.setText(space.getName());
        // The marker is set both ways on every bind, so recycled rows never keep a stale marker.
        if (isSelected(space)) {
            holdView.flagTv.setVisibility(View.VISIBLE);
        } else {
            holdView.flagTv.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns true at the first category whose c_id equals the style's id and whose image list is
     * non-empty; a matching category with no images lets the scan continue. For example,
     * categories [id A with 0 images, id A with 2 images] give true for style A.
     */
    private boolean isSelected(BaseStyle space) {

        if (DecorationApplication.getInstance().isPublish()) {
            tempCase = DecorationApplication.getInstance().getCasePublish();
        } else {
            tempCase = DecorationApplication.getInstance().getCaseDetail();
        }

        List<CateImage> cateImageLst;
        boolean isFind = false;
        if (flag == 0) {
            cateImageLst = tempCase.getSpaceImg();
        } else {
            cateImageLst = tempCase.getPartImg();
        }
        if (cateImageLst != null && cateImageLst.size() > 0) {
            for (CateImage cate : cateImageLst) {
                if (space.getId().equals(cate.getC_id())) {
                    List<DecorationImage> image = cate.getImgs();
                    if (image != null && image.size() > 0) {
                        isFind = true;
                        break;
                    }

                }
            }

        }

        return isFind;
    }

    /**
     * View holder kept in each row's tag.
     */
    class HoldView {
        TextView titleTv;
        TextView flagTv;
    }

}
