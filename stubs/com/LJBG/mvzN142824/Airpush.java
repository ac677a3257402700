// Stand-in for the Airpush ad SDK, which cannot be had here: it shows no SmartWall and only logs the calls the app makes.
package com.LJBG.mvzN142824;

import android.content.Context;
import android.util.Log;

public class Airpush {
	public Airpush(Context context) {
	}

	public void startSmartWallAd() {
		Log.i("Airpush", "startSmartWallAd");
	}
}
