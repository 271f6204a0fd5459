/*
 * Checks that CADRenderer draws the images it is given into its output bitmap. The normal and
 * common layouts each need a different set of non-null images. A normal render without the fourth
 * image throws. The one-bitmap banner render fills the whole output.
 */
package com.galsavan.android.ad;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CADRendererTest {

	/**
	 * A one-colour bitmap, so that its pixels can be looked for in the rendered output.
	 */
	static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/**
	 * Scans row by row and stops at the first exact ARGB match. Scaling or blending that changes
	 * the colour makes the result false.
	 */
	static boolean has(Bitmap b, int color) {
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == color)
					return true;
		return false;
	}

	@Test
	public void normalAndCommonAdsLeavePixelsAndMissingElementThrows() {
		CADRenderer normal = new CADRenderer(RuntimeEnvironment.getApplication());
		// The normal layout leaves the second and fifth images null. White, the second entry of
		// the colour pair, must also reach the output.
		normal.Render(solid(100, 20, Color.RED), null, solid(20, 20, Color.BLUE), solid(40, 20, Color.GREEN), null,
				"Title", "Description", new int[] { Color.BLACK, Color.WHITE }, 120);
		Bitmap out = normal.getBitmap();
		assertTrue(has(out, Color.RED));
		assertTrue(has(out, Color.GREEN));
		assertTrue(has(out, Color.BLUE));
		assertTrue(has(out, Color.WHITE));

		CADRenderer common = new CADRenderer(RuntimeEnvironment.getApplication());
		// The common layout passes the second and fifth images and leaves the fourth null. Green
		// was not passed, so it must be absent.
		common.Render(solid(100, 20, Color.RED), solid(60, 20, Color.YELLOW), solid(20, 20, Color.BLUE), null, solid(30, 20, Color.MAGENTA),
				"Title", "Description", new int[] { Color.BLACK, Color.GRAY }, 100);
		assertTrue(has(common.getBitmap(), Color.YELLOW));
		assertTrue(has(common.getBitmap(), Color.MAGENTA));
		assertFalse(has(common.getBitmap(), Color.GREEN));

		try {
			// This reuses a renderer that has already drawn once. A missing fourth image is still
			// refused, with this exact message.
			normal.Render(solid(10, 10, Color.RED), null, solid(10, 10, Color.BLUE), null, null, "t", "d", new int[] { 0, 0 }, 120);
			fail("a normal ad without its left logo must be refused");
		} catch (RuntimeException expected) {
			assertEquals("One of ad elements is missing!", expected.getMessage());
		}
	}

	@Test
	public void bannerCoversTheAdArea() {
		CADRenderer renderer = new CADRenderer(RuntimeEnvironment.getApplication());
		// A 10×10 cyan bitmap must reach both the top-left and bottom-right corners, so the banner
		// is stretched over the whole area.
		renderer.Render(solid(10, 10, Color.CYAN));
		Bitmap out = renderer.getBitmap();
		assertEquals(Color.CYAN, out.getPixel(0, 0));
		assertEquals(Color.CYAN, out.getPixel(out.getWidth() - 1, out.getHeight() - 1));
	}
}
