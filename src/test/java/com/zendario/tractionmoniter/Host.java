package com.zendario.tractionmoniter;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

/** Test helpers: the phone's sensors, the app's preferences, dialogs and the main looper. */
class Host {
	static long sTime = 1_000_000_000L;

	static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	static Sensor addSensor(int type) {
		Sensor s = ShadowSensor.newInstance(type);
		shadowOf(sensors()).addSensor(s);
		return s;
	}

	/** Sends n events of one sensor, 20 ms apart, to the listeners registered for it. */
	static void send(Sensor s, int n, float x, float y, float z) {
		ShadowSensorManager ssm = shadowOf(sensors());
		for (int i = 0; i < n; i++) {
			sTime += 20_000_000L;
			ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
					.setValues(new float[]{x, y, z}).setTimestamp(sTime).build(), s);
		}
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("TMonitor_SettingData", Context.MODE_PRIVATE);
	}

	/** Stores settings that were set and, with cal, a calibration of a tilted mount. */
	static GFSettingData store(boolean cal) {
		GFSettingData d = new GFSettingData();
		d.mSetted = true;
		if (cal) {
			d.mCos = (float) Math.cos(-0.0515);
			d.mSin = (float) Math.sin(-0.0515);
			d.mAbsW = 9.713f;
		}
		d.SetPData(prefs());
		return d;
	}

	static ActivityController<MainActivity> start() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs at least one tick of the timer, whose period stays within 20 to 500 ms. */
	static void tick() {
		idleFor(500);
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static CharSequence message() {
		return shadowOf(alert()).getMessage();
	}

	/** Clicks a button of the latest alert dialog. */
	static void click(int which) {
		alert().getButton(which).performClick();
		idle();
	}

	/** A SurfaceView whose holder hands out a canvas over a bitmap, as a phone's surface would. */
	@Implements(SurfaceView.class)
	public static class CanvasSurface extends ShadowSurfaceView {
		Bitmap mBitmap;
		final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return mBitmap == null ? null : new Canvas(mBitmap);
			}
		};

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return mHolder;
		}

		/** Opens the surface as a phone does: surfaceChanged, then every draw goes to the bitmap. */
		static Bitmap open(MoniterView v, int w, int h) {
			CanvasSurface s = Shadow.extract(v);
			s.mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			s.mHolder.emitSurfaceChanged(0, w, h);
			return s.mBitmap;
		}
	}
}
