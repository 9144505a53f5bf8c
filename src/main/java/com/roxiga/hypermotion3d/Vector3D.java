package com.roxiga.hypermotion3d;

/**
 * Every operation that gives a vector returns a new one and leaves its operands alone; only
 * normalize changes this vector.
 */
public class Vector3D
{
	public float _x;
	public float _y;
	public float _z;

	public Vector3D(float x,float y,float z)
	{
		_x = x;
		_y = y;
		_z = z;
	}

	/** a - b */
	public static Vector3D Subtract(Vector3D a,Vector3D b)
	{
		return new Vector3D(a._x - b._x,a._y - b._y,a._z - b._z);
	}

	public Vector3D Addition(Vector3D v)
	{
		return new Vector3D(_x + v._x,_y + v._y,_z + v._z);
	}

	public Vector3D Multiplication(float f)
	{
		return new Vector3D(_x * f,_y * f,_z * f);
	}

	public Vector3D subtract(Vector3D v)
	{
		return Subtract(this,v);
	}

	public float length()
	{
		return (float) Math.sqrt(_x * _x + _y * _y + _z * _z);
	}

	/** Makes this vector unit length. */
	public void normalize()
	{
		float l = length();
		_x /= l;
		_y /= l;
		_z /= l;
	}
}
