/*
 * Stand-in for Unity's UnityPlayerActivity, the game's main activity; Unity is not rebuilt here. It
 * shows the UnityPlayer as the whole window, with no title bar, and resumes and pauses it with the
 * activity. Never packaged.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Unlike Unity's activity, this stub neither quits the player on destroy nor forwards focus or key
 * events.
 */
public class UnityPlayerActivity extends Activity {

	/** Found by reflection, by its type, in UnityInputUnifierActivity.killAccelerometer. */
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
	}
}
