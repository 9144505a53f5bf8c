/*
 * Runs one match of a stone-sliding game on the OpenGL thread: eight stones alternate between red
 * and blue, one thrown per turn, and each slows under friction, bends with device tilt and bounces
 * off the others. onSurfaceCreated loads textures and sizes the sprites, initGame resets a match,
 * and onDrawFrame advances the simulation and draws everything once per frame. The touch handlers
 * actionDown, actionMove and actionUp turn a drag into a launch velocity for Stones[Turn]. Turn
 * and the flags bNextTurn, bCameraHouse, bAdditionalScore and bBackTitle are shared by the frame
 * loop and the touch handlers, and together they drive turn order, camera mode, scoring and the
 * return to the title.
 */
package com.ralnerel;

import android.annotation.SuppressLint;
import android.content.Context;

import com.roxiga.hypermotion3d.Model3D;
import com.roxiga.hypermotion3d.Sprite2D;
import com.roxiga.hypermotion3d.Vector2D;
import com.roxiga.hypermotion3d.Vector3D;
import com.roxiga.hypermotion3d.Vector4D;
import com.roxiga.models.house;
import com.roxiga.models.stone;
import com.roxiga.models.tex1;
import com.roxiga.models.tex2;
import com.roxiga.models.tex3;
import com.roxiga.models.tex4;
import com.roxiga.models.tex5;
import com.roxiga.models.tex6;
import com.roxiga.models.tex7;
import com.roxiga.models.tex8;
import com.roxiga.models.triangularprism;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the whole match state; the touch callbacks and onDrawFrame read and write the same fields
 * with no locking.
 */
public class GameMain {
	
	/**
	 * Drawn repeatedly with different rotation, scale and position as the turn-order bars on each
	 * side of the sheet.
	 */
	private Model3D Object_Bar;
	private Model3D Object_Stone;
	/**
	 * Indices 1 to 8 label stones 0 to 7 in the turn-order display, read as NumberModel[Turn+i+1].
	 */
	private Model3D[] NumberModel;	
	private Model3D Object_Guide;
	/**
	 * Digit sprites 0 to 9, indexed directly by the digit value when drawing the scores.
	 */
	private Sprite2D[] NumberTex;
	private Sprite2D ScoreRed;
	private Sprite2D ScoreBlue;
	private Sprite2D Draw;
	private Sprite2D RedWin;
	private Sprite2D BlueWin;
	
	private Context _context;	
	private FPSManager fpsm;
	private HyperMotion3D hm3d;
	private HyperMotion3DActivity activity;
	/**
	 * Index of the stone in play; it is held at 7 after the last throw so Stones[Turn] stays a
	 * valid index.
	 */
	private byte Turn;
	private int RedScore;
	private int BlueScore;
	private float TitleTimer;
	private static final int STONEMAX = 8;
	Stone[] Stones;
	/**
	 * Drag offset from the touch-down point (DownX-x, DownY-y), in screen units, later turned into
	 * a launch vector.
	 */
	private float StoneVecX;
	private float StoneVecY;
	/**
	 * Seconds the current stone has spent with bIgnore set; once it passes 1, the turn is skipped.
	 */
	private float IgnoreTimer;
	private boolean bCameraHouse;
	/**
	 * Set once the current stone has been launched by a player or by the computer, and cleared
	 * when every stone has stopped.
	 */
	private boolean bNextTurn;
	/**
	 * Marks that a scoring pass has run; it blocks a second pass at Turn 8 and makes the next
	 * release leave the overview camera.
	 */
	private boolean bAdditionalScore;
	/**
	 * Recomputed each frame; true while any stone still has nonzero velocity.
	 */
	private boolean bCheckMoving;
	private boolean bTouch;
	private boolean bVs2p;
	private boolean bBackTitle;
	/**
	 * Share of velocity kept per second, applied as Friction^elapsed. For example, with 0.3 and a
	 * 0.016 s frame each axis keeps about 0.981 of its speed.
	 */
	private float Friction;
	private float DownX;
	private float DownY;
	/**
	 * Up to five contact pairs found in one frame, with the fraction of the frame until each pair
	 * touches.
	 */
	int[][] CollisionPair= new int[5][2];
	float[] CollisionTimer= new float[5];
	
	/**
	 * Builds models and sprites without textures; textures need a live GL context, so
	 * onSurfaceCreated must run before anything is drawn.
	 */
	public GameMain(Context context, HyperMotion3D hm,
			FPSManager fpsm) {
		Object_Bar = new house();
		Object_Stone = new stone();
		NumberModel = new Model3D[10];		
		Object_Guide = new triangularprism();
		NumberTex = new Sprite2D[10];
		Stones = new Stone[STONEMAX];
		_context = context;
		this.fpsm = fpsm;	
		this.hm3d = hm;
		// The context must be a HyperMotion3DActivity, or this cast throws ClassCastException; it
		// supplies the accelerometer listener.
		activity=((HyperMotion3DActivity)context);		
		ScoreRed = new Sprite2D();
		ScoreBlue = new Sprite2D();
		Draw = new Sprite2D();
		RedWin = new Sprite2D();
		BlueWin = new Sprite2D();

		NumberModel[1] = new tex1();
		NumberModel[2] = new tex2();
		NumberModel[3] = new tex3();
		NumberModel[4] = new tex4();
		NumberModel[5] = new tex5();
		NumberModel[6] = new tex6();
		NumberModel[7] = new tex7();
		NumberModel[8] = new tex8();

		for(int i=0;i<10;i++){
			NumberTex[i] = new Sprite2D();
		}
		for(int i=0;i<STONEMAX;i++){
			Stones[i] = new Stone();
		}		
	}
	/**
	 * The argument is stored in bVs2p; when that is true, touch controls every turn, otherwise red
	 * turns go to the computer branch in onDrawFrame.
	 */
	public void initGame(boolean vscpu){
		bVs2p=vscpu;
		IgnoreTimer = 0;
		TitleTimer = 0;
		Turn=0;
		RedScore=0;
		BlueScore=0;
		StoneVecX=0;
		StoneVecY=0;
		bCameraHouse=false;
		bNextTurn=false;
		bAdditionalScore=false;
		bCheckMoving=false;
		bTouch=false;
		bBackTitle=false;
		// Base friction; actionMove can raise it to 0.4 and onDrawFrame decays it back here.
		Friction=0.3f;
		//모델 회전값 초기화
		for(int i=1;i<STONEMAX+1;i++){
			NumberModel[i]._rotate=new Vector3D(0.0f,0.0f,0.0f);
		}
		//돌 설정값 초기화
		for(int i=0;i<STONEMAX;i++){
			Stones[i].Vector=new Vector3D(0.0f,0.0f,0.0f);
			Stones[i].bSelect=false;
			// Every stone waits at the throwing line (0, 0.5, 40) hidden and inactive until its
			// turn comes.
			Stones[i].bIgnore=true;
			Stones[i].Position._x=0;
			Stones[i].Position._y=0.5f;
			Stones[i].Position._z=40;
			// Stones 0, 2, 5 and 7 are red and the rest blue, giving the order R B R B B R B R, so
			// each half of four turns has two of each colour.
			if(i!=0&&i!=2&&i!=5&&i!=7)Stones[i].bTeamBlue=true;			
			else Stones[i].bTeamBlue=false;
		}
		// Only the first stone takes part at the start; later stones are activated as Turn
		// advances.
		Stones[0].bIgnore=false;
	}
	
	/**
	 * Each frame runs in order: turn-skip timer, camera, tilt input, aiming, friction and contact
	 * detection, movement and collision response, end of turn and scoring, then drawing of bars,
	 * stones, guide, scores and result.
	 */
	@SuppressLint({ "FloatMath", "FloatMath" })
	public void onDrawFrame(GL10 gl) {
		//액티비티에서 센서등의 입력값 받아오기
		AccelerometerListener listener = activity.getAccelerometerListener();
		
		//이번턴 돌을 아직 선택 하지 않았을 경우
		if(Stones[Turn].bIgnore) IgnoreTimer += fpsm.getElapsedTime();
		//일정 시간이 지났을때 다음턴으로 진행
		if(IgnoreTimer > 1){
			// A stone knocked out of play keeps bIgnore set, so one second later play moves on
			// without waiting for bNextTurn.
			Turn++;
			// Scores the house after the fourth and after the eighth stone; the second pass also
			// stops at Turn 8 so the guard cannot fire twice.
			if(Turn==4||(Turn ==STONEMAX&&!bAdditionalScore)){
				bAdditionalScore=true;
				bCameraHouse=true;				
				for(int i=0;i<STONEMAX;i++){
					// Distance from the origin in the x-z plane. A stone at x=0.3, z=0.4 has Range
					// 0.5 and earns 30 points, and anything at 2.25 or more earns nothing.
					float Range=(float) Math.sqrt(
							Stones[i].Position._x*Stones[i].Position._x +
							Stones[i].Position._z*Stones[i].Position._z);
					if(!Stones[i].bTeamBlue){
						if(Range<0.15f){
							RedScore+=50;
						}
						else if(Range<0.75f){
							RedScore+=30;
						}
						else if(Range<1.5f){
							RedScore+=10;
						}
						else if(Range<2.25f){
							RedScore+=5;
						}
					}
					else{
						if(Range<0.15f){
							BlueScore+=50;
						}
						else if(Range<0.75f){
							BlueScore+=30;
						}
						else if(Range<1.5f){
							BlueScore+=10;
						}
						else if(Range<2.25f){
							BlueScore+=5;
						}
					}
				}
			}
			if(Turn==STONEMAX)Turn=7;
			else Stones[Turn].bIgnore=false;
			IgnoreTimer=0;
			bNextTurn=false;					
		}
		//카메라 위치, 방향 조정
		if(!bCameraHouse){
			// The eye follows the stone at 1.5 times its z, and its height rises as it moves away
			// from z=60: a stone at z=10 gives eye z 15 and height 45/3+10=25.
			hm3d.set_eye(new Vector3D(hm3d.get_eye()._x,hm3d.get_eye()._y,Stones[Turn].Position._z*3/2));
			hm3d.set_eye(new Vector3D(hm3d.get_eye()._x,Math.abs(60-hm3d.get_eye()._z)/3+10,hm3d.get_eye()._z));
			if(hm3d.get_eye()._z<0) hm3d.set_eye(new Vector3D(hm3d.get_eye()._x,hm3d.get_eye()._y,0));
			hm3d.set_lookAt(new Vector3D(hm3d.get_lookAt()._x,hm3d.get_lookAt()._y,Stones[Turn].Position._z*7/8));
		}
		else{
			// Fixed overview of the house used after scoring or when the player toggles the
			// camera.
			hm3d.set_eye(new Vector3D(hm3d.get_eye()._x,20,5));
			hm3d.set_lookAt(new Vector3D(hm3d.get_lookAt()._x,hm3d.get_lookAt()._y,1));
		}
		//디바이스의 자세, 기울기 입력값 처리
		float wRoll=listener.getRoll();
		// Folds roll into -90..90, so 120 becomes 60 and -150 becomes -30, which keeps the
		// steering sign consistent.
		if(Math.abs(wRoll)>90){
			if(wRoll>0) wRoll=180-wRoll;
			else wRoll=-(180+wRoll);
		}
		// The computer aims only when a touch is active during a red turn in single-player mode.
		if(bTouch&&bVs2p)TouchObject(gl);
		else if(bTouch && Stones[Turn].bTeamBlue)TouchObject(gl);
		else if(bTouch && Turn<STONEMAX && !bAdditionalScore){	
			int[] cpupos = new int[4];
			// Four slots are enough because only four stones are blue.
			float[] cpurange = new float[4];
			int cpucount=0;
			for(int i=0;i<=Turn;i++){
				if(Stones[i].bTeamBlue){
					float Range=(float) Math.sqrt(
						Stones[i].Position._x*Stones[i].Position._x +
						Stones[i].Position._z*Stones[i].Position._z);
					if(Range<2.25f){
						boolean Collision = false;
						for(int l=0;l<=Turn;l++){
							// Tests whether the straight path from the current stone to blue stone
							// i passes within 0.3 of stone l; the current stone itself never
							// counts because the path starts at its centre.
							if(CrossLineSphere(Stones[Turn].Position,
									Stones[i].Position,
									Stones[l].Position,
									0.3f)){
								if(i!=l) Collision = true;
							}
						}
						if(Collision){
							cpupos[cpucount]=i;
							cpurange[cpucount]=(float) Math.sqrt(
									Stones[i].Position._x*Stones[i].Position._x +
									Stones[i].Position._z*Stones[i].Position._z);
							cpucount++;
						}
					}
				}
			}
			// Sorts candidates by ascending distance to the origin, so cpupos[0] is the blocked
			// blue stone nearest the centre.
			for(int i=0;i<cpucount;i++){
				for(int l=i;l<cpucount;l++){
					if(cpurange[l]<cpurange[i]){
						float tempr=cpurange[i];
						cpurange[i]=cpurange[l];
						cpurange[l]=tempr;
						int tempi=cpupos[i];
						cpupos[i]=cpupos[l];
						cpupos[l]=tempi;
					}
				}
			}
			if(cpucount>0){
				// Velocity is the displacement to the target times 1.3; from z=40 toward the
				// origin the fallback below gives a z speed of -48.8.
				Stones[Turn].Vector=
						Vector3D.Subtract(Stones[cpupos[0]].Position, Stones[Turn].Position);
				Stones[Turn].Vector=
						Stones[Turn].Vector.Multiplication(1.3f);
				bNextTurn=true;
			}
			else{
				Stones[Turn].Vector=
						Vector3D.Subtract(new Vector3D(0,0,0), Stones[Turn].Position);
				Stones[Turn].Vector=
						Stones[Turn].Vector.Multiplication(1.22f);
				bNextTurn=true;
			}
		}			
		//기울기와 마찰에 따라 돌의 속도를 조정하고 충돌을 검사한다.		
		bCheckMoving=false;
		int CollisionCount=0;
		for(int i=0;i<=Turn;i++){	
			// Because && binds tighter than ||, this reads z-speed nonzero OR (x-speed nonzero AND
			// stone active).
			if(Math.abs(Stones[i].Vector._z)>0||
				Math.abs(Stones[i].Vector._x)>0&&!Stones[i].bIgnore){
				// Tilt steers only on blue turns or in two-player mode; the bend scales with
				// forward speed, so a stopped stone is not pushed.
				if(Stones[Turn].bTeamBlue||bVs2p){
					Stones[i].Vector._x-=wRoll/90*Stones[i].Vector._z * fpsm.getElapsedTime();
					Stones[i].Vector._z+=listener.getPitch()/90*Stones[i].Vector._z * fpsm.getElapsedTime();
				}
				// Raising Friction to the elapsed time makes the decay independent of frame rate.
				Stones[i].Vector._x *=  Math.pow(Friction, fpsm.getElapsedTime());
				Stones[i].Vector._z *=  Math.pow(Friction, fpsm.getElapsedTime());
				// Snaps crawling speeds to zero so stones come to rest; the forward axis has the
				// larger cutoff.
				if(Math.abs(Stones[i].Vector._x)<0.05f)Stones[i].Vector._x=0;
				if(Math.abs(Stones[i].Vector._z)<0.1f)Stones[i].Vector._z=0;
				// Leaving the sheet marks the stone ignored, which removes it from collisions and
				// drawing.
				if(Stones[i].Position._z<-2.5){
					Stones[i].bIgnore=true;
				}
				else if(Stones[i].Position._x>2.5){
					Stones[i].bIgnore=true;
				}
				else if(Stones[i].Position._x<-2.5){
					Stones[i].bIgnore=true;
				}				
				if(Math.abs(Stones[i].Vector._x)==0&&Math.abs(Stones[i].Vector._z)==0){
				}
				else{
					bCheckMoving=true;
				}
			}
			for(int l=i+1;l<=Turn;l++){
				if(!Stones[i].bIgnore && !Stones[l].bIgnore){
					float dist1=CollisionDistance(i,l);
					float dist2=CollisionDistance2(i,l);
					// Contact means the centres are predicted to come within 0.6 of each other,
					// twice the 0.3 radius, by the end of this frame.
					if(dist1<0.6f){
						CollisionPair[CollisionCount][0]=i;
						CollisionPair[CollisionCount][1]=l;
						// Linear time of contact: from a current distance of 1.0 to a predicted
						// 0.4 gives (1.0-0.6)/(1.0-0.4)=0.667 of the frame.
						CollisionTimer[CollisionCount]=
								(dist2-0.6f)/(dist2-dist1);
						CollisionCount++;
					} // if
				}						
			}
		}
		//위치정보 갱신 혹은 충돌에 관한 처리진행
		if(CollisionCount==0){
			for(int i=0;i<=Turn;i++){
				Stones[i].Position._x += Stones[i].Vector._x * fpsm.getElapsedTime();
				Stones[i].Position._z += Stones[i].Vector._z * fpsm.getElapsedTime();
			}
		}
		else{	
			// Keeps only the earliest contact in slot 0; all stones advance just that far this
			// frame and the rest of the frame time is not used.
			for(int i=0;i<CollisionCount;i++){
				if(CollisionTimer[0]>CollisionTimer[i]){
					CollisionTimer[0]=CollisionTimer[i];
					CollisionPair[0]=CollisionPair[i].clone();
				}
			}
			for(int i=0;i<=Turn;i++){
				Stones[i].Position._x += Stones[i].Vector._x *
						(fpsm.getElapsedTime()*CollisionTimer[0]);
				Stones[i].Position._z += Stones[i].Vector._z *
						(fpsm.getElapsedTime()*CollisionTimer[0]);
			}
			for(int i=0;i<=Turn;i++){
				if(i==CollisionPair[0][0]){
					int other=CollisionPair[0][1];
					Vector3D diffPosNorm = new Vector3D(Stones[i].Position._x-Stones[other].Position._x,
							0,
							Stones[i].Position._z-Stones[other].Position._z);
					// If the pair still overlaps, each stone is pushed back half the overlap along
					// the line between centres.
					if(CollisionDistance2(CollisionPair[0][0],CollisionPair[0][1])<0.6f){
						float overlap  = 0.6f - CollisionDistance2(CollisionPair[0][0],CollisionPair[0][1]);
						diffPosNorm.normalize();
						Stones[i].Position._x += diffPosNorm._x*overlap/2;				
						Stones[i].Position._z += diffPosNorm._z*overlap/2;				
						Stones[other].Position._x -= diffPosNorm._x*overlap/2;				
						Stones[other].Position._z -= diffPosNorm._z*overlap/2;
					}
					else{
						diffPosNorm.normalize();
					}
								
					Vector3D Speed = new Vector3D(Stones[i].Vector._x-Stones[other].Vector._x,
							0,
							Stones[i].Vector._z-Stones[other].Vector._z);
					float mSpeed;
					// mSpeed and nSpeed are always negatives of each other, so the two stones
					// receive equal and opposite changes along the contact normal.
					if(Speed._z>0)
						mSpeed = Speed._x*-1.0f+Speed._z*1.0f;
					else
						mSpeed = Speed._x*-1.0f+Speed._z*-1.0f;
					Vector3D mMul = new Vector3D(diffPosNorm._x*mSpeed,0,
										   diffPosNorm._z*mSpeed);
					Stones[i].Vector = new Vector3D(
							Stones[i].Vector._x+mMul._x,
							0,
							Stones[i].Vector._z+mMul._z);
		
					float nSpeed;
					if(Speed._z>0)
						nSpeed = Speed._x*1.0f+Speed._z*-1.0f;
					else
						nSpeed = Speed._x*1.0f+Speed._z*1.0f;
					Vector3D nMul = new Vector3D(diffPosNorm._x*nSpeed,0,
										   diffPosNorm._z*nSpeed);
					Stones[other].Vector = new Vector3D(
							Stones[other].Vector._x+nMul._x,
							0,
							Stones[other].Vector._z+nMul._z);
					
					// If they would still touch after the next full step, the x velocities are
					// swapped between the two stones.
					if(CollisionDistance(CollisionPair[0][0],CollisionPair[0][1])<0.6f){
						float w=Stones[other].Vector._x;
						Stones[other].Vector._x=Stones[i].Vector._x;
						Stones[i].Vector._x=w;
					}
				}	
				
			}
	
		}
		//돌이 모두 정지했을 경우 추가 득점 점수 판정
		if(!bCheckMoving && bNextTurn){
			// A stone that stops more than 10 units from the origin (squared distance over 100) is
			// dropped from play.
			if(Stones[Turn].Position._x*Stones[Turn].Position._x+
			   Stones[Turn].Position._z*Stones[Turn].Position._z>100){
				Stones[Turn].bIgnore=true;
			}								
			bNextTurn=false;
			Turn++;
			if(Turn==4||(Turn ==STONEMAX&&!bAdditionalScore)){
				bAdditionalScore=true;
				bCameraHouse=true;
				for(int i=0;i<STONEMAX;i++){
					float Range=(float) Math.sqrt(
						Stones[i].Position._x*Stones[i].Position._x+
						Stones[i].Position._z*Stones[i].Position._z);
					if(!Stones[i].bTeamBlue){
						if(Range<0.15f){
							RedScore+=50;
						}
						else if(Range<0.75f){
							RedScore+=30;
						}
						else if(Range<1.5f){
							RedScore+=10;
						}
						else if(Range<2.25f){
							RedScore+=5;
						}
					}
					else{
						if(Range<0.15f){
							BlueScore+=50;
						}
						else if(Range<0.75f){
							BlueScore+=30;
						}
						else if(Range<1.5f){
							BlueScore+=10;
						}
						else if(Range<2.25f){
							BlueScore+=5;
						}
					}
				}
			}
			if(Turn==STONEMAX)Turn=7;			
			else Stones[Turn].bIgnore=false;
			// The next stone starts with zero velocity.
			Stones[Turn].Vector=new Vector3D(0.0f,0,0.0f);
		}
		//조간 진행 모든 조건 판단 종료 시작 게임 내부 모델 Draw
		int SepTur;
		// The bars list the stones left in the current half: up to turn 4 during the first half,
		// up to turn 8 after it.
		if(Turn<4)SepTur=4;
		else SepTur=STONEMAX;
		int countred=0;
		int countblue=0;
		float[] zkeeper = new float[3];
		zkeeper[0]=2.5f;
		zkeeper[1]=17.5f;
		zkeeper[2]=27.5f;
		float[] scalekeeper = new float[3];
		scalekeeper[0]=2.0f;
		scalekeeper[1]=1.5f;
		scalekeeper[2]=1.0f;
		// On turn 0, red stone 0 takes slot 0 (z 2.5, scale 2) and red stone 2 takes slot 1 (z
		// 17.5, scale 1.5), and blue does the same on the right.
		for(int i=0;i<SepTur-Turn;i++){
			if(!Stones[Turn+i].bTeamBlue&&i<4){
				gl.glColor4f(0.6f,0.2f,0.2f,1.0f);
				if(Stones[Turn+i].bSelect){
					gl.glColor4f(1.0f,0.0f,0.0f,1.0f);
					// A selected stone's label spins at 270 degrees per second on top of the
					// normal 90.
					NumberModel[Turn+i+1]._rotate = new Vector3D(0f,NumberModel[Turn+i+1]._rotate._y+270f*fpsm.getElapsedTime(),0f);
				}
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				Object_Bar._rotate = new Vector3D(0,-90,0);
				Object_Bar._scale = new Vector3D(scalekeeper[countred],1.0f,1.0f);
				Object_Bar._pos=new Vector3D(-6,0.0f,zkeeper[countred]);				
				Object_Bar.draw(gl);
				gl.glColor4f(0.8f,0.8f,0.8f,0.6f);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				NumberModel[Turn+i+1]._rotate = new Vector3D(0f,NumberModel[Turn+i+1]._rotate._y+90f*fpsm.getElapsedTime(),0f);
				NumberModel[Turn+i+1]._pos = new Vector3D(-5,0.5f,zkeeper[countred]);				
				NumberModel[Turn+i+1].draw(gl);
				countred++;
			}
			else if(Stones[Turn+i].bTeamBlue&&i<4){
				gl.glColor4f(0.2f,0.2f,0.6f,1.0f);
				if(Stones[Turn+i].bSelect){
					gl.glColor4f(0.0f,0.0f,1.0f,1.0f);
					NumberModel[Turn+i+1]._rotate = new Vector3D(0f,NumberModel[Turn+i+1]._rotate._y-270f*fpsm.getElapsedTime(),0f);
				}
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				Object_Bar._rotate = new Vector3D(0,90,0);
				Object_Bar._scale = new Vector3D(scalekeeper[countblue],1.0f,1.0f);
				Object_Bar._pos=new Vector3D(6,0.0f,zkeeper[countblue]);
				Object_Bar.draw(gl);				
				gl.glColor4f(0.8f,0.8f,0.8f,0.6f);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				NumberModel[Turn+i+1]._rotate = new Vector3D(0f,NumberModel[Turn+i+1]._rotate._y-90f*fpsm.getElapsedTime(),0f);
				NumberModel[Turn+i+1]._pos = new Vector3D(5,0.5f,zkeeper[countblue]);
				NumberModel[Turn+i+1].draw(gl);
				countblue++;
			}
		}
		// Yellow bars fill the next free slot on each side after the coloured ones.
		gl.glColor4f(0.8f,0.8f,0.0f,1.0f);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		Object_Bar._rotate = new Vector3D(0,-90,0);
		Object_Bar._scale = new Vector3D(scalekeeper[countred],1.0f,1.0f);
		Object_Bar._pos=new Vector3D(-6,0.0f,zkeeper[countred]);
		Object_Bar.draw(gl);
		Object_Bar._rotate = new Vector3D(0,90,0);
		Object_Bar._scale = new Vector3D(scalekeeper[countblue],1.0f,1.0f);
		Object_Bar._pos=new Vector3D(6,0.0f,zkeeper[countblue]);
		Object_Bar.draw(gl);
		for(int i=0;i<=Turn;i++){
			if(!Stones[i].bTeamBlue&&!Stones[i].bIgnore){
				gl.glColor4f(0.6f,0.2f,0.2f,1.0f);
				if(Math.abs(Stones[i].Vector._z)>0||
					Math.abs(Stones[i].Vector._x)>0){
					gl.glColor4f(1.0f,0.0f,0.0f,1.0f);
				}
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				// The model is given the stone's own Position object, so it draws at the live
				// position.
				Object_Stone._pos=Stones[i].Position;
				Object_Stone.draw(gl);
			}
			else if(Stones[i].bTeamBlue&&!Stones[i].bIgnore){	
				gl.glColor4f(0.2f,0.2f,0.6f,1.0f);
				if(Math.abs(Stones[i].Vector._z)>0||
					Math.abs(Stones[i].Vector._x)>0){
					gl.glColor4f(0.0f,0.0f,1.0f,1.0f);
				}
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				Object_Stone._pos=Stones[i].Position;
				Object_Stone.draw(gl);
			}		
		}
		// Friction falls back toward 0.3 at 0.1 per second after actionMove has raised it.
		Friction-=0.1*fpsm.getElapsedTime();
		if(Friction<0.3f)Friction=0.3f;
		// While dragging, a guide prism points along the aim and grows with the drag; a drag of
		// half the screen height gives z scale 6.
		if(bTouch){
			Object_Guide._pos._y=0.6f;
			Object_Guide._pos._z=38;
			if(StoneVecY<0){
				Object_Guide._rotate._y=180-StoneVecX/5.0f;
			}
			else{
				Object_Guide._rotate._y=-(180-StoneVecX/5.0f);
			}
			if(Math.abs(StoneVecY)>hm3d._height/10){
				Object_Guide._scale._z=Math.abs(StoneVecY)/hm3d._height*12.0f;
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				Object_Guide.draw(gl);
			}
		}		
		ScoreRed.draw(gl);
		ScoreBlue.draw(gl);

		// Splits the score into digits, for example 135 into 1, 3 and 5. Leading zeros are not
		// drawn, and the digits are centred around a quarter of the width for red and three
		// quarters for blue.
		int ns=RedScore/100;
		int nd=(RedScore-ns*100)/10;
		int nu=RedScore-ns*100-nd*10;
		if(ns==0){
			if(nd==0){
				NumberTex[nu]._pos._x=hm3d._width/4-hm3d._width/20;
				NumberTex[nu]._pos._y=hm3d._height/20;
				NumberTex[nu].draw(gl);
			}
			else{
				NumberTex[nd]._pos._x=hm3d._width/4-hm3d._width/10;
				NumberTex[nd]._pos._y=hm3d._height/20;
				NumberTex[nd].draw(gl);
				NumberTex[nu]._pos._x=hm3d._width/4;
				NumberTex[nu]._pos._y=hm3d._height/20;
				NumberTex[nu].draw(gl);
			}
		}
		else{
			NumberTex[ns]._pos._x=hm3d._width/4-hm3d._width*3/20;
			NumberTex[ns]._pos._y=hm3d._height/20;
			NumberTex[ns].draw(gl);
			NumberTex[nd]._pos._x=hm3d._width/4-hm3d._width/20;
			NumberTex[nd]._pos._y=hm3d._height/20;
			NumberTex[nd].draw(gl);
			NumberTex[nu]._pos._x=hm3d._width/4+hm3d._width/20;
			NumberTex[nu]._pos._y=hm3d._height/20;
			NumberTex[nu].draw(gl);
		}
		ns=BlueScore/100;
		nd=(BlueScore-ns*100)/10;
		nu=BlueScore-ns*100-nd*10;
		if(ns==0){
			if(nd==0){
				NumberTex[nu]._pos._x=hm3d._width*3/4-hm3d._width/20;
				NumberTex[nu]._pos._y=hm3d._height/20;
				NumberTex[nu].draw(gl);
			}
			else{
				NumberTex[nd]._pos._x=hm3d._width*3/4-hm3d._width/10;
				NumberTex[nd]._pos._y=hm3d._height/20;
				NumberTex[nd].draw(gl);
				NumberTex[nu]._pos._x=hm3d._width*3/4;
				NumberTex[nu]._pos._y=hm3d._height/20;
				NumberTex[nu].draw(gl);
			}
		}
		else{
			NumberTex[ns]._pos._x=hm3d._width*3/4-hm3d._width*3/20;
			NumberTex[ns]._pos._y=hm3d._height/20;
			NumberTex[ns].draw(gl);			
			NumberTex[nd]._pos._x=hm3d._width*3/4-hm3d._width/20;
			NumberTex[nd]._pos._y=hm3d._height/20;
			NumberTex[nd].draw(gl);			
			NumberTex[nu]._pos._x=hm3d._width*3/4+hm3d._width/20;
			NumberTex[nu]._pos._y=hm3d._height/20;
			NumberTex[nu].draw(gl);			
		}
		
		// After the match, the result banner blinks, shown during the second half of each second
		// of TitleTimer.
		if(bBackTitle){
			TitleTimer+=fpsm.getElapsedTime();
			if(TitleTimer-(int)TitleTimer>0.5f){
				if(RedScore==BlueScore)Draw.draw(gl);
				else if(RedScore>BlueScore)RedWin.draw(gl);
				else BlueWin.draw(gl);
			}
		}
	}
	
	/**
	 * Sprite sizes and positions come from hm3d's width and height at this call; each score panel
	 * covers half the width and a fifth of the height.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {		
		Object_Bar.setTexture(gl,_context.getResources(),R.drawable.white);
		Object_Stone.setTexture(gl,_context.getResources(),R.drawable.stonehbh);		
		Object_Guide.setTexture(gl,_context.getResources(),R.drawable.asda);
		ScoreRed.setTexture(gl,_context.getResources(),R.drawable.redscore);
		ScoreRed._width=hm3d._width/2;
		ScoreRed._height=hm3d._height/5;
		ScoreBlue.setTexture(gl,_context.getResources(),R.drawable.bluescore);
		ScoreBlue._width=hm3d._width/2;
		ScoreBlue._height=hm3d._height/5;
		ScoreBlue._pos._x=hm3d._width/2;
		Draw.setTexture(gl,_context.getResources(),R.drawable.draw);
		Draw._width=hm3d._width;
		Draw._height=hm3d._height/3;
		Draw._pos._x=0;
		Draw._pos._y=hm3d._height*2/5;
		RedWin.setTexture(gl,_context.getResources(),R.drawable.redwin);
		RedWin._width=hm3d._width;
		RedWin._height=hm3d._height/3;
		RedWin._pos._x=0;
		RedWin._pos._y=hm3d._height*2/5;
		BlueWin.setTexture(gl,_context.getResources(),R.drawable.bluewin);
		BlueWin._width=hm3d._width;
		BlueWin._height=hm3d._height/3;
		BlueWin._pos._x=0;
		BlueWin._pos._y=hm3d._height*2/5;
		NumberTex[0].setTexture(gl,_context.getResources(),R.drawable.n0);
		NumberTex[1].setTexture(gl,_context.getResources(),R.drawable.n1);
		NumberTex[2].setTexture(gl,_context.getResources(),R.drawable.n2);
		NumberTex[3].setTexture(gl,_context.getResources(),R.drawable.n3);
		NumberTex[4].setTexture(gl,_context.getResources(),R.drawable.n4);
		NumberTex[5].setTexture(gl,_context.getResources(),R.drawable.n5);
		NumberTex[6].setTexture(gl,_context.getResources(),R.drawable.n6);
		NumberTex[7].setTexture(gl,_context.getResources(),R.drawable.n7);
		NumberTex[8].setTexture(gl,_context.getResources(),R.drawable.n8);
		NumberTex[9].setTexture(gl,_context.getResources(),R.drawable.n9);
		for(int i=0;i<10;i++){
			NumberTex[i]._height=hm3d._height/10;
			NumberTex[i]._width=hm3d._width/10;
			// Only number models 1 to 8 exist, so only they receive a texture.
			if(i>0&&i<9)NumberModel[i].setTexture(gl,_context.getResources(),R.drawable.white);
		}
	}

	/**
	 * A touch in the bottom fifth of the screen, or during a throw, does not start a drag;
	 * actionUp uses the bottom fifth to toggle the camera.
	 */
	public void actionDown(float x, float y) {
		if(!bNextTurn&&hm3d._height*4/5 > y){
			bTouch=true;
		}
		DownX=x;
		DownY=y;
	}
	
	public void actionMove(float x, float y) {
		if(bCheckMoving){
			// Moving a finger while stones slide raises Friction to at most 0.4, so after one
			// second a stone keeps 40% of its speed instead of 30%.
			Friction+=0.5*fpsm.getElapsedTime();
			if(Friction>0.4f)Friction=0.4f;
		}
		// The drag is recorded only once TouchObject has selected the current stone.
		if(bTouch&&Stones[Turn].bSelect){
			StoneVecX=DownX-x;
			StoneVecY=DownY-y;
		}
	}
	
	public void actionUp(float x, float y) {
		bTouch=false;
		// A throw needs a vertical drag longer than a tenth of the screen height; shorter releases
		// only clear the selection.
		if(Stones[Turn].bSelect&&Math.abs(StoneVecY)>(hm3d._height/10)){			
			float VecX;
			if(StoneVecY<0){
				VecX=StoneVecX/5.0f;
			}
			else{
				VecX=-(StoneVecX/5.0f);
			}
			// Forward speed is proportional to drag length: 400 units on an 800-unit-high screen
			// gives a z velocity of -135.
			Stones[Turn].Vector= new Vector3D(VecX,0,
					-((Math.abs(StoneVecY)/hm3d._height)*270.0f));		
			bNextTurn=true;
		}	
		StoneVecX=0;
		StoneVecY=0;
		if(bBackTitle){
			hm3d.change_gamemode(HyperMotion3D.GAMEMODE_TITLE);
		}
		Stones[Turn].bSelect=false;
		// The first release after scoring leaves the overview camera. After the last stone it sets
		// bBackTitle and keeps bAdditionalScore, so the following release calls
		// change_gamemode(HyperMotion3D.GAMEMODE_TITLE).
		if(bAdditionalScore){
			bAdditionalScore=false;
			if(Turn==7){
				bBackTitle=true;
				bAdditionalScore=true;				
			}
			else{
				bCameraHouse=false;
			}
		}
		else{
			// A tap that both starts and ends in the bottom fifth toggles the camera; the overview
			// is entered only while no throw is pending.
			if(hm3d._height*4/5 < y && hm3d._height*4/5 < DownY){
				if(!bCameraHouse && !bNextTurn) bCameraHouse=true;
				else bCameraHouse=false;
			}	
		}
	}
	
	/**
	 * Runs inside onDrawFrame because projection needs the GL handle; it selects the current stone
	 * when the touch-down point lies close to its projected screen position.
	 */
	private void TouchObject(GL10 gl){
		Vector4D v4=new Vector4D(Stones[Turn].Position._x,Stones[Turn].Position._y,
				Stones[Turn].Position._z,1.0f);
		int[] Viewport = new int[4];
		Viewport[2]=hm3d._width;
		Viewport[3]=hm3d._height;
		Vector2D v2 = Model3D.getScreenPos(gl,v4,Viewport);	
		float x = v2._x-DownX;
		float y = v2._y-DownY;
		// Squared-distance test against (width/15)*(height/15); on 1080x1920 that is 72*128=9216,
		// a radius of about 96.
		if(x*x+y*y<hm3d._width/15*hm3d._height/15){
			Stones[Turn].bSelect=true;
		}	
	}
	
	/**
	 * Centre distance after both stones move for one full frame at their current velocities.
	 */
	private float CollisionDistance(int i,int l){
		float pos1x=Stones[i].Position._x+Stones[i].Vector._x*fpsm.getElapsedTime();
		float pos1z=Stones[i].Position._z+Stones[i].Vector._z*fpsm.getElapsedTime();
		float pos2x=Stones[l].Position._x+Stones[l].Vector._x*fpsm.getElapsedTime();
		float pos2z=Stones[l].Position._z+Stones[l].Vector._z*fpsm.getElapsedTime();
		float Dist=(pos1x-pos2x)*(pos1x-pos2x)+(pos1z-pos2z)*(pos1z-pos2z);
		return (float) Math.sqrt(Dist);
	}
	
	/**
	 * Current centre distance, used with the predicted one to time the contact.
	 */
	private float CollisionDistance2(int i,int l){
		float pos1x=Stones[i].Position._x;
		float pos1z=Stones[i].Position._z;
		float pos2x=Stones[l].Position._x;
		float pos2z=Stones[l].Position._z;
		float Dist=(pos1x-pos2x)*(pos1x-pos2x)+(pos1z-pos2z)*(pos1z-pos2z);
		return (float) Math.sqrt(Dist);
	}
	
	private float Vec3Dot(Vector3D left,Vector3D right){
		return left._x*right._x+
				left._y*right._y+
				left._z*right._z;
	}
	
	/**
	 * Ray-sphere test: v is the unit direction from Line0 to Line1 and m runs from the sphere
	 * centre to Line0. When v·m is non-negative the ray starts level with or past the centre and
	 * the test fails; otherwise d is the discriminant of the intersection.
	 */
	private boolean CrossLineSphere(Vector3D Line0,Vector3D Line1,Vector3D nPos,float rad){
		boolean hit=true;
		Vector3D v=Vector3D.Subtract(Line1, Line0); // Line
		v.normalize();
		Vector3D m=Vector3D.Subtract(Line0, nPos);
		if(Vec3Dot(v,m)>=0){
			hit=false;
		}
		else{
			Vector3D Cross1;
			float d = Vec3Dot(v,m)*Vec3Dot(v,m)-Vec3Dot(m,m)+rad*rad;
			if(d < 0.0f){
				hit=false;
			}
			else{
				float t1;
				if(d==0.0f){
					t1=-Vec3Dot(m,v);
					Cross1=Line0.Addition(v.Multiplication(t1));
				}
				else{
					t1=(float) (-Vec3Dot(m,v)-Math.sqrt(d));
					if(t1< 0.0f){ // 시작점이 충돌 안에 있다.
						Cross1=Line0.Addition(v.Multiplication(t1));
						Vector3D work=Cross1.subtract(Line0);
						if(work.length()<=rad*rad){
							return true;
						}
					} 
					else if(t1 >= 0.0f){
						Cross1=Line0.Addition(v.Multiplication(t1));
					}
					else{ // 충돌이 없다.
						return false;
					}
				}
				// The hit point counts only if it lies between Line0 and Line1, which is true when
				// w1·w2 is not positive.
				Vector3D w1=Vector3D.Subtract(Cross1, Line0);
				Vector3D w2=Vector3D.Subtract(Cross1, Line1);
				if(Vec3Dot(w1,w2)>0.0f){
					hit=false;
				}
				else{
					hit=true;
				}
			}
		}
		return hit;
	}

	/**
	 * Per-stone state: Position on the sheet, Vector as velocity per second, and flags for
	 * selection, removal from play and team.
	 */
	class Stone{
		private Vector3D Position;
		private Vector3D Vector;
		private boolean bSelect;
		private boolean bIgnore;
		private boolean bTeamBlue;
		Stone(){
			Position= new Vector3D(0,0,0);
			Vector= new Vector3D(0,0,0);
		}		
	}
}
