/*
 * Moves each added child view by an offset driven by accelerometer readings, clamped to a maximum
 * that each child supplies through getValue(1). onSelect registers the sensor listener and marks
 * the preset selected. onResume registers it again only for a selected preset, while onPause and
 * onDestroy unregister it. isStop blocks movement between pause and resume. onSensorChanged
 * truncates the readings and hands them to accmove, which rebuilds every child's layout margins
 * from its stored action position.
 */
package com.telsazo.viewer.action_preset;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.base.ActionAction;
import com.telsazo.viewer.base.ActionGroup;

import java.util.ArrayList;
import java.util.List;

public class ActionPresetAccelerometer extends ActionAction implements
		SensorEventListener {
	private static final String TAG = "ActionPresetSlideGroup";

	private SensorManager sensorManager;
	/**
	 * Holds every view passed to addView, in order; accmove casts each to ActionGroup and expects
	 * RelativeLayout.LayoutParams, so only such views may be added.
	 */
	private ArrayList<View> mGroupChild = new ArrayList<View>();

	private float mUpdateInterval = 0.1f;
	private boolean isStop = false;
	/**
	 * onSelect sets this and nothing here clears it, so onResume re-registers the listener only
	 * after the preset has been selected at least once.
	 */
	private boolean isSelected = false;

	public ActionPresetAccelerometer(Context context) {
		super(context);
		sensorManager = (SensorManager) getContext().getSystemService(
				Context.SENSOR_SERVICE);
	}

	public void addView(View v) {
		mGroupChild.add(v);
		super.addView(v);
	}

	public void onSelect() {
		super.onSelect();
		isStop = false;
		isSelected = true;
		List<Sensor> sensors = sensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// On a device with no accelerometer nothing is registered, and the children stay wherever
		// they were last placed.
		if (sensors.size() > 0) {
			sensorManager.registerListener(this, sensors.get(0),
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void addAttribute(String key, String value) {
		if (key.equalsIgnoreCase("updateInterval"))
			mUpdateInterval = TagUtils.getFloatTag(key, value);
	}

	public void onDestroy() {
		super.onDestroy();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		if (sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;

		// truncate to two decimal places
		final float lastX = ((int) (event.values[0] * 100)) / 100.0f;
		final float lastY = ((int) (event.values[1] * 100)) / 100.0f;

		// The negated y reading becomes the horizontal input and the negated x reading the
		// vertical one.
		if (!isStop)
			accmove(-lastY, -lastX);
	}

	public void onPause() {
		super.onPause();
		isStop = true;
		sensorManager.unregisterListener(this);
	}

	public void onResume() {
		super.onResume();
		isStop = false;
		if (isSelected) {
			List<Sensor> sensors = sensorManager
					.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.size() > 0) {
				sensorManager.registerListener(this, sensors.get(0),
						SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	/**
	 * The offset is max * reading / 5, limited to ±max, so a reading of ±5 already gives the full
	 * offset; with max 40, mx 2.5 gives 20 and mx 6 gives 48, clamped to 40. Children whose max is
	 * 0 or less are never moved.
	 */
	public void accmove(float mx, float my) {
		for (View v : mGroupChild) {
			int max = ((ActionGroup) v).getValue(1);
			if (max > 0) {
				float per = mx / 5 * 100;
				float pmx = (max * per) / 100;
				if (pmx > max)
					pmx = max;
				else if (pmx < -max)
					pmx = -max;

				per = my / 5 * 100;
				float pmy = (max * per) / 100;
				if (pmy > max)
					pmy = max;
				else if (pmy < -max)
					pmy = -max;

				// Margins are set from the child's action position plus the offset rather than
				// added to the current margins, so offsets never build up across sensor events.
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v
						.getLayoutParams();
				// The context must be an Activity or this cast fails.
				int mOrientation = ((Activity) getContext())
						.getRequestedOrientation();
				if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					p.leftMargin = (int) (((ActionGroup) v).getActionX() + pmx);
					p.topMargin = (int) (((ActionGroup) v).getActionY() + pmy);
				} else {
					// axes are swapped when not in portrait
					p.leftMargin = (int) (((ActionGroup) v).getActionY() + pmy);
					p.topMargin = (int) (((ActionGroup) v).getActionX() + -pmx);
				}

				v.setLayoutParams(p);
			}
		}
	}
}
