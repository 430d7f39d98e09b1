/*
 * Detects shakes from the accelerometer and sends each one to the activity's web view as an
 * accelerometerCallback event. Events can reach the web view only between registerListener and
 * unregisterListener, which set and clear the activity reference. On an emulator no sensor manager
 * is obtained, so both calls do nothing.
 */
package com.cydavan.components;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;

public class DDSensorManager {
	private final boolean _inEmulator;
	private float _accel;   // acceleration apart from gravity
	private float _curAccel;
	private float _prevAccel;
	private SensorManager _sensorManager;
	private DoubleDownActivity _activity;

	public DDSensorManager() {
		_inEmulator = Build.BRAND.toLowerCase().equals("generic");
		if (_inEmulator == false) {
			_activity = DoubleDownApplication.getActivity();
			if (_activity != null) {
				_sensorManager = (SensorManager)_activity.getSystemService(Context.SENSOR_SERVICE);
				_accel = 0.00f;
				// Starting both readings at gravity keeps the first delta near zero for a device
				// at rest, instead of a jump from zero.
				_curAccel = SensorManager.GRAVITY_EARTH;
				_prevAccel = SensorManager.GRAVITY_EARTH;
			}
		}

		// Cleared after setup, so no event reaches a web view until registerListener looks the
		// activity up again.
		_activity = null;
	}
	
	public void registerListener() {
		_activity = DoubleDownApplication.getActivity();
		if (_sensorManager != null) {
			_sensorManager.registerListener(_sensorListener, _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	public void unregisterListener() {
		_activity = null;
		if (_sensorManager != null) {
			_sensorManager.unregisterListener(_sensorListener);
		}
	}
	
	private final SensorEventListener _sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent se) {
			if (_sensorManager != null) {
				float x = se.values[0];
				float y = se.values[1];
				float z = se.values[2];
				
				_prevAccel = _curAccel;
				// This is the magnitude of the raw vector, gravity included, and only its change
				// feeds the filter. A reading that rises from 9.8 to 19.0 gives a delta of 9.2,
				// pushing _accel past 8. The value then decays by ten percent per quiet reading,
				// so several readings may fire events.
				_curAccel = (float)Math.sqrt(x*x + y*y + z*z); 
				float delta = _curAccel - _prevAccel;
				// take 90% of previous acceleration and add in new acceleration
				_accel = _accel * 0.90f + delta;
				// if acceleration > 8, treat it as a shake
				if (_accel > 8.00f) {
						try {
							if (_activity != null && _activity.wv != null) {
								_activity.wv.loadUrl("javascript:DD.Controller.sendEvent('accelerometerCallback', {})");
							}
						} catch (Exception e) {
							Log.e("DDI", "Error with loadURL");
						}
				}
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
