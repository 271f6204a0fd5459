/*
 * Drives the app's web screens under Robolectric. Each Wowplan page is built from intent extras
 * and judged by three results: the URL its WebView last loaded, the activity it starts next, and
 * the dialogs it shows. The helpers read all of these through Robolectric shadows of the WebView
 * and the activity. The JavaScript bridge named "wowplan" is invoked by reflection, and the
 * WebViewClient and WebChromeClient are called directly. Nav-bar clicks are checked on MainMap,
 * Wowplan, FriendMap and ImageUpload. Several tests set StaticVal fields, which are static state
 * shared with the app across tests.
 */
package nearby.co.kr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import nearby.co.kr.common.StaticVal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest extends AppTest {
	/**
	 * The site root. Page addresses are built on it, and the link tests use it to split links that
	 * stay in the WebView from those handed to other activities.
	 */
	static final String SITE = "http://www.travelguide.example";

	/**
	 * putExtras copies every extra of the given intent, so callers pass a bare Intent used only as
	 * a bag of extras.
	 */
	static Wowplan page(Intent extras) {
		Wowplan page = Robolectric.buildActivity(Wowplan.class, new Intent(context(), Wowplan.class).putExtras(extras)).setup().get();
		idle(10);
		return page;
	}

	static WebView web(Activity page) {
		return (WebView) page.findViewById(R.id.webview);
	}

	/**
	 * Null when the WebView has loaded nothing, as for a push address off the site.
	 */
	static String loaded(Activity page) {
		return shadowOf(web(page)).getLastLoadedUrl();
	}

	/**
	 * Each call removes one queued started intent, so successive calls read the starts in order;
	 * null means none is left.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Calls the "wowplan" bridge the way the page's JavaScript would. */
	static void bridge(Wowplan page, String method, Object... args) throws Exception {
		// Looks the bridge up by the name it was registered under, then invokes every declared
		// method with that name. The args must suit a method's parameters, or invoke throws
		// IllegalArgumentException.
		Object bridge = shadowOf(web(page)).getJavascriptInterface("wowplan");
		for (Method m : bridge.getClass().getDeclaredMethods())
			if (m.getName().equals(method)) {
				// Needed when the bridge object's class or method is not public; without it invoke
				// throws IllegalAccessException.
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		idle(10);
	}

	@Test
	public void pageIndexesAndPushAddressesLoad() {
		// INDEX 5 with SEQ 7 gives the full stamp-list address, with the fixed app query
		// parameters and seq last.
		assertEquals(SITE + "/layout/nearby/stampping/stampping_list.php?selectedOption=0&app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&location=stampping_list&seq=7",
				loaded(page(new Intent().putExtra("INDEX", 5).putExtra("SEQ", "7"))));
		// For INDEX 12, 13 and 8 only a path or the mu_idx part is asserted; INDEX 8 also needs a
		// seq parameter after mu_idx.
		assertTrue(loaded(page(new Intent().putExtra("INDEX", 12).putExtra("TITLE", "3,x,9").putExtra("MU_IDX", "9"))).contains("/layout/mall/detail.php?"));
		assertTrue(loaded(page(new Intent().putExtra("INDEX", 13).putExtra("MU_IDX", "9"))).contains("gone=1&mu_idx=9"));
		assertTrue(loaded(page(new Intent().putExtra("INDEX", 8).putExtra("MU_IDX", "9"))).matches(".*/layout/m/detail_view\\.php\\?.*&mu_idx=9&seq=.*"));

		// A boardUrl on the site loads in the WebView with &isKakao=no appended to its existing
		// query.
		Wowplan push = page(new Intent().putExtra("boardUrl", SITE + "/layout/m/board.php?no=1"));
		assertEquals(SITE + "/layout/m/board.php?no=1&isKakao=no", loaded(push));
		// A boardUrl off the site loads nothing in the WebView. It is handed to an ACTION_VIEW
		// activity instead, still with isKakao=no appended.
		Wowplan outside = page(new Intent().putExtra("boardUrl", "http://other.example/x?a=1"));
		assertNull(loaded(outside));
		Intent view = next(outside);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://other.example/x?a=1&isKakao=no", view.getDataString());
	}

	@Test
	public void linksAreRoutedByKind() {
		Wowplan page = page(new Intent().putExtra("INDEX", 9));
		// A true result from shouldOverrideUrlLoading means the app handled the link by starting
		// an activity; false leaves loading to the WebView.
		WebViewClient client = shadowOf(web(page)).getWebViewClient();
		// tel: goes to the dialer, and market: and kakaolink: links are passed on with their own
		// URI as data.
		assertTrue(client.shouldOverrideUrlLoading(web(page), "tel:0212345678"));
		assertEquals(Intent.ACTION_DIAL, next(page).getAction());
		assertTrue(client.shouldOverrideUrlLoading(web(page), "market://details?id=x"));
		assertEquals("market://details?id=x", next(page).getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web(page), "kakaolink://send?msg=x"));
		assertEquals("kakaolink://send?msg=x", next(page).getDataString());
		// Only a URL under SITE returns false and loads in place, with nothing started.
		assertFalse(client.shouldOverrideUrlLoading(web(page), SITE + "/layout/m/index.php"));
		assertEquals(SITE + "/layout/m/index.php", loaded(page));
		assertNull(next(page));
		// These two look-alike hosts go outside by ACTION_VIEW. One puts SITE as user info before
		// @ and the other uses SITE as the prefix of a longer host, so the site check must compare
		// the whole host.
		assertTrue(client.shouldOverrideUrlLoading(web(page), "http://www.travelguide.example@evil.example/"));
		assertEquals("http://www.travelguide.example@evil.example/", next(page).getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web(page), "http://www.travelguide.example.evil.example/"));
		assertEquals(Intent.ACTION_VIEW, next(page).getAction());
		// The wowplanopen: scheme is rewritten to http:, keeping the rest of the address.
		assertTrue(client.shouldOverrideUrlLoading(web(page), "wowplanopen://shop.example/item"));
		assertEquals("http://shop.example/item", next(page).getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web(page), "https://other.example/pay"));
		assertEquals("https://other.example/pay", next(page).getDataString());
		// The last load is still the on-site page, so none of the outside links reached the
		// WebView.
		assertEquals(SITE + "/layout/m/index.php", loaded(page));

		// onPageStarted shows a MyProgressDialog under dialog id 1, and onPageFinished removes it,
		// after which getDialogById returns null.
		client.onPageStarted(web(page), SITE, null);
		assertTrue(shadowOf(page).getDialogById(1) instanceof MyProgressDialog);
		assertTrue(shadowOf(page).getDialogById(1).isShowing());
		client.onPageFinished(web(page), SITE);
		assertNull(shadowOf(page).getDialogById(1));

		// Back steps through WebView history while it can go back, and finishes the activity only
		// once it cannot.
		shadowOf(web(page)).setCanGoBack(true);
		page.onBackPressed();
		assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(web(page)).setCanGoBack(false);
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void siteAloneGetsLocationAndTheLoginScript() {
		Wowplan page = page(new Intent().putExtra("INDEX", 9));
		WebChromeClient chrome = shadowOf(web(page)).getWebChromeClient();
		final List<Boolean> allowed = new ArrayList<Boolean>();
		// The callback records each allow flag, so the list keeps the order of the prompts.
		GeolocationPermissions.Callback callback = (origin, allow, retain) -> allowed.add(allow);
		// A prompt from another origin is denied and one from SITE allowed, giving false then
		// true.
		chrome.onGeolocationPermissionsShowPrompt("http://other.example/", callback);
		chrome.onGeolocationPermissionsShowPrompt(SITE + "/", callback);
		assertEquals(Arrays.asList(false, true), allowed);

		// With a user id set, reaching 100 percent progress on a SITE page makes the chrome client
		// load a javascript: URL carrying that id as login_id.
		StaticVal.USER_ID = "kim";
		web(page).loadUrl(SITE + "/index.php");
		chrome.onProgressChanged(web(page), 100);
		// loaded(page) is also the assertion message, so a failure prints the URL actually loaded.
		assertTrue(loaded(page), loaded(page).startsWith("javascript:") && loaded(page).contains("'login_id': 'kim'"));
	}

	@Test
	public void bridgeOpensScreensAndDialogs() throws Exception {
		Wowplan page = page(new Intent().putExtra("INDEX", 3).putExtra("SEQ", "5").putExtra("LAT", 37.5E6).putExtra("LNG", 127.0E6));
		// coordinate takes a name, a latitude and a longitude as strings. SubMap receives the two
		// numbers unchanged in the RESULT HashMap under LAT and LNG, plus the page's SEQ.
		bridge(page, "coordinate", "해운대", "35.1587", "129.1604");
		Intent sub = next(page);
		assertEquals(SubMap.class.getName(), sub.getComponent().getClassName());
		HashMap<?, ?> result = (HashMap<?, ?>) sub.getSerializableExtra("RESULT");
		assertEquals("35.1587", result.get("LAT"));
		assertEquals("129.1604", result.get("LNG"));
		assertEquals("5", sub.getStringExtra("SEQ"));

		bridge(page, "go_nearby_main");
		assertEquals(MainMap.class.getName(), next(page).getComponent().getClassName());
		// photo_file_upload takes three strings; ImageUpload receives the second as insert_address
		// and the third as param1.
		bridge(page, "photo_file_upload", "/layout/m/photo_done.php?a=1", "/layout/m/photo_insert.php?b=2", "77");
		Intent upload = next(page);
		assertEquals(ImageUpload.class.getName(), upload.getComponent().getClassName());
		assertEquals("/layout/m/photo_insert.php?b=2", upload.getStringExtra("insert_address"));
		assertEquals("77", upload.getStringExtra("param1"));
		// googleMapWay puts its two arguments into a Google Maps directions URL as saddr and
		// daddr, with hl=ko.
		bridge(page, "googleMapWay", "A", "B");
		assertEquals("http://maps.google.com/maps?f=d&saddr=A&daddr=B&hl=ko", next(page).getDataString());

		// loading_start and loading_stop show and remove the same dialog id 1 that page loads use.
		bridge(page, "loading_start");
		assertTrue(shadowOf(page).getDialogById(1).isShowing());
		bridge(page, "loading_stop");
		assertNull(shadowOf(page).getDialogById(1));

		// app_exit asks first. The cache file is created while the dialog is open and before the
		// positive click, so its deletion shows that confirming clears the cache directory and
		// finishes the page.
		bridge(page, "app_exit");
		File cached = new File(page.getCacheDir(), "page.tmp");
		assertTrue(cached.createNewFile());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertFalse(cached.exists());
		assertTrue(page.isFinishing());

		Wowplan other = page(new Intent().putExtra("INDEX", 3));
		bridge(other, "goback");
		assertTrue(other.isFinishing());
	}

	/**
	 * Reads the login table, asserting it holds exactly one row, and returns that row's first
	 * three columns as strings. The cursor and database are closed before returning.
	 */
	static String[] loginRow() {
		DBAdapter db = new DBAdapter(context());
		Cursor rs = db.excuteQuery(" select * from login ");
		assertEquals(1, rs.getCount());
		rs.moveToNext();
		String[] row = { rs.getString(0), rs.getString(1), rs.getString(2) };
		rs.close();
		db.close();
		return row;
	}

	@Test
	public void setLoginSavesTheLoginAndRegistersForPush() throws Exception {
		Wowplan page = page(new Intent().putExtra("INDEX", 7));
		// The quote in the password checks that values are stored exactly as given.
		bridge(page, "setLogin", "kim", "p'w", "41");
		assertArrayEquals(new String[] { "kim", "p'w", "41" }, loginRow());
		assertTrue(StaticVal.IS_LOGIN);
		assertEquals("41", StaticVal.SEQ);
		// With no registration stored yet, the first login starts the C2DM REGISTER service.
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(page).getNextStartedService().getAction());

		// Once the uid table holds a registration, a second login starts no service. The stored id
		// is expected under the new seq in kept("pushIds").
		DBAdapter db = new DBAdapter(context());
		db.excuteSQL("insert into uid ( registration ) values ('push-41')");
		db.close();
		bridge(page, "setLogin", "lee", "pw2", "42");
		assertArrayEquals(new String[] { "lee", "pw2", "42" }, loginRow());
		assertNull(shadowOf(page).getNextStartedService());
		// The entry may appear later, so this polls every 50 ms, up to 100 times (about 5
		// seconds), before the final assertion.
		for (int i = 0; i < 100 && !"push-41".equals(kept("pushIds").get("42")); i++)
			Thread.sleep(50);
		assertEquals("push-41", kept("pushIds").get("42"));
	}

	@Test
	public void navBarsOpenTheirPages() {
		// Logged out, nav1 shows a dialog titled with the login word and starts nothing; nav3 and
		// nav5 start intents with INDEX 9 and 11.
		lastKnownLocation(LAT, LNG);
		MainMap main = Robolectric.buildActivity(MainMap.class).setup().get();
		main.findViewById(R.id.nav1Img).performClick();
		assertEquals("로그인", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(next(main));
		main.findViewById(R.id.nav3Img).performClick();
		assertEquals(9, next(main).getIntExtra("INDEX", 0));
		main.findViewById(R.id.nav5Img).performClick();
		assertEquals(11, next(main).getIntExtra("INDEX", 0));

		// Logged in with seq 8, a new MainMap maps nav1 to INDEX 5 and nav4 to INDEX 10. nav2
		// opens FriendMap carrying that SEQ.
		login("8");
		main = Robolectric.buildActivity(MainMap.class).setup().get();
		main.findViewById(R.id.nav1Img).performClick();
		assertEquals(5, next(main).getIntExtra("INDEX", 0));
		main.findViewById(R.id.nav2Img).performClick();
		Intent friends = next(main);
		assertEquals(FriendMap.class.getName(), friends.getComponent().getClassName());
		assertEquals("8", friends.getStringExtra("SEQ"));
		main.findViewById(R.id.nav4Img).performClick();
		assertEquals(10, next(main).getIntExtra("INDEX", 0));

		// On a Wowplan page, nav1, nav3, nav4 and nav5 load their pages in place rather than
		// starting activities. Each URL ends with the page's seq.
		Wowplan page = page(new Intent().putExtra("INDEX", 9).putExtra("SEQ", "8").putExtra("LAT", 1.0).putExtra("LNG", 2.0));
		int[] navs = { R.id.nav1Img, R.id.nav3Img, R.id.nav4Img, R.id.nav5Img };
		String[] pages = { "stampping_list.php", "community/index.php", "mytravel/mytravel.php", "sm/sm_detail.php" };
		for (int i = 0; i < navs.length; i++) {
			page.findViewById(navs[i]).performClick();
			assertTrue(loaded(page), loaded(page).contains(pages[i]) && loaded(page).endsWith("seq=8"));
		}
		page.findViewById(R.id.nav2Img).performClick();
		assertEquals(FriendMap.class.getName(), next(page).getComponent().getClassName());
		// A page built with INDEX 6 and no LAT or LNG starts nothing from nav2. Instead it shows a
		// toast saying the current location is temporarily unavailable.
		Wowplan nowhere = page(new Intent().putExtra("INDEX", 6).putExtra("SEQ", "8"));
		nowhere.findViewById(R.id.nav2Img).performClick();
		assertNull(next(nowhere));
		assertEquals("현재위치를 일시적으로 사용할 수 없습니다.", ShadowToast.getTextOfLatestToast());

		// FriendMap takes LAT and LNG scaled by a million; its nav1, nav3, nav4 and nav5 give
		// INDEX 5, 9, 10 and 11 in that order.
		FriendMap map = Robolectric.buildActivity(FriendMap.class, new Intent().putExtra("LAT", LAT * 1E6).putExtra("LNG", LNG * 1E6).putExtra("SEQ", "8")).setup().get();
		int[] mapNavs = { R.id.nav1Img, R.id.nav3Img, R.id.nav4Img, R.id.nav5Img };
		int[] indexes = { 5, 9, 10, 11 };
		for (int i = 0; i < mapNavs.length; i++) {
			map.findViewById(mapNavs[i]).performClick();
			assertEquals(indexes[i], next(map).getIntExtra("INDEX", 0));
		}

		ImageUpload upload = Robolectric.buildActivity(ImageUpload.class, new Intent().putExtra("return_address", "/r?a=1")
				.putExtra("insert_address", "/i?b=1").putExtra("param1", "1")).setup().get();
		// From ImageUpload, nav4 opens Wowplan with a currentPage extra of 4.
		upload.findViewById(R.id.nav4Img).performClick();
		Intent nav = next(upload);
		assertEquals(Wowplan.class.getName(), nav.getComponent().getClassName());
		assertEquals(4, nav.getIntExtra("currentPage", 0));
	}

	@Test
	public void backOnTheMainMapAsksBeforeExiting() throws Exception {
		MainMap main = Robolectric.buildActivity(MainMap.class).setup().get();
		// Back opens a quit confirmation; the negative button leaves the activity running.
		main.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("정말로 종료하시겠습니까?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertFalse(main.isFinishing());

		// Confirming deletes the cache file and finishes the activity; BL_LOADING_IMG is true
		// afterwards.
		File cached = new File(main.getCacheDir(), "tile.png");
		assertTrue(cached.createNewFile());
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertFalse(cached.exists());
		assertTrue(main.isFinishing());
		assertTrue(StaticVal.BL_LOADING_IMG);
	}
}
