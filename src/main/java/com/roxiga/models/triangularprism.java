package com.roxiga.models;

import com.roxiga.hypermotion3d.Model3D;

/**
 * The aim guide: a flat triangle lying on the ice, facing up, its 0.6-wide base across the
 * origin and its tip 1 unit along +z.
 */
public class triangularprism extends Model3D
{
	public triangularprism()
	{
		super(new float[] {
			0.3f,0.0f,0.0f, -0.3f,0.0f,0.0f, 0.0f,0.0f,1.0f, 0.0f,0.0f,1.0f,
		});
	}
}
