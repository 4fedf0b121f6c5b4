package com.zendario.tractionmoniter;

import static org.junit.Assert.*;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class FSensorTest {
	final FSensor f = new FSensor();
	final Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/** Holds the phone in one position of the fine calibration for n samples. */
	void hold(int step, int n, float x, float y, float z) {
		for (int i = 0; i < n; i++)
			f.Calibration(SensorEventBuilder.newBuilder(acc, new float[]{x, y, z}).build(), step);
	}

	@Test
	public void fineCalibrationSixPositions() {
		hold(1, 3, 0, 0, 9.8f);
		hold(2, 260, 0.1f, 0.1f, 9.9f);
		hold(3, 260, 0.1f, 9.9f, 0.1f);
		hold(4, 260, -9.7f, 0.1f, 0.1f);
		hold(5, 260, 0.1f, -9.7f, 0.1f);
		hold(6, 260, 9.9f, 0.1f, 0.1f);
		hold(7, 460, 0.1f, 0.1f, -9.7f);
		for (int s = 2; s <= 7; s++) assertTrue(f.mCalOrt[s]);
		assertFalse(f.mCalOrt[18]);
		hold(15, 1, 0, 0, 9.8f);
		assertEquals(1.0007, f.mGainX, 1e-4);
		assertEquals(1.0007, f.mGainY, 1e-4);
		assertEquals(1.0007, f.mGainZ, 1e-4);
		assertEquals(-0.1, f.mIniX, 1e-5);
		assertEquals(-0.1, f.mIniZ, 1e-5);
	}

	@Test
	public void fineCalibrationCancelsWhenNotTurned() {
		hold(1, 3, 0, 0, 9.8f);
		hold(7, 410, 0, 0, 9.8f);	// still face up where it should lie face down
		assertTrue(f.mCalOrt[18]);
		assertFalse(f.mCalOrt[7]);
	}

	@Test
	public void liveEventsFollowACalibrationStep() {
		hold(2, 51, 0.1f, 0.1f, 9.9f);	// the last sample fills the buffer's last slot
		f.SensorChanged(SensorEventBuilder.newBuilder(acc, new float[]{0, 0, 9.8f}).setTimestamp(1).build());
		assertEquals(-9.8, f.mA[2], 1e-5);
	}

	@Test
	public void replayGivesLoadAndFrontRate() {
		GFSettingData d = new GFSettingData();
		d.mIncMode = 1;
		f.SetSettingData(d, true);
		for (int t = 0; t < 100; t++) f.SetPlayData(0, 0, 0, 4.95f, 0, -9.8f, t * 20, 20_000_000);
		assertEquals(4.95 / 9.80665, f.mGRate, 1e-4);
		assertEquals(0, f.mInc, 0);
		assertEquals(50, f.GetBTWRate());
		for (int t = 100; t < 200; t++) f.SetPlayData(0, 0, 0, 11.77f, 0, -9.8f, t * 20, 20_000_000);
		assertEquals(80, f.GetBTWRate());	// capped while upright
	}

	@Test
	public void storedCalibrationChecks() {
		GFSettingData d = new GFSettingData();
		assertFalse(f.CheckCalData(d));
		assertFalse(f.CheckSCalData(d));
		d.mIni[1] = 0.1f;
		assertTrue(f.CheckSCalData(d));
		d.mCos = 0.9f;
		assertFalse(f.CheckCalData(d));
		d.mSin = (float) Math.sqrt(1 - 0.81);
		assertTrue(f.CheckCalData(d));
		assertFalse(f.SetCalData(d));		// settings never set: not applied
		assertEquals(1, f.mcos, 0);
		d.mSetted = true;
		assertTrue(f.SetCalData(d));
		assertEquals(0.9f, f.mcos, 0);
	}

	/** Replays n samples 20 ms apart from time t (ms), a lateral load ax over gravity; returns the end time. */
	int play(int t, int n, float ax) {
		for (int i = 0; i < n; i++, t += 20) f.SetPlayData(0, 0, 0, ax, 0, -9.7f, t, 20_000_000);
		return t;
	}

	@Test
	public void traceRecordsLeanThenHoldsThenClears() {
		GFSettingData d = new GFSettingData();
		d.mIncMode = 3;
		d.mTraceMode = 1;
		f.SetSettingData(d, true);
		int t = play(1000, 200, 7f);
		assertEquals(2, f.mState);
		float peak = f.mOrWRate[17];
		assertTrue(peak > 0.5f);
		t = play(t, 100, 0);			// upright for over a second: the peaks are held
		assertEquals(3, f.mState);
		assertEquals(peak, f.mOrWRate[17], 0);
		play(t, 300, 0);				// five seconds later they are cleared
		assertEquals(1, f.mState);
		assertEquals(0, f.mOrWRate[17], 0);
		assertEquals(0, f.mMaxInc, 0);
	}

	@Test
	public void traceLeanModeMinimumForceIsInG() {
		GFSettingData d = new GFSettingData();
		d.mIncMode = 1;
		d.mTraceMode = 1;
		f.SetSettingData(d, true);
		for (int t = 0; t < 60; t++) f.SetPlayData(0, 0, 0, 0, -1f, -9.8f, t * 20, 20_000_000);
		assertEquals(-1, f.incno);		// 0.1 G sideways is under the 0.3 G minimum
		for (int t = 60; t < 120; t++) f.SetPlayData(0, 0, 0, 0, -4.9f, -9.8f, t * 20, 20_000_000);
		assertEquals(8, f.incno);
	}
}
