package com.roxiga.models;

import com.roxiga.hypermotion3d.Model3D;

/** A flat square lying on the ice, facing up, 5 units across: the sheet's width. */
public class house extends Model3D
{
	public house()
	{
		super(new float[] {
			-2.5f,0.0f,2.5f, 2.5f,0.0f,2.5f, 2.5f,0.0f,-2.5f, -2.5f,0.0f,-2.5f,
		});
	}
}
