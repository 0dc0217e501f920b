/*
 * Builds the message screen: a top bar with a title and a two-tab strip over one container that
 * holds a personal and a system message list as child fragments. The children are looked up by tag
 * first, and the tab listener only switches which of them is visible.
 */
package com.jalrarix.bdecoration.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.ui.view.TopRadioGroup;
import com.jalrarix.bdecoration.ui.view.Topbar;

public class MessageFragment extends BDecorationCommonFragment{
	/**
	 * The order of these titles fixes the positions handled in onItemChecked: index 0 is the
	 * personal list and index 1 is the system list.
	 */
	private String[] tabTitle = {"个人消息", "系统消息"};
	private SystemMessageFragment systemMessageFragment;
	private PersonalMessageFragment personalMessageFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_fragment, null);
		Topbar topbar = (Topbar) view.findViewById(R.id.topbar);
		topbar.setTitle("消息");
		topbar.getLeftButton().setVisibility(View.GONE);
		TopRadioGroup topRadioGroup = (TopRadioGroup) view.findViewById(R.id.tab_group);
		// These tags must match the ones used in the add calls below, or every rebuilt view would
		// add a second pair of children.
		systemMessageFragment = (SystemMessageFragment) getChildFragmentManager().findFragmentByTag("system");
		personalMessageFragment = (PersonalMessageFragment) getChildFragmentManager().findFragmentByTag("personal");
		// Both children are added once to the same container; tab clicks only show or hide them,
		// so each keeps its own state. A rebuilt view (rotation, back stack) reuses the restored ones.
		if (systemMessageFragment == null) {
			systemMessageFragment = SystemMessageFragment.newInstance();
			personalMessageFragment = new PersonalMessageFragment();
			getChildFragmentManager().beginTransaction().add(R.id.content, systemMessageFragment, "system").commit();
			getChildFragmentManager().beginTransaction().add(R.id.content, personalMessageFragment, "personal").commit();
		}
		topRadioGroup.setContent(tabTitle,R.color.green, R.drawable.search_bottom_select, new TopRadioGroup.ClickListener() {
			
			@Override
			public void onItemChecked(int position) {
				// Each case shows one child and hides the other, so only one list is visible at a
				// time and the hidden one keeps its loaded rows.
				switch (position) {
				case 0:
					getChildFragmentManager().beginTransaction().show(personalMessageFragment).commit();
					getChildFragmentManager().beginTransaction().hide(systemMessageFragment).commit();
					break;
				case 1:
					getChildFragmentManager().beginTransaction().show(systemMessageFragment).commit();
					getChildFragmentManager().beginTransaction().hide(personalMessageFragment).commit();
					break;
				default:
					break;
				}
			}
		},0);
		// Selects the first tab, so the personal list is the one offered first.
		topRadioGroup.setItemChecked(0);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
