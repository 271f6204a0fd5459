/*
 * Shows a place popup whose header is the second comma field of the TITLE extra. Each button ends
 * the popup. Route returns code 1 with LAT and LNG; want-to-go, been-there and detail return 2, 3
 * and 4. The wish and gone buttons open a Wowplan list page instead of returning a code.
 */
package nearby.co.kr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The place popup: TITLE is "type,name,mu_idx"; the chosen action comes back as the result code
 * (1 route line, 2 want to go, 3 been there, 4 detail page).
 */
public class CustomDialog extends Activity implements View.OnClickListener {

	/**
	 * Kept so that onClick and showPeople can reread TITLE, SEQ, LAT and LNG after onCreate.
	 */
	Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customdialog);
		intent = getIntent();

		// TITLE must be present and hold at least two fields, or this throws; "5,덕수궁,102" shows
		// 덕수궁.
		String[] title = intent.getStringExtra("TITLE").split(",");
		((TextView) findViewById(R.id.dialogtitle)).setText(title[1]);

		findViewById(R.id.btn_pop_01).setOnClickListener(this);
		findViewById(R.id.btn_pop_02).setOnClickListener(this);
		findViewById(R.id.btn_pop_03).setOnClickListener(this);
		findViewById(R.id.detail_go).setOnClickListener(this);
		findViewById(R.id.dialog_wish).setOnClickListener(this);
		findViewById(R.id.dialog_gone).setOnClickListener(this);
		findViewById(R.id.popupclosbtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pop_01:
			// LAT and LNG are read as ints, 0 when absent, and passed back unchanged.
			Intent line = new Intent();
			line.putExtra("LAT", intent.getIntExtra("LAT", 0));
			line.putExtra("LNG", intent.getIntExtra("LNG", 0));
			setResult(1, line);
			break;
		case R.id.btn_pop_02:
			setResult(2);
			break;
		case R.id.btn_pop_03:
			setResult(3);
			break;
		case R.id.detail_go:
			setResult(4);
			break;
		case R.id.dialog_wish:
			showPeople(14);
			break;
		case R.id.dialog_gone:
			showPeople(13);
			break;
		}
		// The close button sets no result, so the caller gets the default code, 0.
		finish();
	}

	// 찜한 사람 / 다녀온 사람 목록
	private void showPeople(int index) {
		// INDEX 14 lists wishers and 13 visitors. MU_IDX needs a third TITLE field, and LAT/LNG
		// are widened to double.
		Intent people = new Intent(this, Wowplan.class);
		people.putExtra("INDEX", index);
		people.putExtra("MU_IDX", intent.getStringExtra("TITLE").split(",")[2]);
		people.putExtra("TITLE", intent.getStringExtra("TITLE"));
		people.putExtra("SEQ", intent.getStringExtra("SEQ"));
		people.putExtra("LAT", (double) intent.getIntExtra("LAT", 0));
		people.putExtra("LNG", (double) intent.getIntExtra("LNG", 0));
		startActivity(people);
	}
}
