package com.ralnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.roxiga.hypermotion3d.Model3D;
import com.roxiga.hypermotion3d.Sprite2D;
import com.roxiga.hypermotion3d.Vector3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of the game, played through Phone as README's start plays them (480x800). */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	// Where the title's panels and the waiting stone are projected on the 480x800 screen.
	static final String VSCPU = "95 285", PLAYER2 = "385 285", RULE = "240 488", STONE = "240 494";

	private Phone phone;
	private GameMain game;

	private static <T> T get(Object o, String field)
	{
		return ReflectionHelpers.getField(o, field);
	}

	private static void set(Object o, String field, Object value)
	{
		ReflectionHelpers.setField(o, field, value);
	}

	private void tap(String at)
	{
		phone.play("down " + at + "; wait 0.1; up " + at);
	}

	/** Starts the game and, from the title, taps the panel and waits out its second-long turn. */
	private void choose(String panel)
	{
		phone = Phone.start();
		game = get(phone.renderer, "gameMain");
		tap(panel);
		phone.play("wait 1.1");
	}

	private Vector3D position(int stone)
	{
		return get(game.Stones[stone], "Position");
	}

	private Vector3D vector(int stone)
	{
		return get(game.Stones[stone], "Vector");
	}

	/** Puts stone i in play at x, z with velocity vx, vz. */
	private void place(int i, float x, float z, float vx, float vz)
	{
		set(game.Stones[i], "Position", new Vector3D(x, 0.5f, z));
		set(game.Stones[i], "Vector", new Vector3D(vx, 0.0f, vz));
		set(game.Stones[i], "bIgnore", false);
	}

	private int mode()
	{
		return get(phone.renderer, "Gamemode");
	}

	@Test
	public void startRegistersSensorsUntilPause()
	{
		phone = Phone.start();
		SensorManager manager = (SensorManager) phone.activity.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = Shadows.shadowOf(manager);
		AccelerometerListener listener = phone.activity.getAccelerometerListener();
		assertTrue(sensors.hasListener(listener, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
		assertTrue(sensors.hasListener(listener, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)));
		phone.controller.pause();
		assertFalse(sensors.hasListener(listener));
	}

	@Test
	public void titleSpinsAndVsCpuPanelStartsMatchAgainstComputer()
	{
		phone = Phone.start();
		phone.play("wait 0.5");
		Model3D house = get(phone.renderer, "Object_House");
		assertTrue(house._rotate._y > 0.0f);
		tap(VSCPU);
		phone.play("wait 0.4");
		Model3D panel = get(phone.renderer, "Object_Panel_1");
		assertTrue(panel._rotate._y > 0.0f);
		assertTrue(phone.renderer.get_eye()._z > 30.0f && phone.renderer.get_eye()._z < 60.0f);
		phone.play("wait 0.7");
		assertEquals(HyperMotion3D.GAMEMODE_CURLING, mode());
		assertEquals(60.0f, phone.renderer.get_eye()._z, 0.0f);
		assertFalse((Boolean) get(get(phone.renderer, "gameMain"), "bVs2p"));
	}

	@Test
	public void player2PanelStartsMatchForTwo()
	{
		choose(PLAYER2);
		assertEquals(HyperMotion3D.GAMEMODE_CURLING, mode());
		assertTrue((Boolean) get(game, "bVs2p"));
	}

	@Test
	public void ruleCardsTurnAndReturnToTitle()
	{
		choose(RULE);
		assertEquals(HyperMotion3D.GAMEMODE_RULE, mode());
		Model3D operation = get(phone.renderer, "Object_Rule_Operation");
		Model3D description = get(phone.renderer, "Object_Rule_Description");
		// The operation card is projected at 437, 732, the description card at -8, -16.
		tap("400 650");
		phone.play("wait 0.7");
		assertEquals(-90.0f, operation._rotate._y, 0.0f);
		assertEquals(0.0f, description._rotate._y, 0.0f);
		tap("100 100");
		phone.play("wait 0.7");
		assertEquals(-90.0f, description._rotate._y, 0.0f);
		tap("470 200");
		phone.play("wait 0.4");
		assertTrue(operation._scale._x < 2.0f);
		phone.play("wait 0.7");
		assertEquals(HyperMotion3D.GAMEMODE_TITLE, mode());
	}

	@Test
	public void dragPastTenthOfHeightThrowsStoneThatStopsAndNextComesUp()
	{
		choose(PLAYER2);
		// 66 px is under a tenth of 800: nothing is thrown.
		phone.play("down " + STONE + "; wait 0.1; move 240 560; up 240 560; wait 0.1");
		assertEquals(0.0f, vector(0)._z, 0.0f);
		phone.play("down " + STONE + "; wait 0.1; move 240 650; wait 0.1");
		Model3D guide = get(game, "Object_Guide");
		assertEquals(156.0f / 800 * 12, guide._scale._z, 0.001f);
		phone.play("up 240 650");
		assertEquals(-156.0f / 800 * 270, vector(0)._z, 0.001f);
		phone.play("wait 1");
		assertTrue(position(0)._z < 20.0f);
		phone.play("wait 6");
		assertEquals(0.0f, vector(0)._z, 0.0f);
		assertTrue(position(0)._z > -2.5f && position(0)._z < 2.5f);
		assertEquals(1, (byte) get(game, "Turn"));
	}

	/** The x velocity a tilt gives a stone thrown straight in a match for two. */
	private float steer(String tilt)
	{
		choose(PLAYER2);
		phone.play("tilt " + tilt + "; down " + STONE + "; wait 0.1; move 240 650; up 240 650; wait 0.3");
		return vector(0)._x;
	}

	@Test
	public void tiltSteersSlidingStone()
	{
		// Roll 45 bends the stone; roll 135 folds back to 45, and -135 to -45.
		float roll45 = steer("-5 0 5 0 30 0");
		assertTrue(roll45 != 0.0f);
		assertEquals(roll45, steer("-5 0 -5 0 30 0"), 0.0f);
		assertEquals(-roll45, steer("5 0 -5 0 30 0"), 0.0f);
	}

	@Test
	public void sweepingRaisesFrictionToAtMostFourTenthsThenDecays()
	{
		choose(PLAYER2);
		phone.play("down " + STONE + "; wait 0.1; move 240 650; up 240 650; wait 0.1");
		phone.play("move 100 100; move 100 120");
		assertEquals(0.4f, (float) get(game, "Friction"), 0.001f);
		phone.play("move 100 140; move 100 160; move 100 180");
		assertEquals(0.4f, (float) get(game, "Friction"), 0.0f);
		phone.play("wait 1.1");
		assertEquals(0.3f, (float) get(game, "Friction"), 0.0f);
	}

	@Test
	public void computerThrowsAtCentreOrAtBlockedBlueStone()
	{
		choose(VSCPU);
		tap("240 300");
		// From z 40 toward the centre at 1.22 times the offset, after one frame of friction.
		assertEquals(-48.8f * Math.pow(0.3, 0.1), vector(0)._z, 0.01f);
		assertEquals(0.0f, vector(0)._x, 0.0f);

		choose(VSCPU);
		// Red 0 lies on the line from red 2 to blue 1 in the house: blue 1 is the target.
		place(0, 1.0f, 20.0f, 0.0f, 0.0f);
		place(1, 2.0f, 0.0f, 0.0f, 0.0f);
		set(game, "Turn", (byte) 2);
		tap("240 300");
		assertEquals(2.0f / -40.0f, vector(2)._x / vector(2)._z, 0.0001f);
	}

	@Test
	public void collidingStonesPushApartAlongTheirCentres()
	{
		choose(PLAYER2);
		place(0, 0.0f, 0.0f, 0.0f, 0.0f);
		place(1, 0.0f, 0.7f, 0.0f, -3.0f);
		set(game, "Turn", (byte) 1);
		phone.play("wait 0.1");
		assertTrue(vector(0)._z < 0.0f);
		assertEquals(0.0f, vector(0)._x, 0.0f);
		assertTrue(vector(1)._z > vector(0)._z);
	}

	@Test
	public void stoneOutOfPlayLeavesAndTurnPasses()
	{
		choose(PLAYER2);
		// At rest more than 10 from the centre once a throw has stopped: removed.
		place(0, 0.0f, 10.5f, 0.0f, 0.0f);
		set(game, "bNextTurn", true);
		phone.play("wait 0.1");
		assertTrue((Boolean) get(game.Stones[0], "bIgnore"));
		assertEquals(1, (byte) get(game, "Turn"));

		// Past a side: out of play, and the turn passes a second later.
		place(1, 2.4f, 5.0f, 3.0f, -3.0f);
		phone.play("wait 0.2");
		assertTrue((Boolean) get(game.Stones[1], "bIgnore"));
		phone.play("wait 1.1");
		assertEquals(2, (byte) get(game, "Turn"));
	}

	@Test
	public void fourthAndEighthStonesScoreByRingsAndShowHouse()
	{
		choose(PLAYER2);
		// Red 0 and 2 in the 50 and 30 rings, blue 1 and 3 in the 10 and 5 rings.
		place(0, 0.1f, 0.0f, 0.0f, 0.0f);
		place(2, -0.5f, 0.5f, 0.0f, 0.0f);
		place(1, 1.0f, 0.0f, 0.0f, 0.0f);
		place(3, 0.0f, -2.0f, 0.0f, 0.0f);
		set(game, "Turn", (byte) 3);
		set(game, "bNextTurn", true);
		phone.play("wait 0.2");
		assertEquals(80, (int) get(game, "RedScore"));
		assertEquals(15, (int) get(game, "BlueScore"));
		assertEquals(20.0f, phone.renderer.get_eye()._y, 0.0f);
		// Red's 80 and blue's 15 in digits at the top.
		Sprite2D[] digits = get(game, "NumberTex");
		assertEquals(480 / 4 - 480 / 10, digits[8]._pos._x, 0.0f);
		assertEquals(800 / 20, digits[8]._pos._y, 0.0f);
		assertEquals(480 * 3 / 4 - 480 / 10, digits[1]._pos._x, 0.0f);

		// With stones 4 to 7 out of play the last one scores after a second; brought in once more, it does not.
		phone.play("up 240 300");
		set(game.Stones[4], "bIgnore", true);
		set(game, "Turn", (byte) 7);
		phone.play("wait 1.2");
		assertEquals(160, (int) get(game, "RedScore"));
		assertEquals(30, (int) get(game, "BlueScore"));
		// Red's 160: its hundreds and tens a digit's width apart.
		assertEquals(480 / 10, digits[6]._pos._x - digits[1]._pos._x, 0.0f);
		set(game, "bNextTurn", true);
		phone.play("wait 0.1");
		assertEquals(160, (int) get(game, "RedScore"));
	}

	@Test
	public void tapInBottomFifthTogglesHouseViewAndNeverAims()
	{
		choose(VSCPU);
		tap("240 700");
		phone.play("wait 0.1");
		assertEquals(0.0f, vector(0)._z, 0.0f);
		assertEquals(20.0f, phone.renderer.get_eye()._y, 0.0f);
		tap("240 700");
		phone.play("wait 0.1");
		assertEquals(60.0f, phone.renderer.get_eye()._z, 0.0f);
	}

	@Test
	public void releasesAfterLastScoringShowResultThenTitle()
	{
		choose(PLAYER2);
		place(0, 0.0f, 0.0f, 0.0f, 0.0f);
		set(game, "Turn", (byte) 7);
		set(game, "bNextTurn", true);
		phone.play("wait 0.1; up 240 300; wait 0.6");
		assertTrue((Boolean) get(game, "bBackTitle"));
		assertTrue((float) get(game, "TitleTimer") > 0.5f);
		phone.play("up 240 300");
		assertEquals(HyperMotion3D.GAMEMODE_TITLE, mode());
		assertEquals(30.0f, phone.renderer.get_eye()._z, 0.0f);
		assertEquals(0.0f, phone.renderer.get_lookAt()._z, 0.0f);
		tap(VSCPU);
		phone.play("wait 1.1");
		assertEquals(HyperMotion3D.GAMEMODE_CURLING, mode());
		assertFalse((Boolean) get(game, "bVs2p"));
		assertEquals(0, (byte) get(game, "Turn"));
	}

	@Test
	public void waitingStonesShowBesideSheetAndSelectedNumberSpins()
	{
		choose(PLAYER2);
		Model3D[] numbers = get(game, "NumberModel");
		assertEquals(-5.0f, numbers[1]._pos._x, 0.0f);
		assertEquals(5.0f, numbers[2]._pos._x, 0.0f);
		float before = numbers[1]._rotate._y;
		phone.play("down " + STONE + "; wait 0.5");
		assertEquals(before + 5 * 36.0f, numbers[1]._rotate._y, 0.01f);
	}
}
