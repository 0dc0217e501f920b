/*
 * Binds Comment items to designpm_comment_item rows, reusing inflated rows through a ViewHolder
 * kept in the row's tag. Each row shows the commenter's name, or the mobile number when the name
 * is empty, followed by the add-time string as received, a grade label and the content.
 */
package com.jalrarix.bdecoration.ui.designpm;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.Comment;
import com.jalrarix.core.adapter.BaseListAdapter;

import java.text.SimpleDateFormat;

public class DesignPmCommentAdapter extends BaseListAdapter<Comment> {

	private static final String TAG = "DesignPmCommentAdapter";
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd HH:MM:SS");
	public DesignPmCommentAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its four text views are looked up only once. Recycled rows get
		// them back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.designpm_comment_item, null);
			holder.name = (TextView)convertView.findViewById(R.id.designpm_comment_item_name);
			holder.date = (TextView)convertView.findViewById(R.id.designpm_comment_item_date);
			holder.grade = (TextView)convertView.findViewById(R.id.designpm_comment_item_grade);
			holder.content = (TextView)convertView.findViewById(R.id.designpm_comment_item_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Comment comment = getItem(position);
		if(TextUtils.isEmpty(comment.getC_u_name())){
			holder.name.setText(comment.getC_mobile());
		}else{
			holder.name.setText(comment.getC_u_name());
		}
		holder.date.setText(comment.getC_addtime());
		// c_grade must hold integer text, otherwise Integer.parseInt throws NumberFormatException.
		// Codes 0, 1 and 2 each set one of three fixed labels, and any other code sets no text.
		switch (Integer.parseInt(comment.getC_grade())) {
		case 0:
			holder.grade.setText("[中评]");
			break;
		case 1:
			holder.grade.setText("[好评]");
			break;
		case 2:
			holder.grade.setText("[差评]");
			break;

		default:
			break;
		}
		holder.content.setText(comment.getC_content());
		return convertView;
	}
	
	class ViewHolder{
		
		private TextView name;
		private TextView date;
		private TextView grade;
		private TextView content;
		
	}
	
}
