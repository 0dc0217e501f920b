/*
 * Renders MultiStyle items as a grid of text labels whose background and text colour show whether
 * each item is checked. getView reuses a recycled view when one is given, writes the item's name,
 * applies the checked or unchecked style, and tags the label with the item id. check applies the
 * selected style and can also be called directly on a label.
 */
package com.jalrarix.bdecoration.ui.personalInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.MultiStyle;
import com.jalrarix.bdecoration.ui.util.ViewHolder;
import com.jalrarix.core.adapter.BaseListAdapter;

public class MultiChoiceGridAdapter extends BaseListAdapter<MultiStyle> {

    public MultiChoiceGridAdapter(Context context) {
        super(context);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not item ids; the item id is kept in the view tag instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_title_selected, null);
        }
        TextView textView = ViewHolder.get(convertView, R.id.house_tv);
        MultiStyle item = getItem(position);
        if (item != null) {
            textView.setText(item.getName());
            if (item.isChecked()) {
                check(textView);
            } else {
                // A reused view may still show a checked item's style.
                textView.setBackgroundResource(R.drawable.space_style_unselected);
                textView.setTextColor(context.getResources().getColor(R.color.item_green));
            }
            // The tag lets the item id be read back from the view; a null item leaves the view's
            // text, style and tag as they were.
            textView.setTag(item.getId());
        }
        return convertView;
    }

    /**
     * Sets only the background and text colour and does not change the item's checked flag, so the
     * next getView for that position restyles it from the model.
     */
    public void check(TextView textView) {
        textView.setBackgroundResource(R.drawable.space_style_selected);
        textView.setTextColor(context.getResources().getColor(R.color.white));
    }

}
