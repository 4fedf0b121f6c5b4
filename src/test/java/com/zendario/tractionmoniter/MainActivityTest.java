/*
 * Drives MainActivity under Robolectric through the Host helpers, checking the startup paths,
 * position calibration, live monitoring, tracing, GPS speed, the debug overlay, closing and what
 * lasts to the next start. Each test puts its sensors into the shadow sensor manager and its
 * settings into the preferences before start(), since the activity reads both as it starts. The
 * alerts it then raises are answered one after another with click(), and each next alert only
 * appears once the earlier one is answered. Preferences persist across the starts within one test,
 * so a second start() sees what the first one stored.
 */
package com.zendario.tractionmoniter;

import static com.zendario.tractionmoniter.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.ToneGenerator;
import android.os.SystemClock;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void noticeAgreeLeadsToMonitorReadyAndCancelComesBack() {
		// Nothing is stored, so start() shows the first-run notice, and its agree button follows
		// the check box both ways.
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		ActivityController<MainActivity> c = start();
		MainActivity a = c.get();
		Dialog n = ShadowDialog.getLatestDialog();
		CheckBox check = n.findViewById(R.id.checkRead);
		android.view.View agree = n.findViewById(R.id.btn_agree);
		assertFalse(agree.isEnabled());
		check.performClick();
		assertTrue(agree.isEnabled());
		check.performClick();
		assertFalse(agree.isEnabled());
		n.findViewById(R.id.btn_NoticeCancel).performClick();
		// Cancelling the notice leaves the activity uninitialised, with no accelerometer listener
		// registered.
		assertFalse(a.mIni);
		assertFalse(shadowOf(sensors()).hasListener(a, acc));

		// Bringing the activity back through stop and restart shows the notice again, as it was
		// never agreed to.
		c.pause().stop().restart().start().resume();
		n = ShadowDialog.getLatestDialog();
		assertTrue(n instanceof DialogNotice && n.isShowing());
		((CheckBox) n.findViewById(R.id.checkRead)).performClick();
		n.findViewById(R.id.btn_agree).performClick();
		idle();
		// Agreeing leads to the msgID2 alert; its positive button initialises, enters mode 0 and
		// registers the accelerometer listener.
		assertEquals(a.getString(R.string.msgID2), message());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.mIni);
		assertEquals(0, a.mFuncMode);
		assertTrue(shadowOf(sensors()).hasListener(a, acc));
		// mSleepTime stays 0 until the timer has run; after 500 ms it is at least the 20 ms floor
		// of the timer period.
		assertEquals(0, a.mSleepTime);
		idleFor(500);
		assertTrue(a.mSleepTime >= 20);
	}

	@Test
	public void missingHardwareShowsItsMessage() {
		// Settings marked as set skip the notice, yet msgID2 still comes first; with no
		// accelerometer added, msgID1 follows and the sensors stay off.
		GFSettingData d = store(false);
		MainActivity a = start().get();
		click(DialogInterface.BUTTON_POSITIVE);	// msgID2
		assertEquals(a.getString(R.string.msgID1), message());
		assertFalse(a.mSensorActivated);

		// This start has an accelerometer, but GPS use is requested while the GPS provider is off,
		// so msgID21 is shown and GPS stays inactive.
		addSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		d.mGpsUseMode = true;
		d.SetPData(prefs());
		MainActivity b = start().get();
		click(DialogInterface.BUTTON_POSITIVE);	// msgID2
		assertEquals(b.getString(R.string.msgID21), message());
		assertFalse(b.mGPSActivated);
	}

	@Test
	public void storedCalibrationYesMonitorsNoWaits() {
		addSensor(Sensor.TYPE_ACCELEROMETER);
		// A stored calibration makes start() ask msgID5 first; yes leads to msgID3 and then to
		// monitoring in mode 1 with the stored cos and sin loaded into the sensor.
		GFSettingData d = store(true);
		MainActivity a = start().get();
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogNotice);
		assertEquals(a.getString(R.string.msgID5), message());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.msgID3), message());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, a.mFuncMode);
		assertEquals(d.mCos, a.mSensor.mcos, 0);
		assertEquals(d.mSin, a.mSensor.msin, 0);

		// The calibration is still in the preferences, so msgID5 is asked again; no drops to
		// msgID2 and mode 0, though the activity is initialised.
		MainActivity b = start().get();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(b.getString(R.string.msgID2), message());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, b.mFuncMode);
		assertTrue(b.mIni);
	}

	@Test
	public void positionCalibrationIsStoredAndMonitors() {
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		MainActivity a = start().get();
		Dialog n = ShadowDialog.getLatestDialog();
		((CheckBox) n.findViewById(R.id.checkRead)).performClick();
		n.findViewById(R.id.btn_agree).performClick();
		idle();
		click(DialogInterface.BUTTON_POSITIVE);	// msgID2

		// The calibration button asks msgID11 first; no leaves mode 0, and yes enters mode 4 with
		// the progress dialog showing.
		a.findViewById(R.id.btn_Cal).performClick();
		assertEquals(a.getString(R.string.msgID11), message());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, a.mFuncMode);

		a.findViewById(R.id.btn_Cal).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, a.mFuncMode);
		assertTrue(a.mProgressDlg.isShowing());
		send(acc, 300, 0, -0.5f, 9.7f);
		tick();
		// While calibrating, each tick passes the sensor's load to the view divided by 9.80665,
		// that is in G.
		assertEquals(a.mSensor.mWRate / 9.80665f, a.mSView.mWRate, 1e-5);
		send(acc, 160, 0, -0.5f, 9.7f);
		tick();
		assertEquals(1, a.mFuncMode);
		// After 460 samples of (0, -0.5, 9.7) the tilt is atan2(-0.5, 9.7) ≈ -0.0515 rad, the
		// gravity magnitude sqrt(0.25 + 94.09) ≈ 9.713, the offset 9.80665 - 9.713 and the gain
		// 9.80665 / 9.713 ≈ 1.0097.
		assertTrue(a.mSData.mRotation);
		assertEquals(-0.0515, Math.atan2(a.mSData.mSin, a.mSData.mCos), 1e-3);
		assertEquals(9.713, a.mSData.mAbsW, 1e-3);
		assertEquals(9.80665 - 9.713, a.mSData.mIniW, 1e-3);
		assertEquals(1.0097, a.mSData.mGainW, 1e-3);
		// The result is also saved to the preferences, a msgFin toast and a tone follow, and since
		// the settings were never set msgID7 is asked.
		assertEquals(a.mSData.mCos, prefs().getFloat("mCos", 0), 0);
		assertEquals(9.713, prefs().getFloat("mAbsW", 0), 1e-3);
		assertEquals(a.getString(R.string.msgFin), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(org.robolectric.shadows.ShadowToneGenerator.getPlayedTones().isEmpty());
		assertEquals(a.getString(R.string.msgID7), message());
		assertFalse(a.mProgressDlg.isShowing());
	}

	/** Starts with settings set and a stored calibration accepted: monitoring, mode 1. */
	static MainActivity monitor(GFSettingData d) {
		d.mSetted = true;
		d.mCos = (float) Math.cos(-0.0515);
		d.mSin = (float) Math.sin(-0.0515);
		d.SetPData(prefs());
		MainActivity a = start().get();
		click(DialogInterface.BUTTON_POSITIVE);	// msgID5
		click(DialogInterface.BUTTON_POSITIVE);	// msgID3
		assertEquals(1, a.mFuncMode);
		return a;
	}

	@Test
	@Config(shadows = Host.CanvasSurface.class)
	public void liveMonitoringReachesGaugeAndBeeps() {
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor gyro = addSensor(Sensor.TYPE_GYROSCOPE);
		MainActivity a = monitor(new GFSettingData());
		// Opened before any event, so the ticks that follow can draw into it.
		CanvasSurface.open(a.mSView, 480, 800);
		// Gyroscope events come before the accelerometer's; a lateral 14.7 over 9.7 then gives a
		// lean of about 0.38 rad, which the tick copies to the view together with orientation,
		// load and position.
		send(gyro, 60, 0.2f, 0, -0.5f);
		send(acc, 120, 14.7f, -0.5f, 9.7f);
		tick();
		assertEquals(0.38, a.mSensor.mInc, 0.03);
		assertEquals(a.mSensor.mInc, a.mSView.mInc, 0);
		assertEquals(a.mSensor.mOrt, a.mSView.mOrt, 0);
		assertEquals(a.mSensor.mGRate, a.mSView.mGRate, 0);
		assertEquals(a.mSensor.mWPos, a.mSView.mWPos, 0);
		// The range defaults to 10, that is 1.0 G, so a load above 1.2 G is over it by more than
		// 20 %, where the view's beep rate is 10 and a DTMF 6 tone is played.
		assertTrue(a.mSView.mGRate > 1.2f);
		assertEquals(10, a.mSView.mBeepRate);
		assertTrue(ShadowToneGenerator.getPlayedTones().stream().anyMatch(t -> t.type() == ToneGenerator.TONE_DTMF_6));
	}

	@Test
	public void traceModeHoldsPeakLoadAndAngle() {
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		GFSettingData d = new GFSettingData();
		d.mTraceMode = 1;
		MainActivity a = monitor(d);
		// A sustained lean with trace mode on puts the sensor in state 2, and the tick copies its
		// held peak load, peak angle and state into the view.
		send(acc, 200, 7f, -0.5f, 9.7f);
		tick();
		FSensor f = a.mSensor;
		assertEquals(2, f.mState);
		assertTrue(f.mMaxInc > 0.26f);
		assertTrue(f.mOrWRate[17] > 0.5f);
		assertEquals(f.mOrWRate[17], a.mSView.mMaxWRate, 0);
		assertEquals(f.mMaxInc, a.mSView.mMaxInc, 0);
		assertEquals(2, a.mSView.mTurnState);
	}

	static Location fix(double lat, float speed, float bearing, long time) {
		// Only latitude, speed, bearing and time vary between calls; the elapsed realtime is
		// stamped from the current clock.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(139.0);
		l.setSpeed(speed);
		l.setBearing(bearing);
		l.setTime(time);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	@Test
	public void gpsSpeedTiltButtonsAndSearch() {
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		GFSettingData d = new GFSettingData();
		d.mGpsUseMode = true;
		MainActivity a = monitor(d);
		assertTrue(a.mGPSActivated);
		// Asking for GPS speed switches the angle mode to 3 (acceleration and GPS) at start.
		assertEquals(3, a.mSData.mIncMode);
		ShadowLocationManager lm = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
		// Two locations 1000 ms apart at 10 m/s; the speed shows as 36, 10 m/s in km/h, searching
		// ends, and the setting and calibration buttons are disabled while moving at that speed.
		lm.simulateLocation(fix(35.0, 10, 10, 1000));
		idleFor(1000);
		lm.simulateLocation(fix(35.001, 10, 20, 2000));
		tick();
		assertEquals(36, a.mSView.mSpeed);
		assertFalse(a.mSView.mSerchingGPS);
		assertFalse(a.findViewById(R.id.btn_setting).isEnabled());
		assertFalse(a.findViewById(R.id.btn_Cal).isEnabled());
		assertEquals(Math.atan(10 * 20 * 0.88987025 / 1000), a.mIncGps, 1e-6);
		// The accelerometer events that follow take the GPS lean as the sensor's angle.
		send(acc, 20, 0, -0.5f, 9.7f);
		assertEquals(a.mIncGps, a.mSensor.mInc, 1e-6);
		idleFor(1000);
		// At 3 m/s the calibration button is enabled again.
		lm.simulateLocation(fix(35.0011, 3, 20, 3000));
		idle();
		assertTrue(a.findViewById(R.id.btn_Cal).isEnabled());
		idleFor(30_000);	// 50 ticks or more: each is 20 to 500 ms apart
		// With no location in that time the view goes back to searching and shows speed 0.
		assertTrue(a.mSView.mSerchingGPS);
		assertEquals(0, a.mSView.mSpeed);
	}

	@Test
	public void debugOverlayGetsSensorState() {
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		GFSettingData d = new GFSettingData();
		// Mode bit 0x1000 turns on the debug overlay: data1 gets the sensor state, data2 the angle
		// in degrees (57.3 per radian) and data4 the mGxz value.
		d.mMode = 0x1000;
		MainActivity a = monitor(d);
		send(acc, 200, 7f, -0.5f, 9.7f);
		tick();
		assertEquals(a.mSensor.mState, a.mSView.mData1, 0);
		assertEquals(a.mSensor.mRGInc * 57.3f, a.mSView.mData2, 1e-4);
		assertEquals((float) a.mSensor.mGxz, a.mSView.mData4, 1e-6);
		assertTrue(a.mSView.mDebugMode4);
		assertTrue(a.mSView.mData2 > 15);

		// With trace mode added the overlay fields shift: data2 and data3 take incno and ortno,
		// and the angle moves to data4.
		d.mTraceMode = 1;
		MainActivity b = monitor(d);
		send(acc, 200, 7f, -0.5f, 9.7f);
		tick();
		assertEquals(b.mSensor.mState, b.mSView.mData1, 0);
		assertEquals(b.mSensor.incno, b.mSView.mData2, 0);
		assertEquals(b.mSensor.ortno, b.mSView.mData3, 0);
		assertEquals(b.mSensor.mRGInc * 57.3f, b.mSView.mData4, 1e-4);
	}

	@Test
	public void closeAsksAndFinishesOnYesOnly() {
		store(false);
		MainActivity a = start().get();
		click(DialogInterface.BUTTON_POSITIVE);	// msgID2
		a.findViewById(R.id.btn_close).performClick();
		// Close asks msgID8; no keeps the activity running, yes finishes it.
		assertEquals(a.getString(R.string.msgID8), message());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		a.findViewById(R.id.btn_close).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsAndCalibrationLastToNextStart() {
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		store(false);
		MainActivity a = start().get();
		click(DialogInterface.BUTTON_POSITIVE);	// msgID2
		GFSettingData d = new GFSettingData();
		d.mTraceMode = 1;
		a.findViewById(R.id.btn_setting).performClick();
		// The menu's answer is faked: result code 8 | 2 carries the OK bit and beep, with settings
		// whose trace mode is 1.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 8 | 2, new Intent().putExtra("rtnSettingData", d));
		a.findViewById(R.id.btn_Cal).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		send(acc, 460, 0, -0.5f, 9.7f);
		tick();
		assertEquals(1, a.mFuncMode);
		assertSame(a.mProgressDlg, alert());	// no msgID7 after it: settings were set

		// A fresh start reads both: the stored settings skip the notice, msgID5 offers the stored
		// calibration, and accepting it brings back the trace mode and calibration.
		MainActivity b = start().get();
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogNotice);
		assertEquals(b.getString(R.string.msgID5), message());
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, b.mFuncMode);
		assertEquals(1, b.mSData.mTraceMode);
		assertEquals(a.mSData.mCos, b.mSensor.mcos, 0);
		assertEquals(a.mSData.mAbsW, b.mSensor.mAbsW, 0);
	}
}
