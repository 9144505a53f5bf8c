package com.ralnerel;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone, and the game's start: it brings HyperMotion3DActivity up on a 480x800
 * screen with an accelerometer and a magnetic-field sensor, gives the renderer its GL thread's
 * calls with PhoneGL for the driver, and plays the events of the system property "events",
 * separated by ';':
 *   down X Y, move X Y, up X Y     a touch at pixel X, Y (MotionEvents to the activity)
 *   tilt AX AY AZ MX MY MZ         an accelerometer and a magnetic-field reading
 *   wait S                         S seconds of frames; the camera is printed after it
 */
@RunWith(RobolectricTestRunner.class)
public class Phone
{
	public ActivityController<HyperMotion3DActivity> controller;
	public HyperMotion3DActivity activity;
	public HyperMotion3D renderer;
	public GL10 gl;
	private Sensor _accelerometer;
	private Sensor _magneticField;
	private ShadowSensorManager _sensors;

	@Test
	public void play()
	{
		start().play(System.getProperty("events", ""));
	}

	/** Starts the game as the phone does, up to its first frame. */
	public static Phone start()
	{
		Phone phone = new Phone();
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		phone._sensors = Shadows.shadowOf(manager);
		// One sensor of each kind, however many times the game starts.
		if(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
		{
			phone._sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			phone._sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		}
		phone._accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		phone._magneticField = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		phone.controller = Robolectric.buildActivity(HyperMotion3DActivity.class).create().start().resume().visible();
		phone.activity = phone.controller.get();
		ViewGroup content = (ViewGroup) phone.activity.findViewById(android.R.id.content);
		GLSurfaceView view = (GLSurfaceView) content.getChildAt(0);
		// GLSurfaceView hands the renderer to its GL thread, which under Robolectric never draws.
		phone.renderer = (HyperMotion3D) ReflectionHelpers.getField(view, "mRenderer");
		phone.gl = PhoneGL.create();
		phone.renderer.onSurfaceCreated(phone.gl, null);
		phone.renderer.onSurfaceChanged(phone.gl, 480, 800);
		return phone;
	}

	public void play(String events)
	{
		for(String event : events.split(";"))
		{
			String[] word = event.trim().split("\\s+");
			float[] v = new float[word.length - 1];
			for(int i = 1; i < word.length; i++) v[i - 1] = Float.parseFloat(word[i]);
			switch(word[0])
			{
			case "down":
				touch(MotionEvent.ACTION_DOWN, v[0], v[1]);
				break;
			case "move":
				touch(MotionEvent.ACTION_MOVE, v[0], v[1]);
				break;
			case "up":
				touch(MotionEvent.ACTION_UP, v[0], v[1]);
				break;
			case "tilt":
				_sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(_accelerometer, new float[] {v[0], v[1], v[2]}).build(), _accelerometer);
				_sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(_magneticField, new float[] {v[3], v[4], v[5]}).build(), _magneticField);
				break;
			case "wait":
				long end = SystemClock.uptimeMillis() + (long) (v[0] * 1000);
				while(SystemClock.uptimeMillis() < end) renderer.onDrawFrame(gl);
				System.out.println("eye " + text(renderer.get_eye()._x, renderer.get_eye()._y, renderer.get_eye()._z)
						+ " lookAt " + text(renderer.get_lookAt()._x, renderer.get_lookAt()._y, renderer.get_lookAt()._z));
				break;
			case "":
				break;
			default:
				throw new IllegalArgumentException("unknown event: " + event);
			}
		}
	}

	private void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	private static String text(float x, float y, float z)
	{
		return String.format("(%.2f, %.2f, %.2f)", x, y, z);
	}
}
