// Stand-in for the LeadBolt banner ad SDK, which cannot be had here: it shows no ad and only logs the calls the app makes.
package com.pad.android.iappad;

import android.content.Context;
import android.util.Log;

public class AdController {
	private static final String TAG = "AdController";
	private final String sectionId;

	public AdController(Context context, String sectionId) {
		this.sectionId = sectionId;
		Log.i(TAG, "created " + sectionId);
	}

	public void loadAd() {
		Log.i(TAG, "loadAd " + sectionId);
	}

	public void destroyAd() {
		Log.i(TAG, "destroyAd " + sectionId);
	}
}
