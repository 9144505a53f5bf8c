package com.roxiga.hypermotion3d;

/** A point in homogeneous coordinates. */
public class Vector4D
{
	public float _x;
	public float _y;
	public float _z;
	public float _w;

	public Vector4D(float x,float y,float z,float w)
	{
		_x = x;
		_y = y;
		_z = z;
		_w = w;
	}
}
