/*
 * Answers GL calls through a Java proxy, applying each matrix call with android.opengl.Matrix to
 * whichever stack glMatrixMode chose last.
 */
package com.ralnerel;

import android.opengl.Matrix;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the phone's OpenGL ES driver, answering as GL10 and GL11. It keeps the modelview
 * and projection matrices with their stacks, the viewport and the texture names, and answers
 * glGetFloatv and glGetIntegerv for them; every other call does nothing. It draws nothing.
 */
public class PhoneGL implements InvocationHandler
{
	private final ArrayDeque<float[]> _modelview = new ArrayDeque<float[]>();
	private final ArrayDeque<float[]> _projection = new ArrayDeque<float[]>();
	private ArrayDeque<float[]> _current = _modelview;
	private final int[] _viewport = new int[4];
	private int _textures;

	public static GL10 create()
	{
		PhoneGL gl = new PhoneGL();
		gl._modelview.push(new float[16]);
		gl._projection.push(new float[16]);
		Matrix.setIdentityM(gl._modelview.peek(), 0);
		Matrix.setIdentityM(gl._projection.peek(), 0);
		return (GL10) Proxy.newProxyInstance(PhoneGL.class.getClassLoader(), new Class<?>[] {GL11.class}, gl);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] a) throws Exception
	{
		if(method.getDeclaringClass() == Object.class) return method.invoke(this, a);
		float[] m = _current.peek();
		float[] f = new float[16];
		switch(method.getName())
		{
		case "glMatrixMode":
			_current = (Integer) a[0] == GL10.GL_PROJECTION ? _projection : _modelview;
			break;
		case "glLoadIdentity":
			Matrix.setIdentityM(m, 0);
			break;
		case "glPushMatrix":
			_current.push(m.clone());
			break;
		case "glPopMatrix":
			// Popping the last matrix empties the stack here, whereas OpenGL ES keeps it and sets
			// a stack-underflow error.
			_current.pop();
			break;
		case "glMultMatrixf":
			multiply(m, (float[]) a[0], (Integer) a[1]);
			break;
		case "glTranslatef":
			Matrix.translateM(m, 0, (Float) a[0], (Float) a[1], (Float) a[2]);
			break;
		case "glRotatef":
			Matrix.rotateM(m, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3]);
			break;
		case "glScalef":
			Matrix.scaleM(m, 0, (Float) a[0], (Float) a[1], (Float) a[2]);
			break;
		case "glFrustumf":
			Matrix.frustumM(f, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3], (Float) a[4], (Float) a[5]);
			multiply(m, f, 0);
			break;
		case "glOrthof":
			Matrix.orthoM(f, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3], (Float) a[4], (Float) a[5]);
			multiply(m, f, 0);
			break;
		case "glViewport":
			for(int i = 0; i < 4; i++) _viewport[i] = (Integer) a[i];
			break;
		case "glGenTextures":
			for(int i = 0; i < (Integer) a[0]; i++) ((int[]) a[1])[(Integer) a[2] + i] = ++_textures;
			break;
		case "glGetFloatv":
			if((Integer) a[0] == GL11.GL_MODELVIEW_MATRIX) System.arraycopy(_modelview.peek(), 0, (float[]) a[1], (Integer) a[2], 16);
			if((Integer) a[0] == GL11.GL_PROJECTION_MATRIX) System.arraycopy(_projection.peek(), 0, (float[]) a[1], (Integer) a[2], 16);
			break;
		case "glGetIntegerv":
			if((Integer) a[0] == GL11.GL_VIEWPORT) System.arraycopy(_viewport, 0, (int[]) a[1], (Integer) a[2], 4);
			break;
		}
		Class<?> type = method.getReturnType();
		// Calls that return a value, glIsEnabled among them, give 0 or false here, whereas a real
		// driver reports its state; so Sprite2D never sees the depth test as enabled.
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
	}

	/** m = m * n */
	private static void multiply(float[] m, float[] n, int offset)
	{
		float[] r = new float[16];
		Matrix.multiplyMM(r, 0, m, 0, n, offset);
		System.arraycopy(r, 0, m, 0, 16);
	}
}
