/*
 * Checks the library and the frame clock under Robolectric, with PhoneGL as the driver. The
 * drawing test wraps that driver in a proxy. At each draw call the proxy records the bound texture
 * and the combined matrix, then forwards the call, so PhoneGL still tracks state.
 */
package com.roxiga.hypermotion3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.ralnerel.FPSManager;
import com.ralnerel.PhoneGL;
import com.ralnerel.R;
import com.roxiga.models.panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest
{
	private static void assertVector(float x, float y, float z, Vector3D v)
	{
		assertArrayEquals(new float[] {x, y, z}, new float[] {v._x, v._y, v._z}, 0.0001f);
	}

	@Test
	public void vectorOperationsLeaveOperandsAndNormalizeMakesUnitLength()
	{
		Vector3D a = new Vector3D(1.0f, 2.0f, 3.0f);
		Vector3D b = new Vector3D(4.0f, 6.0f, 15.0f);
		assertVector(-3.0f, -4.0f, -12.0f, Vector3D.Subtract(a, b));
		assertVector(3.0f, 4.0f, 12.0f, b.subtract(a));
		assertVector(5.0f, 8.0f, 18.0f, a.Addition(b));
		assertVector(2.0f, 4.0f, 6.0f, a.Multiplication(2.0f));
		assertVector(1.0f, 2.0f, 3.0f, a);
		assertVector(4.0f, 6.0f, 15.0f, b);
		// b - a is (3, 4, 12), whose length is sqrt(9 + 16 + 144) = 13, so normalize divides each
		// part by 13.
		Vector3D c = b.subtract(a);
		assertEquals(13.0f, c.length(), 0.0f);
		c.normalize();
		assertVector(3.0f / 13, 4.0f / 13, 12.0f / 13, c);
	}

	@Test
	public void screenPosCountsFromTop()
	{
		GL10 gl = PhoneGL.create();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glTranslatef(0.5f, 0.5f, 0.0f);
		// With the identity projection the point lands at normalized 0.5, 0.5. That gives x = 1.5
		// / 2 * 480 = 360, and y = 600 from the bottom, which is 800 - 600 = 200 from the top.
		Vector2D p = Model3D.getScreenPos(gl, new Vector4D(0.0f, 0.0f, 0.0f, 1.0f), new int[] {0, 0, 480, 800});
		assertEquals(360.0f, p._x, 0.001f);
		assertEquals(200.0f, p._y, 0.001f);
	}

	// The texture bound and the projection times modelview matrix at the last glDrawArrays.
	private int bound;
	private int drawnTexture;
	private final float[] drawn = new float[16];

	private GL10 recording(final GL10 gl)
	{
		return (GL10) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GL11.class}, (proxy, method, a) -> {
			if(method.getName().equals("glBindTexture")) bound = (Integer) a[1];
			if(method.getName().equals("glDrawArrays"))
			{
				drawnTexture = bound;
				float[] m = new float[32];
				((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, m, 0);
				((GL11) gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, m, 16);
				// Projection (at offset 16) times modelview (at offset 0), so drawn maps a mesh
				// point to clip space.
				Matrix.multiplyMM(drawn, 0, m, 16, m, 0);
			}
			return method.invoke(gl, a);
		});
	}

	private void assertDrawnAt(float x, float y, float z, float... point)
	{
		float[] p = new float[4];
		// Reads x, y, z without dividing by w, which stays 1 under the identity and orthographic
		// projections used here.
		Matrix.multiplyMV(p, 0, drawn, 0, point, 0);
		assertArrayEquals(new float[] {x, y, z}, new float[] {p[0], p[1], p[2]}, 0.0001f);
	}

	@Test
	public void modelAndSpriteDrawWithTextureWhereTheyAreAndLeaveMatrices()
	{
		GL10 gl = recording(PhoneGL.create());
		gl.glViewport(0, 0, 480, 800);
		float[] before = new float[16];
		((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, before, 0);
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Model3D model = new panel();
		// PhoneGL numbers textures from 1, so the model's is 1 and the sprite's 2.
		model.setTexture(gl, res, R.drawable.white);
		Sprite2D sprite = new Sprite2D();
		sprite.setTexture(gl, res, R.drawable.n0);

		model._pos = new Vector3D(1.0f, 2.0f, 3.0f);
		model._rotate._y = 90.0f;
		model._scale = new Vector3D(2.0f, 2.0f, 2.0f);
		model.draw(gl);
		assertEquals(1, drawnTexture);
		assertDrawnAt(1.0f, 2.0f, 3.0f, 0.0f, 0.0f, 0.0f, 1.0f);
		// Corner 1, 0, 0 is scaled to 2, 0, 0, turned 90 degrees about y to 0, 0, -2, then moved
		// to 1, 2, 1.
		assertDrawnAt(1.0f, 2.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f);

		// Pixels 48, 80 to 144, 240 of 480x800, from the top left.
		sprite._pos._x = 48;
		sprite._pos._y = 80;
		sprite._width = 96;
		sprite._height = 160;
		sprite.draw(gl);
		assertEquals(2, drawnTexture);
		// The ortho matrix maps pixel 48, 80 to 48 / 240 - 1 = -0.8 and 1 - 80 / 400 = 0.8, and
		// the far corner 144, 240 to -0.4 and 0.4.
		assertDrawnAt(-0.8f, 0.8f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
		assertDrawnAt(-0.4f, 0.4f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f);

		float[] after = new float[16];
		((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, after, 0);
		assertArrayEquals(before, after, 0.0f);
		((GL11) gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, after, 0);
		// Both matrices start as identity, so before also serves for the projection.
		assertArrayEquals(before, after, 0.0f);
	}

	@Test
	public void frameStepIsAtLeastOneOverFps()
	{
		FPSManager fpsm = new FPSManager(10);
		fpsm.calcFPS();
		// Right after construction calcFPS sleeps the whole 1000 / 10 = 100 ms, so the step is 0.1
		// s. After 250 ms asleep it sleeps nothing and reports 0.25.
		assertEquals(0.1f, fpsm.getElapsedTime(), 0.0f);
		SystemClock.sleep(250);
		fpsm.calcFPS();
		assertEquals(0.25f, fpsm.getElapsedTime(), 0.0f);
	}
}
