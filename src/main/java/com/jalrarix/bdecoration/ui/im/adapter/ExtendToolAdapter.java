/*
 * Supplies grid cells for a list of Integer items, inflating item_grid_im_extend_tool only when no
 * recycled view is passed in and keeping the cell's ImageView and TextView lookups in a ViewHolder
 * stored as the view's tag.
 */
package com.jalrarix.bdecoration.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.core.adapter.BaseCacheListAdapter;

public class ExtendToolAdapter extends BaseCacheListAdapter<Integer> {
    private LayoutInflater inflater;

    public ExtendToolAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled convertView already carries its ViewHolder as tag, so findViewById runs once
        // per inflated cell rather than on every scroll.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_im_extend_tool, null);
            holder = new ViewHolder();
            holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
            holder.tvTool=(TextView)convertView.findViewById(R.id.tvTool);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView iv_face;  //表情的ImageView
        private TextView tvTool;  //描述工具名称

    }
}
