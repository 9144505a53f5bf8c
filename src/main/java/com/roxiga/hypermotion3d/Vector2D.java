package com.roxiga.hypermotion3d;

/** A point on the screen, in pixels from the top left. */
public class Vector2D
{
	public float _x;
	public float _y;

	public Vector2D(float x,float y)
	{
		_x = x;
		_y = y;
	}
}
