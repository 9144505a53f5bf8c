package com.ralnerel;

import android.os.SystemClock;

/**
 * Frame clock: calcFPS, called once a frame, holds the game to at most fps frames a second and
 * measures the frame's step, which getElapsedTime gives in seconds.
 */
public class FPSManager
{
	private int _fps;
	private long _lastTime;
	private float _elapsedTime;

	public FPSManager(int fps)
	{
		_fps = fps;
		_lastTime = SystemClock.uptimeMillis();
	}

	public void calcFPS()
	{
		// Sleeps out what is left of this frame's 1/fps s.
		long rest = _lastTime + 1000 / _fps - SystemClock.uptimeMillis();
		if(rest > 0) SystemClock.sleep(rest);

		long now = SystemClock.uptimeMillis();
		_elapsedTime = (now - _lastTime) / 1000.0f;
		_lastTime = now;
	}

	public float getElapsedTime()
	{
		return _elapsedTime;
	}
}
