/*
 * Handles a tap on a push notification as a screen with no layout of its own. A logged-out user is
 * sent to the login screen. Otherwise it reads the JSON payload of the notification, sends
 * system-message pushes to their detail screen, and closes itself. Only initData does any work.
 */
package com.jalrarix.bdecoration.apn;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalrarix.androidpn.client.dto.NotificationData;
import com.jalrarix.bdecoration.tool.LoginManager;
import com.jalrarix.bdecoration.ui.HomeActivity;
import com.jalrarix.bdecoration.ui.LoginActivity;
import com.jalrarix.bdecoration.ui.systemmessage.SystemMessageDetailActivity;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.util.ActivityUtil;

public class APNActivity extends BaseCommonActivity {

	private String APN_TYPE = "apn_type";
	private String APN_DETAIL_TYPE = "apn_detail_type";
	private String APN_DETAIL_ID = "apn_detail_id";
	/**
	 * Public so that the detail screen can read the flag under the same key. It is set to true
	 * only on intents built here.
	 */
	public static final String INTENT_IS_APN = "is_apn";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {

	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
		// Login is checked before the payload is read, so a logged-out tap never reaches the
		// routing code.
		if (!LoginManager.isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			NotificationData data = (NotificationData) getIntent().getSerializableExtra(
					"NOTIFICATION_DATA");
			try {
				JSONObject json = new JSONObject(data.getUri());
				String type = json.getString(APN_TYPE);
				String detailtype = json.getString(APN_DETAIL_TYPE);
				String id = json.getString(APN_DETAIL_ID);
				// A push is routed only when both the type and the detail type equal "system_msg";
				// e.g.
				// {"apn_type":"system_msg","apn_detail_type":"system_msg","apn_detail_id":"7"}
				// opens message 7. Any other combination starts nothing, and the activity just
				// finishes.
				if (!TextUtils.isEmpty(type)) {
					if ("system_msg".equals(type)
							&& "system_msg".equals(detailtype)) {
						Intent intent = new Intent(this,
								SystemMessageDetailActivity.class);
						intent.putExtra("mid", id);
						intent.putExtra(INTENT_IS_APN, true);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				// Any exception while reading the extra or its JSON lands here. The home screen is
				// opened only if it is not already in the foreground, so the user is never left
				// with nothing on screen.
				CorePreferences.ERROR(e);
				if (!ActivityUtil.isAppOnForeground(this, HomeActivity.class.getName())) {
					Intent mIntent = new Intent(this, HomeActivity.class);
					startActivity(mIntent);
				}
			}

			// Reached after both the success path and the failure path.
			finish();
		}
	}

}
