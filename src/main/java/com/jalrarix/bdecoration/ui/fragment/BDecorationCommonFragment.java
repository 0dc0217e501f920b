/*
 * Gives tab fragments typed access to DecorationApplication. The cast in onAttach needs the
 * activity's application to be that class, and mApplication is null before attach.
 */
package com.jalrarix.bdecoration.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalrarix.bdecoration.application.DecorationApplication;

/**
 * Base of the home screen's tab fragments; mApplication is set once attached.
 */
public class BDecorationCommonFragment extends Fragment {
	protected DecorationApplication mApplication;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApplication = (DecorationApplication) activity.getApplication();
	}
}
