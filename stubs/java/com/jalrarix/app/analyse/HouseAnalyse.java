// Stand-in for the maker's analytics library: onCallAPI only logs the call.
package com.jalrarix.app.analyse;

import android.content.Context;
import android.util.Log;

public class HouseAnalyse {

	public static void onCallAPI(Context context, String api, String app) {
		Log.d("HouseAnalyse", app + " " + api);
	}
}
