/*
 * Renders a curling scene with OpenGL ES 1.x and runs a small state machine over three modes: a
 * title screen with three selectable panels, the curling game (delegated to GameMain), and a rule
 * screen with two flippable cards. Touch callbacks record the press position and a held flag that
 * onDrawFrame reads each frame. Hits are tested by projecting a model's position to screen space
 * and comparing the squared pixel distance against a threshold. Animations advance by FPSManager's
 * frame time, and NextModeTimer, shared by all modes, counts the seconds of the current transition
 * before the mode switches and the timer returns to zero.
 */
package com.ralnerel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.roxiga.hypermotion3d.Model3D;
import com.roxiga.hypermotion3d.Vector2D;
import com.roxiga.hypermotion3d.Vector3D;
import com.roxiga.hypermotion3d.Vector4D;
import com.roxiga.models.house;
import com.roxiga.models.panel;
import com.roxiga.models.stone;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class HyperMotion3D implements GLSurfaceView.Renderer
{
	/**
	 * Screen coordinates of the last press, compared against projected model positions in
	 * TouchObject.
	 */
	private float DownX;
	private float DownY;
	private FPSManager fpsm;
	/**
	 * House rotation in degrees around y on the title screen; wrapped back below 360 while idling.
	 */
	private float deg;
	/**
	 * Rule card's y rotation captured when its flip starts, so the flip can end exactly 90 degrees
	 * from it.
	 */
	private float OriRot;
	/**
	 * Offsets from the current eye and look-at point to their game-start targets; added scaled by
	 * frame time, they are covered in about one second.
	 */
	private Vector3D CameraVector;
	private Vector3D CameraLook;
	/**
	 * Seconds elapsed in the current transition; on the rule screen, zero also means no card
	 * animation is running.
	 */
	private float NextModeTimer;
	/**
	 * Degrees the house still needs to complete a full turn once a game panel is picked.
	 */
	private float House_deg;
	/**
	 * Set when a title panel is picked; at most one is set at a time, since each pick requires the
	 * other two to be clear.
	 */
	private boolean bModeGame1;
	private boolean bModeGame2;
	private boolean bModeRule;
	/**
	 * Rule-screen animation flags: one set flips that card, and both set shrinks both cards and
	 * returns to the title.
	 */
	private boolean bOpeRot;
	private boolean bDesRot;
	/**
	 * True between a press and its release, so a finger held down registers as a touch on every
	 * frame.
	 */
	private boolean bTouch;
	private int Gamemode;
	private Context _context;
	private Vector3D _eye;
	private Vector3D _lookAt;
	private Vector3D _up;
	/**
	 * Screen size in pixels, assigned by the activity; used as the projection viewport and to size
	 * the hit radii.
	 */
	public int _width;
	public int _height;
	
	private Model3D Object_House;
	private Model3D Object_Panel_1;
	private Model3D Object_Panel_2;
	private Model3D Object_Panel_Rule;

	private Model3D Object_Rule_Operation;
	private Model3D Object_Rule_Description;

	private GameMain gameMain;
	
	/**
	 * Values for Gamemode; onDrawFrame and the touch callbacks branch on them.
	 */
	public static final int GAMEMODE_TITLE = 0;
	public static final int GAMEMODE_CURLING = 1;
	public static final int GAMEMODE_RULE = 2;
	
	Random ran = new Random();
	
	/** コンストラクター */
	public HyperMotion3D(Context context)
	{
		_eye = new Vector3D(150.0f,100.0f,0.0f);
		_lookAt = new Vector3D(0.0f,0.0f,0.0f);
		_up = new Vector3D(0.0f,1.0f,0.0f);
		
		Object_House = new house();
		Object_Panel_1 = new panel();
		Object_Panel_2 = new panel();
		Object_Panel_Rule = new panel();

		Object_Rule_Operation = new stone();
		Object_Rule_Description = new stone();
		
		deg = 0;

		_context = context;
		
		fpsm = new FPSManager(10);
		fpsm.calcFPS();
		gameMain = new GameMain(context,this,fpsm);
		
		Gamemode = GAMEMODE_TITLE;
		set_eye(new Vector3D(0.0f,10.0f,30.0f));

		NextModeTimer = 0.0f;
		
		bModeGame1 = false;
		bModeGame2 = false;
		bModeRule = false;

		bOpeRot = false;
		bDesRot = false;
		
		bTouch = false;
	}
	
	@SuppressLint({ "FloatMath", "FloatMath" })
	public void onDrawFrame(GL10 gl)
    {
		fpsm.calcFPS();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        
     	GLU.gluLookAt(gl,get_eye()._x,get_eye()._y,get_eye()._z,
        		get_lookAt()._x,get_lookAt()._y,get_lookAt()._z,
        		_up._x,_up._y,_up._z);

		gl.glEnable(GL10.GL_BLEND);
		
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		//Alphaありの場合はこれを有効
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// The house is drawn in every mode, beneath whatever the mode adds.
		Object_House.draw(gl);
		
		if(Gamemode == GAMEMODE_TITLE)
		{
		    float alpha_1;
		    float alpha_2;
		    float alpha_rule;
			// Idle title: the house spins at 90 degrees per second; once any panel is picked, the
			// frame time goes into NextModeTimer instead.
			if(!bModeGame1 && !bModeGame2 && !bModeRule) {
				deg += fpsm.getElapsedTime() * 90.0f;
				Object_House._rotate._y = deg;
				if(deg > 360.0f) deg -= 360.0f;
			}else NextModeTimer += fpsm.getElapsedTime();
			
			// Alpha is 2 minus the timer: the picked panel stays at or above 1 through the
			// one-second transition, while the other two start at 1 and fade to 0 as the timer
			// reaches 1.
			alpha_1 = 2.0f;
			alpha_2 = 2.0f;
			alpha_rule = 2.0f;
			if(bModeGame2 || bModeRule) alpha_1 = 1.0f;
			if(bModeGame1 || bModeRule) alpha_2 = 1.0f;
			if(bModeGame1 || bModeGame2) alpha_rule = 1.0f;
			
			// Squared distance must be below (_width/4*_height)/8 in integer maths; for 480x800
			// that is 120*800/8 = 12000, a radius of about 110 pixels. Each branch also requires
			// that no other panel is already picked.
			if((TouchObject(gl,Object_Panel_1) < _width/4 * _height/8) && (!bModeRule) && (!bModeGame2) && bTouch)
			{
				bModeGame1 = true;				

				alpha_2 = 1.0f;
				alpha_rule = 1.0f;

				// Offsets toward the game camera at (0,10,60) looking at (0,0,35).
				CameraVector = Vector3D.Subtract(new Vector3D(0.0f,10.0f,60.0f), _eye);
				
				CameraLook = Vector3D.Subtract(new Vector3D(0.0f,0.0f,35.0f), _lookAt);
				
				// Remaining angle to 360; adding it times the frame time over one second brings
				// deg to about 360.
				House_deg = 360.0f - deg;
			}
			else
			if((TouchObject(gl,Object_Panel_2) < _width/4 * _height/8) && (!bModeGame1) && (!bModeRule) && bTouch)
			{
				bModeGame2 = true;				

				alpha_1 = 1.0f;
				alpha_rule = 1.0f;

				CameraVector = Vector3D.Subtract(new Vector3D(0.0f,10.0f,60.0f), _eye);

				CameraLook = Vector3D.Subtract(new Vector3D(0.0f,0.0f,35.0f), _lookAt);
				
				House_deg = 360.0f - deg;
			}
			else
			if((TouchObject(gl,Object_Panel_Rule) < _width/3 * _height/8) && (!bModeGame1) && (!bModeGame2) && bTouch)
			{
				bModeRule = true;

				alpha_1 = 1.0f;
				alpha_2 = 1.0f;
			}
			
			gl.glColor4f(1.0f, 1.0f, 1.0f, alpha_1 - NextModeTimer);
			//Alphaありの場合はこれを有効
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			Object_Panel_1.draw(gl);

			gl.glColor4f(1.0f, 1.0f, 1.0f, alpha_2 - NextModeTimer);
			//Alphaありの場合はこれを有効
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			Object_Panel_2.draw(gl);

			gl.glColor4f(1.0f, 1.0f, 1.0f, alpha_rule - NextModeTimer);
			//Alphaありの場合はこれを有効
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			Object_Panel_Rule.draw(gl);
			
			if(bModeGame1)
			{
				// Eye and look-at move along the offsets in proportion to frame time; the exact
				// targets are set once the timer passes 1.
				set_eye(get_eye().Addition(CameraVector.Multiplication(fpsm.getElapsedTime())));
				set_lookAt(get_lookAt().Addition(CameraLook.Multiplication(fpsm.getElapsedTime())));

				// 720 degrees per second of timer, so two full turns over the transition.
				Object_Panel_1._rotate._y = NextModeTimer * 720.0f;
				deg += (House_deg * fpsm.getElapsedTime());
				Object_House._rotate._y = deg;

				// After one second the game starts with initGame(false), the camera snaps to its
				// target and the rotations are cleared.
				if(NextModeTimer > 1.0f)
				{
					Gamemode = GAMEMODE_CURLING;
					gameMain.initGame(false);
					set_eye(new Vector3D(0.0f,10.0f,60.0f));
					set_lookAt(new Vector3D(0.0f,0.0f,35.0f));
					Object_Panel_1._rotate._y = 0.0f;
					Object_Panel_2._rotate._y = 0.0f;
					Object_House._rotate._y = 0.0f;
					NextModeTimer = 0.0f;					
				}
			}else
			if(bModeGame2)
			{
				set_eye(get_eye().Addition(CameraVector.Multiplication(fpsm.getElapsedTime())));
				set_lookAt(get_lookAt().Addition(CameraLook.Multiplication(fpsm.getElapsedTime())));
				
				Object_Panel_2._rotate._y = NextModeTimer * 720.0f;

				deg += (House_deg * fpsm.getElapsedTime());
				Object_House._rotate._y = deg;

				if(NextModeTimer > 1.0f)
				{
					Gamemode = GAMEMODE_CURLING;
					// Same transition as the first panel, except the game starts with
					// initGame(true).
					gameMain.initGame(true);
					set_eye(new Vector3D(0.0f,10.0f,60.0f));
					set_lookAt(new Vector3D(0.0f,0.0f,35.0f));
					Object_Panel_1._rotate._y = 0.0f;
					Object_Panel_2._rotate._y = 0.0f;
					Object_House._rotate._y = 0.0f;
					NextModeTimer = 0.0f;					
				}
			}else
			if(bModeRule)
			{
				Object_Panel_Rule._rotate._y = NextModeTimer * 720.0f;
				if(NextModeTimer > 1.0f)
				{
					Gamemode = GAMEMODE_RULE;
					bModeRule = false;
					NextModeTimer = 0.0f;
					Object_Panel_1._rotate._y = 0.0f;
					Object_Panel_2._rotate._y = 0.0f;
					Object_Panel_Rule._rotate._y = 0.0f;
					// Cards are reset to scale (2,1,2) on each visit, because leaving the rule
					// screen shrinks them.
					Object_Rule_Operation._scale = new Vector3D(2.0f,1.0f,2.0f);
					Object_Rule_Description._scale = new Vector3D(2.0f,1.0f,2.0f);
				}				
			}
		}else
		if(Gamemode == GAMEMODE_CURLING)
		{
			// The game draws on top of the camera and house set above.
			gameMain.onDrawFrame(gl);
		}else
		if(Gamemode == GAMEMODE_RULE)
		{
			// The threshold is ((_width*3)/4*_height*2)/5 in integer maths; for 480x800 that is
			// 360*800*2/5 = 115200. The Operation card is tested first, and a touch counts only
			// while no animation runs (timer at zero).
			if((TouchObject(gl,Object_Rule_Operation)) < (_width * 3/4 * _height * 2/5) && (NextModeTimer == 0.0f) && bTouch)
			{
				bOpeRot = true;
				OriRot = Object_Rule_Operation._rotate._y;
			}else
			if((TouchObject(gl,Object_Rule_Description)) < (_width * 3/4 * _height * 3/4) && (NextModeTimer == 0.0f)  && bTouch)
			{
				bDesRot = true;
				OriRot = Object_Rule_Description._rotate._y;
			}else
			if(NextModeTimer == 0.0f  && bTouch)
			{
				bOpeRot = true;
				bDesRot = true;
			}
			// Exit: both cards shrink uniformly from 2 to 0 over one second, then the flags, timer
			// and rotations reset and the title returns.
			if(bOpeRot && bDesRot)
			{
				NextModeTimer += fpsm.getElapsedTime();
				if(NextModeTimer < 1.0f)
				{
					Object_Rule_Operation._scale = new Vector3D(2.0f - NextModeTimer * 2.0f,2.0f - NextModeTimer * 2.0f,2.0f - NextModeTimer * 2.0f);
					Object_Rule_Description._scale = new Vector3D(2.0f - NextModeTimer * 2.0f,2.0f - NextModeTimer * 2.0f,2.0f - NextModeTimer * 2.0f);
				}else
				{
					bOpeRot = false;
					bDesRot = false;
					NextModeTimer = 0.0f;
					Object_Rule_Operation._rotate._y = 0.0f;
					Object_Rule_Description._rotate._y = 0.0f;
					Gamemode = GAMEMODE_TITLE;
				}
			}else
			if(bOpeRot)
			{
				// Flip at -180 degrees per second for half a second, about -90 in total, then snap
				// to OriRot - 90 so frame timing leaves no drift. A finger still held when the
				// timer resets starts another flip.
				NextModeTimer += fpsm.getElapsedTime();
				if(NextModeTimer < 0.5f)
				{
					Object_Rule_Operation._rotate._y -= 180.0f * fpsm.getElapsedTime();
				}else
				{
					bOpeRot = false;
					NextModeTimer = 0.0f;
					Object_Rule_Operation._rotate._y = OriRot - 90.0f;
				}
			}else
			if(bDesRot)
			{
				NextModeTimer += fpsm.getElapsedTime();
				if(NextModeTimer < 0.5f)
				{
					Object_Rule_Description._rotate._y -= 180.0f * fpsm.getElapsedTime();
				}else
				{
					bDesRot = false;
					NextModeTimer = 0.0f;
					Object_Rule_Description._rotate._y = OriRot - 90.0f;
				}
			}	
			Object_Rule_Operation.draw(gl);
			Object_Rule_Description.draw(gl);
		}
		
		gl.glDisable(GL10.GL_BLEND);
	}

    /**
     * Sets a 30-degree vertical field of view with the surface's aspect ratio and near and far
     * planes at 0.3 and 100; _width and _height keep the activity's display size.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        gl.glViewport(0, 0, width, height);
 
        float ratio = (float) width / height;
 
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
 
        GLU.gluPerspective(gl,
                30.0f,
                ratio,
                0.3f,
                100.0f);
    }
	
    /**
     * Runs when the GL context is created, so textures are loaded here. Panels get positions,
     * scales and a random tilt of 0 to 10 degrees around x, and the rule cards are turned 90
     * degrees around x.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        gl.glDisable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
 
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glFrontFace(GL10.GL_CCW);
  
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);

       	gl.glClearColor(0.5f, 0.7f, 0.7f, 1.0f);
       	
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        
        Object_House.setTexture(gl, _context.getResources(), R.drawable.curling_house);

        Object_Panel_1.setTexture(gl, _context.getResources(), R.drawable.vscpu);
        Object_Panel_1._pos = new Vector3D(-1.0f,7.5f,20.0f);
        Object_Panel_1._rotate._x = ran.nextFloat() * 10.0f;
        Object_Panel_1._scale = new Vector3D(2.0f,3.0f,2.0f);

        Object_Panel_2.setTexture(gl, _context.getResources(), R.drawable.player2);
        Object_Panel_2._pos = new Vector3D(1.0f,7.5f,20.0f);
        Object_Panel_2._rotate._x = ran.nextFloat() * 10.0f;
        Object_Panel_2._scale = new Vector3D(2.0f,3.0f,2.0f);

        Object_Panel_Rule.setTexture(gl, _context.getResources(), R.drawable.rule);
        Object_Panel_Rule._pos = new Vector3D(0.0f,6.0f,20.0f);
        Object_Panel_Rule._rotate._x = ran.nextFloat() * 10.0f;
        Object_Panel_Rule._scale = new Vector3D(2.0f,3.0f,2.0f);
        
        Object_Rule_Operation.setTexture(gl, _context.getResources(), R.drawable.rule_sousa);
        Object_Rule_Operation._pos = new Vector3D(0.3f,8.8f,28.0f);
        Object_Rule_Operation._scale = new Vector3D(2.0f,1.0f,2.0f);
        Object_Rule_Operation._rotate._x = 90.0f;

        Object_Rule_Description.setTexture(gl, _context.getResources(), R.drawable.rule_rule);
        Object_Rule_Description._pos = new Vector3D(-0.32f,9.9f,28.0f);
        Object_Rule_Description._scale = new Vector3D(2.0f,1.0f,2.0f);
        Object_Rule_Description._rotate._x = 90.0f;

        // Passes the call on to GameMain after the scene's own setup.
        gameMain.onSurfaceCreated(gl, config);
    }

    /**
     * Records the press for TouchObject and sets bTouch; only the curling mode receives the press
     * directly, while title and rule touches are read from these fields in onDrawFrame.
     */
    public void actionDown(float x,float y)
    {
		DownX = x;
		DownY = y;
		
		bTouch = true;
		if(Gamemode == GAMEMODE_TITLE){
		}else
		if(Gamemode == GAMEMODE_CURLING){
			gameMain.actionDown(x,y);
		}else
		if(Gamemode == GAMEMODE_RULE) {
		}
    }
    
    public void actionMove(float x,float y)
    {
		if(Gamemode == GAMEMODE_TITLE){
		}else
		if(Gamemode == GAMEMODE_CURLING){
			gameMain.actionMove(x,y);
		}else
		if(Gamemode == GAMEMODE_RULE) {
		}
    }
    
    public void actionUp(float x,float y)
    {
		// Clearing bTouch stops further hits until the next press.
		bTouch = false;
		
		if(Gamemode == GAMEMODE_TITLE){
		}else
		if(Gamemode == GAMEMODE_CURLING){
			gameMain.actionUp(x,y);
		}else
		if(Gamemode == GAMEMODE_RULE) {
		}
    }
    
    /**
     * Projects the model's position (w = 1) with a full-screen viewport and returns the squared
     * pixel distance to the last press; callers compare it against squared thresholds. Example:
     * projected (100,200) and press (130,240) give 900 + 1600 = 2500.
     */
    private float TouchObject(GL10 gl,Model3D Object)
    {
   		Vector4D v4 = new Vector4D(Object._pos._x,Object._pos._y,Object._pos._z,1.0f);
		int[] Viewport = new int[]{0,0,0,0};
		Viewport[2] = _width;
		Viewport[3] = _height;
		Vector2D v2 = Model3D.getScreenPos(gl,v4,Viewport);
		float x = v2._x - DownX;
		float y = v2._y - DownY;
		
		return x * x + y * y;		//平方
    }
    
    public Vector3D get_eye() {
		return _eye;
	}


	public void set_eye(Vector3D eye) {
		this._eye = eye;
	}


	public Vector3D get_lookAt() {
		return _lookAt;
	}


	public void set_lookAt(Vector3D lookAt) {
		this._lookAt = lookAt;
	}
	
	/**
	 * Switching to the title re-randomizes the panel tilts, clears the game picks and the timer,
	 * and restores the title camera; other modes only set Gamemode.
	 */
	public void change_gamemode(int change)
	{
		Gamemode = change;
		if(Gamemode == GAMEMODE_TITLE)
		{
	        Object_Panel_1._rotate._x = ran.nextFloat() * 10.0f;
	        Object_Panel_2._rotate._x = ran.nextFloat() * 10.0f;
	        Object_Panel_Rule._rotate._x = ran.nextFloat() * 10.0f;
			
			bModeGame1 = false;
			bModeGame2 = false;
			NextModeTimer = 0.0f;
			
			set_eye(new Vector3D(0.0f,10.0f,30.0f));
			set_lookAt(new Vector3D(0.0f,0.0f,0.0f));
		}
	}
}
