/*
 * Keeps the latest accelerometer and magnetic-field readings delivered to it as a sensor listener.
 * On every event from either sensor, it recomputes a device orientation from the pair using
 * SensorManager's rotation-matrix and orientation helpers. Getters expose that orientation in
 * whole degrees, the raw acceleration axes and the last reported accuracy of each sensor. One
 * instance serves both sensor types, since each type has its own cached array and accuracy field.
 */
package com.ralnerel;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AccelerometerListener implements SensorEventListener {

	/**
	 * Hold the last accuracy value the framework reported for each sensor type; they start at 0
	 * until onAccuracyChanged runs.
	 */
	private int accelerometerAccuracy;
	private int magneticFieldSensorAccuracy;

	float[] inR = new float[16]; // 回転行列
	float[] outR = new float[16]; // 座標系を変換した回転行列を格納する配列の宣言
	float[] I = new float[16]; // 傾き行列

	//Z軸回転,X軸回転,Y軸回転の順のオイラー角
	private float[] orientation = new float[3];

	/**
	 * Last x, y, z values from each sensor; each event overwrites only its own sensor's array, so
	 * the other keeps its previous reading.
	 */
	private float[] magneticField = new float[3];
	private float[] accel = new float[3];

	public AccelerometerListener() {

		//すべての値を0f（数値float）で初期化
		for (int n = 0; n < 3; n++) {
			this.orientation[n] = 0.0f;
			this.accel[n] = 0.0f;
			this.magneticField[n] = 0.0f;
		}
	}

	/**
	 * Casting to int truncates toward zero, so 1.0 radian (57.3 degrees) gives 57.0 and -0.5
	 * radian (-28.6 degrees) gives -28.0; the pitch and roll getters behave the same.
	 */
	public float getAzimuth() {
		//ラジアン表記 → 角度表記に変換(int)
		return (int) Math.toDegrees(orientation[0]);
	}

	public float getPitch() {
		//ラジアン表記 → 角度表記に変換(int)
		return (int) Math.toDegrees(orientation[1]);
	}

	public float getRoll() {
		//ラジアン表記 → 角度表記に変換(int)
		return (int) Math.toDegrees(orientation[2]);
	}

	public float getAccelX() {
		return accel[0];
	}

	public float getAccelY() {
		return accel[1];
	}

	public float getAccelZ() {
		return accel[2];
	}

	public int getMagneticFieldSensorAccuracy() {
		return magneticFieldSensorAccuracy;
	}

	public int getAccelerometerAccuracy() {
		return accelerometerAccuracy;
	}

	// 登録したセンサーの精度が変更された際に呼ばれる
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Events for any other sensor type change nothing here.
		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			//地磁気センサーの精度が変化
			magneticFieldSensorAccuracy = accuracy;

		}
		else if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			//加速度センサーの精度が変化
			accelerometerAccuracy = accuracy;
		}

	}

	// センサーの値が変更された際に呼ばれる
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			//地磁気センサーから値が取得できたら

			for (int n = 0; n < 3; n++) {
				this.magneticField[n] = event.values[n];
			}

		}
		else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			//加速度センサーから値が取得できたら

			for (int n = 0; n < 3; n++) {
				this.accel[n] = event.values[n];
			}
		}
		// Runs for every event, so the matrix combines the newly updated array with the other
		// sensor's last reading, which stays at its initial zeros until that sensor first reports.
		SensorManager.getRotationMatrix(inR, I, accel, magneticField);

		// 端末の向きに合わせた座標系に変換する
		SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Y, outR);
		// Mapping X to X and Y to Y leaves the axes as they are, so orientation is in the device's
		// default frame, in radians, and is read back through the degree getters.
		SensorManager.getOrientation(outR, this.orientation);

	}

}
