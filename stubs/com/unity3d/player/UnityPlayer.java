/*
 * Stand-in for Unity's UnityPlayer, the game engine's view; Unity is not rebuilt here. It logs each
 * message sent to the game and keeps an accelerometer listener registered while resumed. Never
 * packaged: a game puts this project's jar beside Unity's real classes.
 */
package com.unity3d.player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	/** Found by reflection, by the name of its type, in UnityInputUnifierActivity.killAccelerometer. */
	private final p sensorListener = new p();

	public UnityPlayer(Context context) {
		super(context);
	}

	/** One log line, tag "Unity", for what the game would receive. */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Unity's own method hands the message to the named method of the named GameObject in the
		// running game; this one only logs, so nothing reaches a game.
		Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}

	public void resume() {
		SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		manager.registerListener(sensorListener, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause() {
		SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		manager.unregisterListener(sensorListener);
	}
}
