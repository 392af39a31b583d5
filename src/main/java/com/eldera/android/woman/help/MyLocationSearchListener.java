/*
 * Handles reverse-geocode answers from the map search. A successful answer that carries a city is
 * posted to the UI thread and written into the city field, but only while that field still shows
 * the locating text.
 */
package com.eldera.android.woman.help;

import android.app.Activity;
import android.widget.EditText;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;

/**
 * 定位反查城市的监听: 城市栏还显示"正在定位..."时填入查到的城市。
 * 查不到时城市栏不变(提交时按空城市处理)。
 */
public class MyLocationSearchListener implements MKSearchListener {

	/**
	 * This must match the text put into the city field while locating; any other text, including
	 * anything the user typed, is left alone.
	 */
	private static final String LOCATING = "正在定位...";

	private Activity activity;
	private EditText city;

	public MyLocationSearchListener(Activity activity, MKSearch mSearch, EditText city) {
		this.activity = activity;
		this.city = city;
	}

	@Override
	public void onGetAddrResult(final MKAddrInfo result, int iError) {
		if (iError != 0 || result == null || result.city == null) {
			return;
		}
		// Views may only be changed on the UI thread, so the update is posted there instead of
		// being made in the search callback.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The location client keeps reporting, so later answers must not overwrite a
				// city the user has typed meanwhile.
				if (LOCATING.equals(city.getText().toString())) {
					city.setText(result.city);
				}
			}
		});
	}
}
