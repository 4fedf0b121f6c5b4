package com.zendario.tractionmoniter;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.CanvasSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoniterViewTest {
	MoniterView v;
	Bitmap b;

	@Before
	public void open() {
		v = new MoniterView(RuntimeEnvironment.getApplication());
		v.SetData(new GFSettingData());
		b = Host.CanvasSurface.open(v, 400, 700);	// dial centre (200, 340), radius 192
	}

	int white(int x0, int x1, int y0, int y1) {
		int n = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if (b.getPixel(x, y) == Color.WHITE) n++;
		return n;
	}

	@Test
	public void drawsDialLoadBarAndText() {
		v.Update(0.5f, 0, 0.65f, 0.65f, 0, 0);
		assertEquals(Color.DKGRAY, b.getPixel(5, 5));
		// Load 0.65 G sits half way in 0.3..1.0 G: a bar from the rim half way in, yellow-green.
		assertEquals(Color.rgb(165, 255, 0), b.getPixel(230, 480));
		assertEquals(Color.DKGRAY, b.getPixel(300, 420));
		assertEquals(-1, v.mBeepRate);
		assertTrue(white(0, 200, 0, 120) > 100);	// angle
		assertTrue(white(240, 400, 0, 90) > 100);	// G
	}

	@Test
	public void overLimitColoursAndBeepRate() {
		v.Update(0, 1.57f, 1.1f, 1.1f, 0, 0);	// leaning load 10 % over the range: orange
		assertEquals(Color.rgb(255, 127, 0), b.getPixel(5, 5));
		assertEquals(7, v.mBeepRate);
		v.Update(0, 1.57f, 1.5f, 1.5f, 0, 0);	// past 20 %: red
		assertEquals(Color.RED, b.getPixel(5, 5));
		assertEquals(10, v.mBeepRate);
		v.Update(0, 0, 1.5f, 1.5f, 0, 0);		// straight up: no alarm, a red bar only
		assertEquals(Color.DKGRAY, b.getPixel(5, 5));
		assertEquals(Color.RED, b.getPixel(230, 480));
		assertEquals(5, v.mBeepRate);
	}

	@Test
	public void clearedLapsStartANewBest() {
		v.SetLLapTime(60000);
		v.SetLLapTime(65000);
		assertEquals("1:00.0", v.mBestLapText);
		v.SetLapClear();
		v.SetLLapTime(70000);			// slower than the cleared best, yet the new session's best
		assertEquals("1:10.0", v.mBestLapText);
	}
}
