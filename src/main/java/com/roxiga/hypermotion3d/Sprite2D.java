package com.roxiga.hypermotion3d;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A picture on the screen over the 3D scene: _pos is its top left in pixels from the screen's
 * top left, _width and _height its size in pixels.
 */
public class Sprite2D extends Model3D
{
	public int _width;
	public int _height;

	public Sprite2D()
	{
		// A unit square with y downward, as the screen's pixels run.
		super(new float[] {0.0f,1.0f,0.0f, 1.0f,1.0f,0.0f, 1.0f,0.0f,0.0f, 0.0f,0.0f,0.0f});
	}

	/** Leaves the matrices and the depth test as it found them. */
	@Override
	public void draw(GL10 gl)
	{
		int[] viewport = new int[4];
		((GL11) gl).glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
		boolean depth = ((GL11) gl).glIsEnabled(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, viewport[2], viewport[3], 0.0f, -1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(_pos._x, _pos._y, 0.0f);
		gl.glScalef(_width, _height, 1.0f);
		drawMesh(gl);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		if(depth) gl.glEnable(GL10.GL_DEPTH_TEST);
	}
}
