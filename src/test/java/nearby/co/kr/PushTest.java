/*
 * Sends push broadcasts to the app the way the messaging service would. A registration id must be
 * kept in StaticVal and the local database and sent to the server under the current seq. A message
 * becomes notification 1, and tapping it opens Wowplan. Wowplan loads the message url inside the
 * app, runs its target script once the page is done, or sends a foreign address to an outside
 * viewer.
 */
package nearby.co.kr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.view.View;

import java.util.concurrent.TimeUnit;

import nearby.co.kr.common.StaticVal;
import nearby.co.kr.httpClient.RegistService;
import nearby.co.kr.httpClient.SessionSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

	/**
	 * Sends a RECEIVE broadcast in the app's category and runs the receiver. Exactly one
	 * notification, id 1, must exist afterwards, even after a second push, so each push replaces
	 * it.
	 */
	static Notification push(String msg) {
		context().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("nearby.co.kr").putExtra("msg", msg));
		idle(10);
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		return shadowOf(nm).getNotification(1);
	}

	/**
	 * The intent the notification's PendingIntent would start when tapped.
	 */
	static Intent tapped(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void registrationIsSavedSentAndReadBack() throws Exception {
		StaticVal.SEQ = "77";
		// A registration error comes first; only the id that follows may be saved.
		context().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("nearby.co.kr").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		idle(10);
		context().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("nearby.co.kr").putExtra("registration_id", "reg-77"));
		idle(10);
		assertEquals("reg-77", StaticVal.REGIST_ID);
		// SeqGetDB reads the saved id back from the local database.
		assertEquals("reg-77", new SeqGetDB().getSeq(context()));
		// The id goes to the server off the main thread, so this polls up to 100 × 50 ms, about 5
		// s.
		for (int i = 0; i < 100 && !"reg-77".equals(kept("pushIds").get("77")); i++)
			Thread.sleep(50);
		assertEquals("reg-77", kept("pushIds").get("77"));
	}

	@Test
	public void pushIdAndSessionCallsGiveUpWhileTheServerIsDown() throws Exception {
		serverDown(() -> {
			// The server comes back after 10 s, so an 8 s limit shows that both tasks give up on
			// their own and answer "fail".
			assertEquals("fail", new RegistService().execute("reg-5").get(8, TimeUnit.SECONDS));
			assertEquals("fail", new SessionSet().execute("").get(8, TimeUnit.SECONDS));
		});
	}

	@Test
	public void messageNotifiesAndOpensTheWebScreenThatRunsItsScript() {
		Notification n = push("{\"url\":\"/layout/m/board.php?no=5\",\"alert\":\"새 글이 있습니다\",\"javascript\":\"showBoard(5)\",\"target\":\"goTab(2)\"}");
		assertEquals(R.layout.custom_notification_layout, n.contentView.getLayoutId());
		View shown = n.contentView.apply(context(), new FrameLayout(context()));
		// The title text carries a space on each side.
		assertEquals(" 여행지도 ", ((TextView) shown.findViewById(R.id.text)).getText().toString());
		assertEquals("새 글이 있습니다", ((TextView) shown.findViewById(R.id.contents)).getText().toString());

		Intent open = tapped(n);
		assertEquals(Wowplan.class.getName(), open.getComponent().getClassName());
		assertEquals("http://www.travelguide.example/layout/m/board.php?no=5", open.getStringExtra("boardUrl"));
		Wowplan page = Robolectric.buildActivity(Wowplan.class, open).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// Wowplan adds isKakao=no to the url.
		assertEquals("http://www.travelguide.example/layout/m/board.php?no=5&isKakao=no", shadowOf(web).getLastLoadedUrl());
		// At 100 % progress the page runs the message's "target" value, not its "javascript" one.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals("javascript:goTab(2)", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void messageWithoutScriptStillNotifiesAndForeignPageOpensOutside() {
		push("{\"url\":\"/layout/m/board.php?no=4\",\"alert\":\"먼저 온 알림\"}");
		Intent open = tapped(push("{\"url\":\"@other.example/x?a=1\",\"alert\":\"알림\"}"));
		// Missing javascript and target keys are passed on as empty strings.
		assertEquals("", open.getStringExtra("javascript"));
		assertEquals("", open.getStringExtra("target"));
		Wowplan page = Robolectric.buildActivity(Wowplan.class, open).setup().get();
		// The site prefix is joined to the url value as plain text, so "@other.example/…" yields
		// an address on another host. Wowplan loads nothing in its WebView and hands that address
		// to an outside ACTION_VIEW activity.
		assertNull(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		Intent outside = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://www.travelguide.example@other.example/x?a=1&isKakao=no", outside.getDataString());
	}
}
