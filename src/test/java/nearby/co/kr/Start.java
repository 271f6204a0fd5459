package nearby.co.kr;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nearby.co.kr.common.StaticVal;

/**
 * The app's start under Robolectric (its host here), not a test: the travel-site server stand-in,
 * a last known location at Seoul City Hall, MainMap through its launcher intent; prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		StaticVal.BL_LOADING_IMG = true;
		// The fix has to exist before setup() below, which runs MainMap through create, start and
		// resume.
		lastKnownLocation(LAT, LNG);
		// This is the same intent a home-screen launch sends, with ACTION_MAIN and
		// CATEGORY_LAUNCHER.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("nearby.co.kr", "nearby.co.kr.MainMap");
		MainMap main = Robolectric.buildActivity(MainMap.class, launch).setup().get();
		idle(1000);
		System.out.println("screen: " + main.getTitle() + " (MainMap)");
		System.out.println("radius: " + ((TextView) main.findViewById(R.id.txt_meter)).getText());
		for (OverlayItem item : markers((MapView) main.findViewById(R.id.map)))
			System.out.println("marker: " + item.getTitle());
	}
}
