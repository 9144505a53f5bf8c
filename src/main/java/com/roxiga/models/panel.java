package com.roxiga.models;

import com.roxiga.hypermotion3d.Model3D;

/** An upright square facing +z, 0.5 units across. */
public class panel extends Model3D
{
	public panel()
	{
		super(new float[] {
			-0.25f,-0.25f,0.0f, 0.25f,-0.25f,0.0f, 0.25f,0.25f,0.0f, -0.25f,0.25f,0.0f,
		});
	}
}
