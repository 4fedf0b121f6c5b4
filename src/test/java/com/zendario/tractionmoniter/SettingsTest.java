/*
 * Drives the settings screens by building each one from the intent its parent started it with,
 * clicking through it, and handing its result code and intent back with answer(). The menu carries
 * flag bits in its result code and the settings object in its intent; MainActivity applies both
 * and saves them to the preferences. The basic screen's bars and text boxes are checked for
 * clamping to their ranges and to each other, and its OK result for what it returns.
 */
package com.zendario.tractionmoniter;

import static com.zendario.tractionmoniter.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Hands an activity's result back to the one that started it for a result. */
	static void answer(Activity from, Activity to) {
		ShadowActivity s = shadowOf(from);
		// getNextStartedActivityForResult removes the entry it returns, so answer() runs once for
		// each activity started.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, s.getResultCode(), s.getResultIntent());
		idle();
	}

	static SettingMenu openMenu(MainActivity a) {
		a.findViewById(R.id.btn_setting).performClick();
		// Peeking leaves the started entry in place for answer() to take later; the menu must have
		// been started with request code 1.
		Intent i = shadowOf(a).peekNextStartedActivityForResult().intent;
		assertEquals(1, shadowOf(a).peekNextStartedActivityForResult().requestCode);
		return Robolectric.buildActivity(SettingMenu.class, i).setup().get();
	}

	@Test
	public void menuFlagsAndBasicSettingsReachMainAndAreSaved() {
		store(false);
		MainActivity a = start().get();
		click(DialogInterface.BUTTON_POSITIVE);	// msgID2
		SettingMenu m = openMenu(a);
		assertTrue(m.mChkBeep.isChecked());
		assertFalse(m.mChkGps.isChecked());
		// Beep starts on and is turned off; GPS, lap and debug are turned on.
		m.mChkBeep.performClick();
		m.mChkGps.performClick();
		m.mChkLap.performClick();
		m.mChkDebug.performClick();

		m.findViewById(R.id.btn_Basic).performClick();
		Intent bi = shadowOf(m).peekNextStartedActivityForResult().intent;
		SettingMenuBasic sb = Robolectric.buildActivity(SettingMenuBasic.class, bi).setup().get();
		sb.mTBtn3.performClick();
		sb.findViewById(R.id.btn_Ok).performClick();
		answer(sb, m);
		m.findViewById(R.id.btn_MenuOk).performClick();
		// The code is the OK bit 8 plus GPS 1, lap 0x100 and debug 0x1000, that is 0x1109; beep's
		// bit 2 is absent.
		assertEquals(8 | 1 | 0x100 | 0x1000, shadowOf(m).getResultCode());
		answer(m, a);

		// MainActivity splits the code: beep and GPS go to booleans, lap and debug stay in mMode
		// as 0x1100 with DEBUG set, and the view's mBKMode becomes 1 along with the trace mode.
		assertFalse(a.mSData.mBeep);
		assertTrue(a.mSData.mGpsUseMode);
		assertEquals(0x1100, a.mSData.mMode);
		assertTrue(a.DEBUG);
		assertFalse(a.SENSOR);
		assertEquals(1, a.mSData.mTraceMode);
		assertEquals(1, a.mSView.mBKMode);
		assertTrue(a.mGPSActivated);
		// All of it is also written to the preferences.
		assertEquals(0x1100, prefs().getInt("mMode", 0));
		assertEquals(1, prefs().getInt("mTraceMode", 0));
		assertFalse(prefs().getBoolean("mBeep", true));
	}

	@Test
	public void leavingMenuWithoutOkKeepsFlags() {
		GFSettingData d = store(false);
		d.mMode = 0x2000;
		d.SetPData(prefs());
		MainActivity a = start().get();
		click(DialogInterface.BUTTON_POSITIVE);	// msgID2
		SettingMenu m = openMenu(a);
		// The menu opens with the stored sensor-debug bit checked.
		assertTrue(m.mChkSensor.isChecked());
		m.mChkBeep.performClick();
		m.mChkSensor.performClick();
		m.onBackPressed();
		// Back leaves with the result set when the menu opened, 2 | 0x2000, so the clicks that
		// cleared beep and sensor are lost and MainActivity keeps both.
		assertEquals(2 | 0x2000, shadowOf(m).getResultCode());
		answer(m, a);
		assertTrue(a.mSData.mBeep);
		assertEquals(0x2000, a.mSData.mMode);
		assertTrue(a.SENSOR);
	}

	static SettingMenuBasic basic(GFSettingData d) {
		// Builds the basic screen alone, with the extra that SettingMenu puts.
		return Robolectric.buildActivity(SettingMenuBasic.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingMenuBasic.class).putExtra("putSettingData", d)).setup().get();
	}

	static void enter(TextView t, String s) {
		// Setting the text alone does not apply it; the editor action DONE does.
		t.setText(s);
		t.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void basicBarsAndFieldsClamp() {
		SettingMenuBasic s = basic(new GFSettingData());
		// A box shows its bar's minimum plus progress: box 1 is 1 plus 0..8, so 20 clamps to 9 at
		// progress 8, and progress 3 reads 4.
		enter(s.mTxt1, "20");
		assertEquals("9", s.mTxt1.getText().toString());
		assertEquals(8, s.mBar1.getProgress());
		s.mBar1.setProgress(3);
		assertEquals("4", s.mTxt1.getText().toString());
		// Box 4 is raised to its floor of 1, at progress 0.
		enter(s.mTxt4, "0");
		assertEquals("1", s.mTxt4.getText().toString());
		assertEquals(0, s.mBar4.getProgress());

		s.mBar2.setProgress(8);				// minimum 0.9 G below the range 1.0 G
		s.mBar3.setProgress(0);				// range 0.6 G is raised above the minimum
		// The range bar starts at 6, so 1.0 G is 6 plus progress 4.
		assertEquals("10", s.mTxt3.getText().toString());
		assertEquals(4, s.mBar3.getProgress());
		s.mBar2.setProgress(0);
		// With the range at 0.7 G the minimum stops at 0.6 G, whether it is set by the bar or
		// typed.
		enter(s.mTxt3, "7");
		s.mBar2.setProgress(8);				// minimum is held below the range
		assertEquals("6", s.mTxt2.getText().toString());
		enter(s.mTxt2, "30");
		assertEquals("6", s.mTxt2.getText().toString());

		enter(s.mTxt1, "");					// an emptied or bad box goes back to its value
		assertEquals("4", s.mTxt1.getText().toString());
		enter(s.mTxt4, "x");
		assertEquals("1", s.mTxt4.getText().toString());
		enter(s.mTxt2, "");
		assertEquals("6", s.mTxt2.getText().toString());
		enter(s.mTxt3, "");
		assertEquals("7", s.mTxt3.getText().toString());
	}

	@Test
	public void basicTogglesOkAndBadNumber() {
		GFSettingData d = new GFSettingData();
		SettingMenuBasic s = basic(d);
		// Without mGyroAble the gyro toggle will not stay on.
		s.mTBtn2.performClick();			// no gyro: msgID44, and it turns itself off
		assertEquals(s.getString(R.string.msgID44), message());
		assertFalse(s.mTBtn2.isChecked());
		s.mTBtn4.performClick();
		s.mTBtn3.performClick();
		// A bad number blocks OK, and its box goes back to the value held, the default 3.
		s.mTxt2.setText("x");
		s.findViewById(R.id.btn_Ok).performClick();
		assertFalse(s.isFinishing());
		assertEquals("3", s.mTxt2.getText().toString());
		s.mTBtn4.performClick();
		s.mTBtn3.performClick();
		// OK clamps unconfirmed text too: 20 becomes 9 (1 + 8) for mSensitive and 30 becomes 15 (6
		// + 9) for mGRange.
		s.mTxt1.setText("20");				// typed past the bars, not confirmed
		s.mTxt3.setText("30");
		s.findViewById(R.id.btn_Ok).performClick();
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		GFSettingData r = (GFSettingData) shadowOf(s).getResultIntent().getSerializableExtra("rtnBSettingData");
		assertEquals(9, r.mSensitive);
		assertEquals(15, r.mGRange);
		assertEquals(3, r.mIncMode);
		assertTrue(r.mAlmUpAccel);
		assertEquals(1, r.mTraceMode);
		assertTrue(r.mAngleShow);

		// With a gyro, angle mode 1 shows the gyro toggle on, and OK keeps mode 1.
		d.mGyroAble = true;
		d.mIncMode = 1;
		s = basic(d);
		assertTrue(s.mTBtn2.isChecked());
		s.findViewById(R.id.btn_Ok).performClick();
		assertEquals(1, ((GFSettingData) shadowOf(s).getResultIntent().getSerializableExtra("rtnBSettingData")).mIncMode);

		s = basic(d);
		// Hiding the angle disables the gyro toggle, and OK returns angle mode 0.
		s.mTBtn.performClick();				// angle hidden
		assertFalse(s.mTBtn2.isEnabled());
		s.findViewById(R.id.btn_Ok).performClick();
		r = (GFSettingData) shadowOf(s).getResultIntent().getSerializableExtra("rtnBSettingData");
		assertEquals(0, r.mIncMode);
		assertFalse(r.mAngleShow);
	}
}
