/*
 * Placeholder tab that inflates the shared empty layout and sets its text view to the publish
 * label; it has no other behavior.
 */
package com.jalrarix.bdecoration.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;

public class PublishFragment extends BDecorationCommonFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_empty, null);
		((TextView) view.findViewById(R.id.test_tv)).setText("发布");
		return view;
	}
}
