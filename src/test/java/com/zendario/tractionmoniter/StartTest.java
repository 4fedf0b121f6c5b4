/*
 * Robolectric test that starts MainActivity through its full lifecycle and checks that a
 * DialogNotice is showing afterwards and that mIni is false.
 */
package com.zendario.tractionmoniter;

import static org.junit.Assert.*;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartShowsNotice() {
		// setup() runs the create, start and resume steps, so any dialog shown in them exists
		// before the checks.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Only the most recently shown dialog is returned, so the notice must be the last one
		// shown.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogNotice);
		assertTrue(d.isShowing());
		assertFalse(a.mIni);
	}
}
