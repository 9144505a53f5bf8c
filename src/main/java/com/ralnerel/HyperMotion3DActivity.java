/*
 * Hosts the game: builds a GLSurfaceView with the HyperMotion3D renderer, gives the renderer the
 * display size, and forwards down, move and up touches to it. One AccelerometerListener is created
 * up front. On every resume it is registered for the first magnetic-field and accelerometer
 * sensors, and on pause it is unregistered, alongside resuming and pausing the GL view. Other code
 * reads the listener through its getter.
 */
package com.ralnerel;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;

import java.util.List;

public class HyperMotion3DActivity extends Activity
{
	private GLSurfaceView _glSurfaceView;
	private HyperMotion3D _renderer;
	private SensorManager sensorManager;
	private AccelerometerListener accelerometerListener;
	/**
	 * Whether each registration succeeded; checked in onPause before unregistering.
	 */
	private boolean registedMagneticFieldSensor;
	private boolean registedAccelSensor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_glSurfaceView = new GLSurfaceView(this);
		_renderer = new HyperMotion3D(this);
		_glSurfaceView.setRenderer(_renderer);
		setContentView(_glSurfaceView);

		//画面サイズを取得しレンダラーに設定
		Display disp = getWindowManager().getDefaultDisplay();
		// Width and height come from the default display rather than the surface, and are set
		// right after the renderer is attached.
		_renderer._width = disp.getWidth();
		_renderer._height = disp.getHeight();

		//センサー設定
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometerListener = new AccelerometerListener();

		registedAccelSensor = false;
		registedMagneticFieldSensor = false;
	}
    
    /**
     * Runs on the UI thread while the renderer draws on GLSurfaceView's own thread; other action
     * codes are ignored, and every event is reported as handled.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
    	float x = event.getX();
    	float y = event.getY();
    	
    	switch(event.getAction())
    	{
    	case MotionEvent.ACTION_DOWN:	// 0
    		_renderer.actionDown(x,y);
    		break;
    	case MotionEvent.ACTION_UP:		// 1
    		_renderer.actionUp(x,y);
    		break;
    	case MotionEvent.ACTION_MOVE:	// 2
    		_renderer.actionMove(x,y);
    		break;
    	}
    	
    	return true;
    }
    
	@Override
	protected void onResume()
	{
		super.onResume();
		// GLSurfaceView must follow the lifecycle so its render thread resumes and pauses with the
		// activity.
		_glSurfaceView.onResume();

		//地磁気センサーの取得
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
		if (sensors.size() > 0) {
			// Only the first sensor of each type is used, at SENSOR_DELAY_GAME rate; a missing
			// sensor leaves its flag false.
			registedMagneticFieldSensor = sensorManager.registerListener(accelerometerListener, sensors.get(0), SensorManager.SENSOR_DELAY_GAME);
		}

		//加速度センサーの取得
		sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size() > 0) {
			registedAccelSensor = sensorManager.registerListener(accelerometerListener, sensors.get(0), SensorManager.SENSOR_DELAY_GAME);
		}
	}

	//一時停止時に呼び出される
	@Override
	protected void onPause()
	{
		super.onPause();
		_glSurfaceView.onPause();

		//センサーを解除
		if (registedMagneticFieldSensor || registedAccelSensor)
		{
			// One call removes the listener from every sensor it was registered for, so both flags
			// are cleared together.
			sensorManager.unregisterListener(accelerometerListener);
			registedMagneticFieldSensor = false;
			registedAccelSensor = false;
		}
	}

	public AccelerometerListener getAccelerometerListener()
	{
		return accelerometerListener;
	}
}
