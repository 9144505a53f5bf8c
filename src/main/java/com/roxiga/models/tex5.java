package com.roxiga.models;

import com.roxiga.hypermotion3d.Model3D;

/** Waiting stone 5's number: an upright square facing +z, 1 unit across. */
public class tex5 extends Model3D
{
	public tex5()
	{
		super(new float[] {
			-0.5f,-0.5f,0.0f, 0.5f,-0.5f,0.0f, 0.5f,0.5f,0.0f, -0.5f,0.5f,0.0f,
		});
	}
}
