/*
 * Gives Model3D six faces of a box, in the order top, bottom, +z, -z, +x, -x. Its constructor
 * turns these 72 floats into 6 faces × 6 = 36 vertices.
 */
package com.roxiga.models;

import com.roxiga.hypermotion3d.Model3D;

/** A box 0.6 units across and 0.3 high, its image on every face. */
public class stone extends Model3D
{
	public stone()
	{
		super(new float[] {
			-0.3f,0.15f,0.3f, 0.3f,0.15f,0.3f, 0.3f,0.15f,-0.3f, -0.3f,0.15f,-0.3f,
			-0.3f,-0.15f,-0.3f, 0.3f,-0.15f,-0.3f, 0.3f,-0.15f,0.3f, -0.3f,-0.15f,0.3f,
			-0.3f,-0.15f,0.3f, 0.3f,-0.15f,0.3f, 0.3f,0.15f,0.3f, -0.3f,0.15f,0.3f,
			0.3f,-0.15f,-0.3f, -0.3f,-0.15f,-0.3f, -0.3f,0.15f,-0.3f, 0.3f,0.15f,-0.3f,
			0.3f,-0.15f,0.3f, 0.3f,-0.15f,-0.3f, 0.3f,0.15f,-0.3f, 0.3f,0.15f,0.3f,
			-0.3f,-0.15f,-0.3f, -0.3f,-0.15f,0.3f, -0.3f,0.15f,0.3f, -0.3f,0.15f,-0.3f,
		});
	}
}
