/*
 * Shows a popup with two buttons. Find-friend opens Wowplan with INDEX 6, an empty TITLE and the
 * current StaticVal.SEQ, then closes the popup. The close button only finishes it, and neither
 * button sets a result.
 */
package nearby.co.kr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import nearby.co.kr.common.StaticVal;

/**
 * Shown by FriendMap when no neighbour's place is found: find friends, or close.
 */
public class Friend_Dialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_dialog);

		findViewById(R.id.btn_findfriend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Friend_Dialog.this, Wowplan.class);
				intent.putExtra("INDEX", 6);
				intent.putExtra("TITLE", "");
				intent.putExtra("SEQ", StaticVal.SEQ);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.freind_popupclosbtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
