/*
 * Default helpers that record a two-level category choice as tags on a cover view and show the
 * chosen name in a label. A first-level pick stores its index and id and resets the second-level
 * tags to -1, so it always clears any earlier sub-choice. OnExpandChosedFinished then fills in the
 * second level. Subclasses inherit these methods unchanged unless they override them.
 */
package com.jalrarix.bdecoration.interfaces;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.Category;

import java.util.List;

public abstract class SearchFinishListener {
	public void onGradeChosedFinished(View coverUp, TextView selected, ImageView arrow, List<Category> categories, int position) {
		coverUp.setTag(R.id.tag_first_index, position);
		// The id is stored as getId returns it, whereas OnGradeChosed stores it parsed to an
		// Integer.
		coverUp.setTag(R.id.tag_first, categories.get(position).getId());
		// A value of -1 in both second-level tags means that no sub-category is chosen.
		coverUp.setTag(R.id.tag_second_index, -1);
		coverUp.setTag(R.id.tag_second, -1);
		selected.setText(categories.get(position).getName());
	}

	public void OnGradeChosed(View coverUp, TextView selected, List<Category> categories, int position) {
		coverUp.setTag(R.id.tag_first_index, position);
		// Integer.parseInt throws NumberFormatException if the id is not a decimal number.
		coverUp.setTag(R.id.tag_first, Integer.parseInt(categories.get(position).getId()));
		selected.setText(categories.get(position).getName());
		// Colours the label with an opaque ARGB colour once a grade is picked.
		selected.setTextColor(0xfffe923b);
		coverUp.setTag(R.id.tag_second_index, -1);
		coverUp.setTag(R.id.tag_second, -1);
	}

	public void OnExpandChosedFinished(View coverUp, TextView selected, ImageView arrow, List<Category> categories, int groupPosition, int childPosition) {
		coverUp.setTag(R.id.tag_second_index, childPosition);
		// The child id is parsed here too, so a non-numeric id throws before the label changes.
		coverUp.setTag(R.id.tag_second, Integer.parseInt(categories.get(groupPosition).getList().get(childPosition).getId()));
		// Child 0 shows its group's name instead of its own, e.g. picking the first child of group
		// 2 labels the view with group 2's name.
		if (childPosition != 0) {
			selected.setText(categories.get(groupPosition).getList().get(childPosition).getName());
		} else if (childPosition == 0) {
			selected.setText(categories.get(groupPosition).getName());
		}

	}
}
