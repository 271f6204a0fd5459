/*
 * Builds MainMap from the launcher intent with the loading-image flag set. It then checks that the
 * map view exists and that startup queued two starts: the Splash activity and a service start with
 * the C2DM REGISTER action.
 */
package nearby.co.kr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nearby.co.kr.common.StaticVal;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
	@Test
	public void launcherStartsMapAndSplash() {
		StaticVal.BL_LOADING_IMG = true;
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("nearby.co.kr", "nearby.co.kr.MainMap");
		MainMap map = Robolectric.buildActivity(MainMap.class, launch).setup().get();
		assertNotNull(map.findViewById(R.id.map));
		assertEquals(Splash.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(map).getNextStartedService().getAction());
	}
}
