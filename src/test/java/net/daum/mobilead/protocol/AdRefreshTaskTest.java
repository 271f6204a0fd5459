/*
 * Checks that AdRefreshTask keeps requesting ads while live, stops on pause, restarts on resume
 * and cannot resume after destroy. Ads reach a thread-safe list through the listener. Each ad
 * exposes the request that produced it, so the query flags can be checked.
 */
package net.daum.mobilead.protocol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.daum.mobilead.MobileAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRefreshTaskTest {
	final List<MobileAd> ads = new CopyOnWriteArrayList<MobileAd>();

	/**
	 * Returns once count ads are in or the time runs out, idling the main looper between sleeps.
	 * It never fails itself and leaves the assertion to the caller.
	 */
	void waitFor(int count, long millis) throws InterruptedException {
		long end = System.nanoTime() + millis * 1000000L;
		while (ads.size() < count && System.nanoTime() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void resumePauseDestroyDriveTheRequests() throws Exception {
		MobileAdView view = new MobileAdView(RuntimeEnvironment.getApplication());
		view.setRequestInterval(1);
		AdRefreshTask task = new AdRefreshTask(view, ads::add);
		task.resume();
		assertEquals(RefreshState.LIVE, task.getRefreshState());
		waitFor(2, 8000);
		assertTrue(ads.size() >= 2);
		assertTrue(ads.get(0).request.contains("ft=y"));
		assertFalse(ads.get(0).request.contains("rt="));
		assertTrue(ads.get(1).request.contains("rt="));

		task.pause();
		// A request already under way at pause may still land, so the paused count is taken only
		// after this grace wait.
		waitFor(ads.size() + 1, 1500);
		int paused = ads.size();
		waitFor(paused + 1, 2500);
		assertEquals(paused, ads.size());

		task.resume();
		waitFor(paused + 1, 5000);
		assertTrue(ads.size() > paused);

		task.destroy();
		assertEquals(RefreshState.DEAD, task.getRefreshState());
		try {
			task.resume();
			fail("a destroyed task must not resume");
		} catch (IllegalStateException expected) {
		}
	}
}
