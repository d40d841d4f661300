/*
 * Turns device sensor readings into a 4x4 rotation matrix for a panorama mode. initialize picks a
 * rotation vector sensor when one exists, otherwise a magnetic field sensor paired with a gravity
 * sensor or an accelerometer, and returns false if neither setup is possible. start registers for
 * those sensors and stop unregisters them, toggling MainActivity's own orientation listening the
 * other way. onSensorChanged either converts the rotation vector directly or smooths the gravity
 * and magnetic readings first, then remaps the result for the display's default rotation. Every
 * write and getter locks on m_RotationMatrix.
 */
package com.galtebex.asxi.airshowlib.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.galtebex.asxi.airshowlib.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.List;

public class AirshowSensorEventListener implements SensorEventListener {
	
	private static final String TAG = AirshowSensorEventListener.class.getSimpleName();

	/**
	 * Assigned only after initialize passes the activity check; stop dereferences it
	 * unconditionally, so initialize must have reached that point first.
	 */
	private SensorManager m_SensorManager;
	
	/**
	 * The fallback pair, set only when no rotation vector sensor exists; start registers both only
	 * if both are non-null.
	 */
	private Sensor m_GravitySensor = null;
	private Sensor m_HeadingSensor = null;
	
	private Sensor m_RotationVectorSensor = null;
	/**
	 * Stays -1 until initialize succeeds; for any value other than ROTATION_0, ROTATION_90 or
	 * ROTATION_270, no remap runs and m_RotationMatrix keeps its previous contents.
	 */
	private int m_nDefaultDeviceRotation = -1;
	
	/**
	 * Null until the first matching reading arrives; the fallback builds a matrix only once both
	 * of these are non-null.
	 */
	private float[] m_Gravity = null;
	private float[] m_Heading = null;
	
	/**
	 * Replaced by the event's own values array on each rotation vector reading.
	 */
	private float[] m_RotationVector = new float[4];
	
	private float[] m_LastGravity = new float[3];
	private float[] m_LastHeading = new float[3];
	/**
	 * The output matrix, and also the lock object that guards all sensor state in this class.
	 */
	private float[] m_RotationMatrix = new float[16];
	/**
	 * Scratch buffer for the inclination matrix; it is filled but never read back.
	 */
	private float[] m_TempInclinationMatrix = new float[16];
	/**
	 * Holds the unremapped matrix, which remapCoordinateSystem then writes into m_RotationMatrix.
	 */
	private float[] m_TempRotationMatrix = new float[16];
	
	// will be in range [0.0 - 1.0], where a larger value means less smoothing
	// but faster response time
	private float m_fGravityAlpha = 0.7f; 
	// power of the difference used to weight each gravity update
	private int m_nGravityExponent = 3;
	
	// will be in range [0.0 - 1.0], where a larger value means less smoothing
	// but faster response time
	private float m_fHeadingAlpha = 0.05f; 
	// power of the difference used to weight each heading update
	private int m_nHeadingExponent = 3;
	
	public boolean initialize(Context context)
	{
		// With no activity there is no window to query for rotation, so the whole mode is refused.
		if (MainApp.getActivity() == null)
		{
			Log.w(TAG, "Windowed mode, panorama mode disabled");
			return false;
		}
		else
			m_nDefaultDeviceRotation = ((WindowManager)MainApp.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		
		m_SensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		
		// A rotation vector sensor makes the magnetic and gravity sensors unnecessary, so they are
		// not looked up.
		List<Sensor> sensorList = m_SensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR); 
		if (sensorList.size() != 0)
		{
			Log.d(TAG, "Sensor of TYPE_ROTATION_VECTOR is available.");
			m_RotationVectorSensor = m_SensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		}
		else
		{
			// The fallback needs a magnetic field sensor for heading; without one, no gravity
			// source is even checked.
			if (m_SensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() != 0)
			{
				if (m_SensorManager.getSensorList(Sensor.TYPE_GRAVITY).size() != 0)
				{
					Log.d(TAG, "Sensor of TYPE_GRAVITY is available.");
					m_GravitySensor = m_SensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
				}
				else
				{
					Log.d(TAG, "No sensor of TYPE_GRAVITY available.  Checking to see if a sensor of TYPE_ACCELEROMETER is available...");
					if (m_SensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0)
					{
						Log.d(TAG, "Sensor of TYPE_ACCELEROMETER is available.");
						m_GravitySensor = m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					}
					else
					{
						Log.d(TAG, "No sensor of TYPE_ACCELEROMETER available.  Panorama mode will not be available.");
						return false;
					}	
				}
				
				Log.d(TAG, "Sensor of TYPE_MAGNETIC_FIELD is available.");
				m_HeadingSensor = m_SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			}
			else
			{
				Log.d(TAG, "No sensor of TYPE_MAGNETIC_FIELD available.  Panorama mode will not be available.");
				return false;
			}
		}
		
		return true;
	}
	
	public void start()
	{
		// Orientation events are off while the sensors drive the view; stop turns them back on.
		MainActivity.listenForOrientationEvents(false);
		
		if (m_RotationVectorSensor != null)
		{
			m_SensorManager.registerListener(this, m_RotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
		}
		else if (m_GravitySensor != null && m_HeadingSensor != null)
		{
			m_SensorManager.registerListener(this, m_GravitySensor, SensorManager.SENSOR_DELAY_GAME);
			m_SensorManager.registerListener(this, m_HeadingSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	public void stop()
	{
		MainActivity.listenForOrientationEvents(true);
		// Removes this listener from every sensor it was registered for.
		m_SensorManager.unregisterListener(this);		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {		
		
		// Every reading is dropped when isSIU is true, so the matrix stays at its last value.
		if (HardwareCapabilities.isSIU())
			return;

		synchronized(m_RotationMatrix)
		{
			if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
			{
				m_RotationVector = event.values;
	
				SensorManager.getRotationMatrixFromVector(m_TempRotationMatrix,  m_RotationVector);
				
				// We need to compensate for a device rotated off of 'natural' orientation
				// which, for devices without a keyboard or video out (e.g. phones) is 
				// Portrait, and for devices with keyboards or video out (e.g. tablets, laptops, desktops, etc.)
				// is Landscape.
				if (m_nDefaultDeviceRotation == Surface.ROTATION_0)
					SensorManager.remapCoordinateSystem(m_TempRotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y, m_RotationMatrix);
				else if (m_nDefaultDeviceRotation == Surface.ROTATION_90) // Landscape
					SensorManager.remapCoordinateSystem(m_TempRotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, m_RotationMatrix);
				else if (m_nDefaultDeviceRotation == Surface.ROTATION_270) // Reverse Landscape
					SensorManager.remapCoordinateSystem(m_TempRotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, m_RotationMatrix);
			}
			else // fallback method if sensor of TYPE_ROTATION_VECTOR isn't available
			{		
				if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				{
					if (m_Heading == null)
						m_Heading = new float[3];
					
					for(int idx = 0; idx < 3; ++idx)
					{
						// The previous smoothed value becomes the base that the new reading is
						// measured against.
						m_LastHeading[idx] = m_Heading[idx]; 
						float itemDiff = event.values[idx] - m_LastHeading[idx];
						// The step is alpha times the difference raised to the exponent. With
						// alpha 0.05 and exponent 3, a difference of 1 gives 0.05, but a
						// difference of 10 gives 50, which is more than 10, so the full 10 is
						// applied. Changes above about 4.47 pass through whole, and smaller ones
						// are damped.
						float newItemDiff = m_fHeadingAlpha * itemDiff;
						for (int i = 1; i < m_nHeadingExponent; i++) 
						{
							newItemDiff *= Math.abs(itemDiff);
						}
						// The clamp keeps the step from ever overshooting the raw reading.
						float weightedDelta = Math.abs(newItemDiff) > Math.abs(itemDiff) ? itemDiff : newItemDiff;
						m_Heading[idx] = m_LastHeading[idx] + weightedDelta;
					}
				}
				
				if( event.sensor.getType() == Sensor.TYPE_GRAVITY ||
						event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				{			
					if (m_Gravity == null)
						m_Gravity = new float[3];
					
					// take only the first three values
					for(int idx = 0; idx < 3; ++idx)
					{
						// Uses the same scheme as heading. With alpha 0.7 and exponent 3, a
						// difference of 0.5 gives 0.7*0.5*0.5*0.5 = 0.0875, while a difference of
						// 2 gives 5.6, which is clamped to 2. The full-jump point is about 1.195.
						m_LastGravity[idx] = m_Gravity[idx];
						
						float itemDiff = event.values[idx] - m_LastGravity[idx];
						float newItemDiff = m_fGravityAlpha * itemDiff;
						for (int i = 1; i < m_nGravityExponent; i++) 
						{
							newItemDiff *= Math.abs(itemDiff);
						}
						
						float weightedDelta = Math.abs(newItemDiff) > Math.abs(itemDiff) ? itemDiff : newItemDiff;
						m_Gravity[idx] = m_LastGravity[idx] + weightedDelta;
					}
		        }
				
		        // Gravity and heading come from separate events, so the first few events may skip
		        // this until both arrays exist.
		        if (m_Gravity != null && m_Heading != null){
		        	// Passing 16-element arrays makes getRotationMatrix fill 4x4 matrices rather
		        	// than 3x3.
		        	SensorManager.getRotationMatrix(m_TempRotationMatrix, m_TempInclinationMatrix, m_Gravity, m_Heading);
		        	
					// We need to compensate for a device rotated off of 'natural' orientation
		        	// which, for devices without a keyboard or video out (e.g. phones) is 
		        	// Portrait, and for devices with keyboards or video out (e.g. tablets, laptops, desktops, etc.)
		        	// is Landscape.
					if (m_nDefaultDeviceRotation == Surface.ROTATION_0)
						SensorManager.remapCoordinateSystem(m_TempRotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y, m_RotationMatrix);
					else if (m_nDefaultDeviceRotation == Surface.ROTATION_90) // Landscape
						SensorManager.remapCoordinateSystem(m_TempRotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, m_RotationMatrix);
					else if (m_nDefaultDeviceRotation == Surface.ROTATION_270) // Reverse Landscape
						SensorManager.remapCoordinateSystem(m_TempRotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, m_RotationMatrix);
		        }
			}
		}
	}
	
	/**
	 * The lock covers only fetching the reference. The caller gets the live array that
	 * onSensorChanged keeps overwriting, which may be null before the first reading.
	 */
	public float[] getHeading()
	{
		synchronized(m_RotationMatrix)
		{
			return m_Heading;
		}
	}
	
	public float[] getGravity()
	{
		synchronized(m_RotationMatrix)
		{
			return m_Gravity;
		}
	}
	
	/**
	 * The same array is returned on every call, and later sensor events update its contents in
	 * place.
	 */
	public float[] getRotationMatrix()
	{
		synchronized(m_RotationMatrix)
		{
			return m_RotationMatrix;
		}
	}
	
	public float getHeadingAdjustment()
	{
		int heading = -999;

		return heading;
	}
	
}
