/*
 * Takes ImageUpload from its default picture through a camera result, a rotation, one failed save
 * and one successful save. It checks the file on storage and what the server recorded. It then
 * checks the page Wowplan loads from the return address.
 */
package nearby.co.kr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUploadTest extends AppTest {

	/**
	 * Reads the picture now in imgView; this assumes the view holds a BitmapDrawable.
	 */
	static Bitmap shown(ImageUpload upload) {
		return ((BitmapDrawable) ((ImageView) upload.findViewById(R.id.imgView)).getDrawable()).getBitmap();
	}

	/** Lets the upload thread run a while, then the screen. */
	static void runAWhile() throws InterruptedException {
		// About 50 ms per pass, so the 100-pass loops below wait at most about 5 s.
		Thread.sleep(50);
		idle(10);
	}

	@Test
	public void pickRotateSaveUploadAndReturn() throws Exception {
		// param1 is the upload id: it becomes the server's key for the file and the s_id of the
		// return page.
		Intent extras = new Intent().putExtra("return_address", "/layout/m/photo_done.php?no=3").putExtra("insert_address", "/layout/m/photo_insert.php?no=3")
				.putExtra("param1", "upload-91");
		ImageUpload upload = Robolectric.buildActivity(ImageUpload.class, extras).setup().get();
		idle(10);
		Bitmap picture = shown(upload);
		// Before any pick, a default picture 240 pixels wide is shown.
		assertEquals(240, picture.getWidth());

		// a camera shot, left half red and right half blue
		Bitmap shot = Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(shot).drawRect(1024, 0, 2048, 1024, blue);
		// Result -1 with the bitmap in "data" is how a camera answers. The 2048-wide shot is kept
		// 1024 wide, half its size.
		upload.onActivityResult(0, -1, new Intent().putExtra("data", shot));
		assertEquals(1024, upload.getImg.getWidth());
		Bitmap before = shown(upload);
		assertEquals(Color.RED, before.getPixel(2, before.getHeight() / 2));
		assertEquals(Color.BLUE, before.getPixel(before.getWidth() - 3, before.getHeight() / 2));

		// Red from the left half ends at the top and blue from the right half at the bottom, a
		// quarter turn clockwise.
		upload.findViewById(R.id.btnRotate).performClick();
		Bitmap turned = shown(upload);
		assertEquals(Color.RED, turned.getPixel(turned.getWidth() / 2, 2));
		assertEquals(Color.BLUE, turned.getPixel(turned.getWidth() / 2, turned.getHeight() - 3));

		// While the server is unreachable, a save only shows the failure toast and starts no page.
		serverDown(() -> {
			upload.findViewById(R.id.btnSave).performClick();
			for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++)
				runAWhile();
			assertNull(shadowOf(upload).getNextStartedActivity());
			assertEquals("사진을 올리지 못했습니다.\n다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
		});

		upload.findViewById(R.id.btnSave).performClick();
		// The JPEG is written under external storage with upload.filename and must not be empty.
		File jpeg = new File(Environment.getExternalStorageDirectory(), upload.filename);
		assertTrue(jpeg.length() > 0);
		Intent back = null;
		for (int i = 0; i < 100 && back == null; i++) {
			runAWhile();
			back = shadowOf(upload).getNextStartedActivity();
		}
		// The server keeps "path:length" under the param1 key, so the uploaded file is the one
		// just saved.
		assertEquals(Arrays.asList(jpeg.getAbsolutePath() + ":" + jpeg.length()), kept("uploads").get("upload-91"));
		assertEquals(15, back.getIntExtra("INDEX", 0));
		assertEquals(upload.filename, back.getStringExtra("file_name"));

		Wowplan page = Robolectric.buildActivity(Wowplan.class, back).setup().get();
		// INDEX 15 makes Wowplan load the site prefix plus return_address, then file_name, s_id
		// from param1, and app_id=nearby.
		assertEquals("http://www.travelguide.example/layout/m/photo_done.php?no=3&file_name=" + upload.filename + "&s_id=upload-91&app_id=nearby",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
