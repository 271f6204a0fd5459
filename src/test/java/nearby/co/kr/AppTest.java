package nearby.co.kr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nearby.co.kr.common.StaticVal;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up: the travel-site server stand-in, a fresh StaticVal, and map helpers. */
public abstract class AppTest {
	/** Seoul City Hall. */
	static final double LAT = 37.5665, LNG = 126.9780;

	@Before
	public void resetApp() throws Exception {
		// Called through reflection because the server class lives in the system class loader. The
		// port defaults to 18089 unless server.port is set.
		server().getMethod("start", int.class).invoke(null, Integer.getInteger("server.port", 18089));
		// StaticVal holds plain static fields, so state from one test would otherwise reach the
		// next.
		StaticVal.BL_LOADING_IMG = false;
		StaticVal.IS_LOGIN = false;
		StaticVal.BL_GPS = false;
		StaticVal.SEQ = "";
		StaticVal.USER_ID = "";
		StaticVal.USER_PASS = "";
		StaticVal.REGIST_ID = "";
		StaticVal.ZOOM_IDX = 14;
	}

	/** The server runs once per JVM, outside the Robolectric sandboxes (each has its own class loader). */
	static Class<?> server() throws ClassNotFoundException {
		return ClassLoader.getSystemClassLoader().loadClass("travelsite.TravelSiteServer");
	}

	/** What the server keeps: pushIds (seq -> id) or uploads (s_id -> files). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> kept(String what) throws Exception {
		return (Map<String, Object>) server().getField(what).get(null);
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs the step with the server unreachable; it is back after 10 s, so a step that never gives up still ends. */
	static void serverDown(Step step) throws Exception {
		// http.proxyPort must already be set. Restoring a null value would throw.
		final String port = System.getProperty("http.proxyPort");
		// Port 1 makes every proxied connection fail until the value is restored.
		System.setProperty("http.proxyPort", "1");
		Thread back = new Thread(() -> {
			try {
				Thread.sleep(10000);
				System.setProperty("http.proxyPort", port);
			} catch (InterruptedException e) {
			}
		});
		back.start();
		try {
			step.run();
		} finally {
			// Runs even if the step fails, so the port is never left at 1.
			back.interrupt();
			System.setProperty("http.proxyPort", port);
		}
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A saved login row, as setLogin leaves it. */
	static void login(String seq) {
		DBAdapter db = new DBAdapter(context());
		// seq is spliced into the SQL, so it must not contain a quote.
		db.excuteSQL("insert into login ( username, password, seq ) values ('user" + seq + "', 'pw', '" + seq + "')");
		db.close();
	}

	static void lastKnownLocation(double lat, double lng) {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		// The fix gets the current time so it counts as fresh.
		loc.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
	}

	@SuppressWarnings("unchecked")
	static List<OverlayItem> markers(MapView map) throws Exception {
		List<OverlayItem> all = new ArrayList<OverlayItem>();
		for (Object overlay : map.getOverlays()) {
			// Every overlay on the map must declare a private "items" list, or this throws
			// NoSuchFieldException.
			Field items = overlay.getClass().getDeclaredField("items");
			items.setAccessible(true);
			all.addAll((List<OverlayItem>) items.get(overlay));
		}
		return all;
	}

	static Drawable markerDrawable(OverlayItem item) throws Exception {
		Field marker = OverlayItem.class.getDeclaredField("mMarker");
		marker.setAccessible(true);
		return (Drawable) marker.get(item);
	}

	static int markerRes(OverlayItem item) throws Exception {
		return shadowOf(markerDrawable(item)).getCreatedFromResId();
	}

	/** A finger lifted just above the item's point, inside its marker. */
	static void tap(MapView map, OverlayItem item) {
		android.graphics.Point p = map.getProjection().toPixels(item.getPoint(), null);
		long now = SystemClock.uptimeMillis();
		// Only the up event is sent, 3 px above the point, because markers are drawn above their
		// anchor point.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
	}
}
