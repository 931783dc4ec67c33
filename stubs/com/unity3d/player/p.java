/*
 * Stand-in for Unity's accelerometer listener, a field of UnityPlayer; Unity is not rebuilt here,
 * so the readings go nowhere. Never packaged.
 */
package com.unity3d.player;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class p implements SensorEventListener {

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
