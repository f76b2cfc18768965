/*
 * Moves each added child view by an offset taken from accelerometer readings, clamped to a
 * per-child maximum from getValue(1). The listener is registered only in onSelect and removed only
 * in onDestroy. onPause and onResume merely toggle isStop, so readings keep arriving while paused
 * and are ignored. Unlike the accelerometer preset, no screen orientation is considered.
 */
package com.telsazo.viewer.action_preset;

import android.content.Context;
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

public class ActionPresetPhysics extends ActionAction implements SensorEventListener {
	private static final String TAG = "ActionPresetSlideGroup";

	private SensorManager sensorManager;		
	/**
	 * Each view here is later cast to ActionGroup and must carry RelativeLayout.LayoutParams.
	 */
	private ArrayList<View> mGroupChild = new ArrayList<View>();
	
	private float mUpdateInterval=0.1f;
	private boolean isStop = false;

	public ActionPresetPhysics(Context context) {
		super(context);
		sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);		
	}
	public void addView(View v) {
		mGroupChild.add(v);
		super.addView(v);		
	}


	@Override
	public void onSelect() {
		super.onSelect();
		isStop = false;
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer nothing registers and accmove is never called.
		if (sensors.size() > 0) 
		{
			sensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_UI);
			
		}
	}
	public void addAttribute(String key, String value)
	{
		if(key.equalsIgnoreCase("updateInterval")) mUpdateInterval =  TagUtils.getFloatTag(key, value); 
	}				
	
	@Override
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
		if(sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
		// truncate to two decimal places
		final float lastX = ((int)(event.values[0]*100))/100.0f;
		final float lastY = ((int)(event.values[1]*100))/100.0f;

		// Negated y drives the horizontal offset and negated x the vertical one.
		if(!isStop)
			accmove(-lastY, -lastX);
	}

	public void onPause() {
		super.onPause();
		isStop = true;
	}
	public void onResume() {
		super.onResume();
		isStop = false;
	}

	/**
	 * Each offset is max * reading / 5, clamped to ±max; with max 30, a reading of -2 gives -12,
	 * and -7 gives -42, clamped to -30.
	 */
	public void accmove(float mx, float my) {
	
		for(View v : mGroupChild) {
    
			int max = ((ActionGroup)v).getValue(1);
			if(max > 0) {				
				float per = (mx / 5 *100);
				float pmx = (max * per ) /100;
				if(pmx > max) pmx = max;
				else if(pmx < -max) pmx = -max;	
							
			
				per = (my / 5 *100);
				float pmy = (max * per ) /100;
				if(pmy > max) pmy = max;
				else if(pmy < -max) pmy = -max;
		
				RelativeLayout.LayoutParams p =(RelativeLayout.LayoutParams)v.getLayoutParams();
			
				// Margins are recomputed from the child's action position each time, so offsets
				// never accumulate.
				p.leftMargin = (int)(((ActionGroup)v).getActionX() + pmx);
				p.topMargin= (int)(((ActionGroup)v).getActionY() + pmy);

				v.setLayoutParams(p);
			}			
		}
	}
}
