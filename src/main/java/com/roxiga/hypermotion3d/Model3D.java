package com.roxiga.hypermotion3d;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A textured mesh drawn at _pos, turned by _rotate (degrees about x, then y, then z) and sized
 * by _scale.
 */
public class Model3D
{
	public Vector3D _pos;
	public Vector3D _rotate;
	public Vector3D _scale;

	// Each quad's corners become two triangles, (0,1,2) and (0,2,3).
	private static final int[] CORNERS = {0,1,2,0,2,3};
	// The texture's bottom left, bottom right, top right and top left.
	private static final float[] UV = {0.0f,1.0f, 1.0f,1.0f, 1.0f,0.0f, 0.0f,0.0f};

	private FloatBuffer _vertex;
	private FloatBuffer _uv;
	private int _count;
	private int _texture;

	/**
	 * quads: four corners (x, y, z) a face, counter-clockwise seen from its front, the
	 * texture's bottom left first; the whole texture covers each face.
	 */
	protected Model3D(float[] quads)
	{
		_pos = new Vector3D(0.0f,0.0f,0.0f);
		_rotate = new Vector3D(0.0f,0.0f,0.0f);
		_scale = new Vector3D(1.0f,1.0f,1.0f);

		_count = quads.length / 12 * CORNERS.length;
		_vertex = ByteBuffer.allocateDirect(_count * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		_uv = ByteBuffer.allocateDirect(_count * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for(int q = 0; q < quads.length; q += 12)
		{
			for(int c : CORNERS)
			{
				_vertex.put(quads, q + c * 3, 3);
				_uv.put(UV, c * 2, 2);
			}
		}
		_vertex.position(0);
		_uv.position(0);
	}

	/** Uploads the drawable as this model's texture; called again whenever the surface is new. */
	public void setTexture(GL10 gl,Resources res,int id)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		_texture = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _texture);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	/** Colour and blending are the caller's; the modelview matrix is left as it was. */
	public void draw(GL10 gl)
	{
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glTranslatef(_pos._x, _pos._y, _pos._z);
		gl.glRotatef(_rotate._x, 1.0f, 0.0f, 0.0f);
		gl.glRotatef(_rotate._y, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(_rotate._z, 0.0f, 0.0f, 1.0f);
		gl.glScalef(_scale._x, _scale._y, _scale._z);
		drawMesh(gl);
		gl.glPopMatrix();
	}

	/** Draws the mesh with its texture under the current matrices. */
	protected void drawMesh(GL10 gl)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _texture);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertex);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _uv);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, _count);
	}

	/**
	 * Projects v through the current modelview and projection matrices into the viewport. y is
	 * counted from the top, as touches are.
	 */
	public static Vector2D getScreenPos(GL10 gl,Vector4D v,int[] viewport)
	{
		float[] modelview = new float[16];
		float[] projection = new float[16];
		((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelview, 0);
		((GL11) gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, projection, 0);
		float[] win = new float[3];
		GLU.gluProject(v._x / v._w, v._y / v._w, v._z / v._w, modelview, 0, projection, 0, viewport, 0, win, 0);
		return new Vector2D(win[0], viewport[1] + viewport[3] - win[1]);
	}
}
