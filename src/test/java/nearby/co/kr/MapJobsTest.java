/*
 * Drives MainMap, SubMap and FriendMap against the test server's places around Seoul City Hall. It
 * checks which markers appear and their icons under the radius, type and login choices. It also
 * checks how each popup result code is handled, and that a load failing while the server is down
 * does not block a later load. A map load runs off the main thread and posts its markers, so each
 * reload is followed by 700 ms of looper time.
 */
package nearby.co.kr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest extends AppTest {

	/**
	 * Builds through resume, then runs 700 ms of looper time so that the first place load has
	 * drawn its markers.
	 */
	static MainMap startMain() {
		MainMap main = Robolectric.buildActivity(MainMap.class).setup().get();
		idle(700);
		return main;
	}

	/**
	 * Each title reads "type,name,mu_idx", e.g. "5,경복궁,101".
	 */
	static List<String> titles(MapView map) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (OverlayItem item : markers(map))
			titles.add(item.getTitle());
		return titles;
	}

	static String label(MainMap main) {
		return ((TextView) main.findViewById(R.id.txt_meter)).getText().toString();
	}

	/**
	 * Markers are found by snippet, which holds the mu_idx. A missing one throws AssertionError
	 * and fails the test.
	 */
	static OverlayItem marker(MapView map, String muIdx) throws Exception {
		for (OverlayItem item : markers(map))
			if (item.getSnippet().equals(muIdx))
				return item;
		throw new AssertionError("no marker " + muIdx);
	}

	/**
	 * Takes the next for-result launch and checks its request code: 1 for the radius chooser, 2
	 * for the type chooser. It then feeds the answer back and waits for the reload.
	 */
	static void answer(MainMap main, int requestCode, int resultCode, Intent data) {
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		shadowOf(main).receiveResult(asked.intent, resultCode, data);
		idle(700);
	}

	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void mainMapShowsTypedMarkersWithinFiveKm() throws Exception {
		lastKnownLocation(LAT, LNG);
		MainMap main = startMain();
		MapView map = (MapView) main.findViewById(R.id.map);
		// With no choice made, the radius is 5 km; the Busan beach is far outside it, so seven
		// Seoul places show.
		assertEquals("5km", label(main));
		assertEquals(7, markers(map).size());
		assertTrue(titles(map).contains("5,경복궁,101"));
		assertFalse(titles(map).toString().contains("해운대"));
		// The icon follows the type field: 101 is type 5 and gets m_05.
		assertEquals(R.drawable.m_05, markerRes(marker(map, "101")));
		assertEquals(R.drawable.m_01, markerRes(marker(map, "113")));
		// getLatitudeE6 is in millionths of a degree, hence the division; the map centres on the
		// last known location.
		assertEquals(LAT, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);
	}

	@Test
	public void spotWithoutPlacesToasts() throws Exception {
		// No place lies within 5 km of this point, so no marker is drawn and the no-information
		// toast shows.
		lastKnownLocation(36.0, 131.5);
		MainMap main = startMain();
		assertEquals(0, markers((MapView) main.findViewById(R.id.map)).size());
		assertEquals("정보가 존재하지 않습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkFinishesAndNoLocationAsksForGpsSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		// Only create runs. With the mobile network disconnected, the screen toasts and finishes
		// before loading anything.
		MainMap offline = Robolectric.buildActivity(MainMap.class).create().get();
		assertEquals("인터넷에 연결이 되어있지 않습니다.\n인터넷 연결을 확인해 주세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(offline.isFinishing());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// With GPS off, no markers load. The alert's positive button opens the location settings
		// for result and closes the map.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainMap noGps = startMain();
		assertEquals(0, markers((MapView) noGps.findViewById(R.id.map)).size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(noGps).getNextStartedActivityForResult().intent.getAction());
		assertTrue(noGps.isFinishing());
	}

	@Test
	public void radiusAndTypeChoicesReloadTheMap() throws Exception {
		lastKnownLocation(LAT, LNG);
		MainMap main = startMain();
		MapView map = (MapView) main.findViewById(R.id.map);

		main.findViewById(R.id.selectradius).performClick();
		// Row 1 means 1 km, leaving three places.
		answer(main, 1, 1, new Intent().putExtra("INDEX", 1));
		assertEquals("1km", label(main));
		assertEquals(3, markers(map).size());

		main.findViewById(R.id.selectradius).performClick();
		// Answer -1 is ignored, and the radius stays 1 km.
		answer(main, 1, -1, new Intent().putExtra("INDEX", -1));
		assertEquals("1km", label(main));

		main.findViewById(R.id.selectradius).performClick();
		// The radius answer and the type answer combine: with row 3 and type 2, only two places
		// show, all of type 2.
		answer(main, 1, 3, new Intent().putExtra("INDEX", 3));
		main.findViewById(R.id.typebtnimage).performClick();
		answer(main, 2, 2, new Intent().putExtra("INDEX", 2));
		assertEquals(2, markers(map).size());
		for (String title : titles(map))
			assertTrue(title, title.startsWith("2,"));
	}

	@Test
	public void wishAndGoneNeedLoginThenShowRegisteredPlaces() throws Exception {
		lastKnownLocation(LAT, LNG);
		MainMap out = startMain();
		// When logged out, the wish check asks to log in; yes opens Wowplan's login page, INDEX 7.
		out.findViewById(R.id.wishchk).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("로그인 되어 있지 않습니다.\n로그인 하시겠습니까?", alertMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		Intent loginPage = shadowOf(out).getNextStartedActivity();
		assertEquals(Wowplan.class.getName(), loginPage.getComponent().getClassName());
		assertEquals(7, loginPage.getIntExtra("INDEX", 0));

		// With a saved login row for seq 1, the checks show only the registered places. Been-there
		// places get the red flag and wish places the blue flag. The typed markers are hidden, and
		// with both checks on, both lists show together.
		login("1");
		MainMap in = startMain();
		MapView map = (MapView) in.findViewById(R.id.map);
		in.findViewById(R.id.gonechk).performClick();
		idle(700);
		assertEquals(1, markers(map).size());
		assertEquals(R.drawable.img_rflag, markerRes(marker(map, "101")));
		in.findViewById(R.id.gonechk).performClick();
		in.findViewById(R.id.wishchk).performClick();
		idle(700);
		assertEquals(1, markers(map).size());
		assertEquals(R.drawable.img_bflag, markerRes(marker(map, "104")));
		in.findViewById(R.id.gonechk).performClick();
		idle(700);
		assertEquals(2, markers(map).size());
		assertEquals(R.drawable.img_rflag, markerRes(marker(map, "101")));
		assertEquals(R.drawable.img_bflag, markerRes(marker(map, "104")));
	}

	@Test
	public void markerPopupRoutesRegistersAndOpensDetail() throws Exception {
		login("61");
		lastKnownLocation(LAT, LNG);
		MainMap main = startMain();
		MapView map = (MapView) main.findViewById(R.id.map);
		// A tap opens CustomDialog for result, carrying the marker's title.
		tap(map, marker(map, "102"));
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CustomDialog.class.getName(), asked.intent.getComponent().getClassName());
		CustomDialog popup = Robolectric.buildActivity(CustomDialog.class, asked.intent).setup().get();
		assertEquals("덕수궁", ((TextView) popup.findViewById(R.id.dialogtitle)).getText().toString());
		popup.findViewById(R.id.btn_pop_01).performClick();
		assertEquals(1, shadowOf(popup).getResultCode());
		// Code 1 turns on the route line to the tapped marker's point.
		shadowOf(main).receiveResult(asked.intent, 1, shadowOf(popup).getResultIntent());
		assertTrue(main.isVisibleLine);
		assertEquals(marker(map, "102").getPoint().getLatitudeE6(), main.lineTargetGeoPoint.getLatitudeE6());

		// Code 2 registers a want-to-go place, and a second code 2 for the same place is answered
		// as already registered. Code 3 registers a been-there place; each answer comes in an
		// alert.
		shadowOf(main).receiveResult(asked.intent, 2, null);
		idle(700);
		assertEquals("덕수궁을(를) 내가 가보고 싶은 장소로 등록하였습니다.", alertMessage());
		shadowOf(main).receiveResult(asked.intent, 2, null);
		idle(700);
		assertEquals("덕수궁은(는) 이미 등록되어 있는 장소입니다.", alertMessage());
		shadowOf(main).receiveResult(asked.intent, 3, null);
		idle(700);
		assertEquals("덕수궁을(를) 내가 다녀온 장소로 등록하였습니다.", alertMessage());

		// Code 4 opens the detail page, INDEX 12, with the mu_idx and the full title.
		shadowOf(main).receiveResult(asked.intent, 4, null);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(12, detail.getIntExtra("INDEX", 0));
		assertEquals("102", detail.getStringExtra("MU_IDX"));
		assertEquals("5,덕수궁,102", detail.getStringExtra("TITLE"));

		popup = Robolectric.buildActivity(CustomDialog.class, asked.intent).setup().get();
		// The wish button opens the wisher list, INDEX 14, and closes the popup.
		popup.findViewById(R.id.dialog_wish).performClick();
		Intent people = shadowOf(popup).getNextStartedActivity();
		assertEquals(14, people.getIntExtra("INDEX", 0));
		assertEquals("102", people.getStringExtra("MU_IDX"));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void mapButtonsMoveZoomAndOpenPages() throws Exception {
		lastKnownLocation(LAT, LNG);
		MainMap main = startMain();
		MapView map = (MapView) main.findViewById(R.id.map);
		int zoom = map.getZoomLevel();
		main.findViewById(R.id.zoomin).performClick();
		// Zoom in once and out twice leaves the level one below the start.
		assertEquals(zoom + 1, map.getZoomLevel());
		main.findViewById(R.id.zoomout).performClick();
		main.findViewById(R.id.zoomout).performClick();
		assertEquals(zoom - 1, map.getZoomLevel());

		// After the location moves, the position button recentres the map there and reloads; the
		// same seven places are still in range.
		lastKnownLocation(37.58, 126.98);
		main.findViewById(R.id.getmyposition).performClick();
		idle(700);
		assertEquals(37.58, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);
		assertEquals(7, markers(map).size());

		int[] buttons = { R.id.friendsimage, R.id.searchimage, R.id.tolist };
		// The friends, search and list buttons open Wowplan pages 6, 3 and 4 in that order.
		int[] pages = { 6, 3, 4 };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent page = shadowOf(main).getNextStartedActivity();
			assertEquals(Wowplan.class.getName(), page.getComponent().getClassName());
			assertEquals(pages[i], page.getIntExtra("INDEX", 0));
		}
	}

	/**
	 * SubMap takes the searched place as a map of strings, with LAT and LNG in degrees.
	 */
	static Intent searched() {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("NAME", "해운대");
		result.put("LAT", "35.1587");
		result.put("LNG", "129.1604");
		return new Intent(context(), SubMap.class).putExtra("RESULT", result).putExtra("SEQ", "");
	}

	/**
	 * FriendMap takes LAT and LNG as doubles in millionths of a degree: 35.158698E6 is 35.158698°.
	 */
	static Intent neighbours() {
		return new Intent(context(), FriendMap.class).putExtra("LAT", 35.158698E6).putExtra("LNG", 129.160384E6).putExtra("SEQ", "1");
	}

	@Test
	public void mapsGiveUpWhileTheServerIsDown() throws Exception {
		lastKnownLocation(LAT, LNG);
		login("1");
		// Each map must end up empty, not hang, while the server is down. The last load shows that
		// a failed attempt leaves nothing that blocks the next one.
		serverDown(() -> assertEquals(0, markers((MapView) startMain().findViewById(R.id.map)).size()));
		serverDown(() -> {
			SubMap sub = Robolectric.buildActivity(SubMap.class, searched()).setup().get();
			idle(700);
			assertEquals(0, markers((MapView) sub.findViewById(R.id.map)).size());
		});
		serverDown(() -> {
			FriendMap friends = Robolectric.buildActivity(FriendMap.class, neighbours()).setup().get();
			idle(700);
			assertEquals(0, markers((MapView) friends.findViewById(R.id.map)).size());
		});
		MainMap main = startMain();
		assertEquals(7, markers((MapView) main.findViewById(R.id.map)).size());
	}

	@Test
	public void subMapLoadsPlacesAroundTheSearchedPoint() throws Exception {
		SubMap sub = Robolectric.buildActivity(SubMap.class, searched()).setup().get();
		idle(700);
		MapView map = (MapView) sub.findViewById(R.id.map);
		assertEquals(35.1587, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);
		// Around the searched point only the beach, mu_idx 109, is in range.
		assertEquals("[2,해운대 해수욕장,109]", titles(map).toString());
	}

	@Test
	public void friendMapShowsNeighboursPlacesOrTheFriendDialog() throws Exception {
		login("1");
		FriendMap friends = Robolectric.buildActivity(FriendMap.class, neighbours()).setup().get();
		idle(700);
		MapView map = (MapView) friends.findViewById(R.id.map);
		List<OverlayItem> items = markers(map);
		// A neighbour's place is titled with the neighbour's name. It is a plain OverlayItem, not
		// a subclass, and its marker bitmap is 32 pixels wide.
		assertEquals("[2,지영,109]", titles(map).toString());
		assertTrue(items.get(0).getClass() == OverlayItem.class);
		assertEquals(32, ((android.graphics.drawable.BitmapDrawable) markerDrawable(items.get(0))).getBitmap().getWidth());

		tap(map, items.get(0));
		IntentForResult popup = shadowOf(friends).getNextStartedActivityForResult();
		assertEquals("2,지영,109", popup.intent.getStringExtra("TITLE"));
		// Code 2 is answered with a toast here rather than an alert; code 4 opens the detail page
		// as on MainMap.
		shadowOf(friends).receiveResult(popup.intent, 2, null);
		idle(700);
		assertEquals("등록되었습니다.", ShadowToast.getTextOfLatestToast());
		shadowOf(friends).receiveResult(popup.intent, 4, null);
		Intent checkIn = shadowOf(friends).getNextStartedActivity();
		assertEquals(12, checkIn.getIntExtra("INDEX", 0));
		assertEquals("109", checkIn.getStringExtra("MU_IDX"));

		// With the wish check on and no neighbour's place found, the map empties and Friend_Dialog
		// is opened for result.
		friends.findViewById(R.id.wishchk).performClick();
		idle(700);
		assertEquals(0, markers(map).size());
		IntentForResult none = shadowOf(friends).getNextStartedActivityForResult();
		assertEquals(Friend_Dialog.class.getName(), none.intent.getComponent().getClassName());
		Friend_Dialog dialog = Robolectric.buildActivity(Friend_Dialog.class, none.intent).setup().get();
		dialog.findViewById(R.id.btn_findfriend).performClick();
		assertEquals(6, shadowOf(dialog).getNextStartedActivity().getIntExtra("INDEX", 0));
		assertTrue(dialog.isFinishing());

		// The home button opens MainMap.
		friends.findViewById(R.id.btn_home).performClick();
		assertEquals(MainMap.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
	}
}
