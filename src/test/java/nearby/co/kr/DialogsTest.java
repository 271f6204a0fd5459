/*
 * Drives the small screens without a real clock or user. It checks the splash screen's timed close
 * and the result codes of the radius and type choosers. Each case builds a fresh activity, because
 * every choice finishes its dialog.
 */
package nearby.co.kr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends AppTest {

	@Test
	public void splashClosesItselfAfterTwoSeconds() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Main-looper time only: the finish must come after 1.9 s and by 2.1 s.
		idle(1900);
		assertFalse(splash.isFinishing());
		idle(200);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void radiusRowTapReturnsRowAndBackReturnsMinusOne() {
		RadiusDistDialog dialog = Robolectric.buildActivity(RadiusDistDialog.class).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.distlistview);
		// The chooser has eight rows, and the tapped position is returned as the result code, so
		// row 1, "1km", gives 1.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("1km", list.getAdapter().getItem(1).toString());
		shadowOf(list).performItemClick(1);
		assertEquals(1, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());

		RadiusDistDialog back = Robolectric.buildActivity(RadiusDistDialog.class).setup().get();
		// Back returns -1, both as the result code and as the INDEX extra.
		back.onBackPressed();
		assertEquals(-1, shadowOf(back).getResultCode());
		assertEquals(-1, shadowOf(back).getResultIntent().getIntExtra("INDEX", 0));
	}

	@Test
	public void typeButtonsReturnTheirIndexAndCloseReturnsMinusOne() {
		// Sixteen buttons in layout order. Button i returns i as the result code and as INDEX, so
		// typebtn1 gives 0 and typebtn16 gives 15.
		int[] ids = { R.id.typebtn1, R.id.typebtn2, R.id.typebtn3, R.id.typebtn4, R.id.typebtn5, R.id.typebtn6, R.id.typebtn7, R.id.typebtn8,
				R.id.typebtn9, R.id.typebtn10, R.id.typebtn11, R.id.typebtn12, R.id.typebtn13, R.id.typebtn14, R.id.typebtn15, R.id.typebtn16 };
		for (int i = 0; i < ids.length; i++) {
			TypeDialog dialog = Robolectric.buildActivity(TypeDialog.class).setup().get();
			dialog.findViewById(ids[i]).performClick();
			assertEquals(i, shadowOf(dialog).getResultCode());
			assertEquals(i, shadowOf(dialog).getResultIntent().getIntExtra("INDEX", -9));
		}
		Activity close = Robolectric.buildActivity(TypeDialog.class).setup().get();
		// The close button answers -1 and finishes, like back on the radius chooser.
		close.findViewById(R.id.popupclosbtn).performClick();
		assertEquals(-1, shadowOf(close).getResultCode());
		assertTrue(close.isFinishing());
	}
}
