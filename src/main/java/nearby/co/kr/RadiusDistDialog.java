/*
 * Lists the radius choices from the dist_array string-array resource and hands the tapped row's
 * position back to the calling activity, then closes. Pressing back hands back -1 instead.
 */
package nearby.co.kr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public final class RadiusDistDialog extends Activity{

	 ListView distList;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.radiuslistdialog);
	  	setTitle("반경을 선택하세요.");
	    distList = (ListView) findViewById(R.id.distlistview);
            final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                                this, R.array.dist_array,
                                android.R.layout.simple_list_item_1);
            adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            distList.setAdapter(adapter);           
          distList.setOnItemClickListener(new AdapterView.OnItemClickListener()
          {   
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				Intent intent = new Intent();
				   intent.putExtra("INDEX", index);
				   // The row position doubles as the result code, so row 0 arrives as 0, which is
				   // the value of RESULT_CANCELED. Callers should read the number or the INDEX
				   // extra rather than the standard result codes.
				   setResult(index, intent);
				   Log.i("index", index+"");
				   finish();       
			}
          });     
   
   }

	@Override
	public void onBackPressed()
	{
       // -1 marks that no radius was chosen. It equals RESULT_OK, so only the number tells it
       // apart from a real choice.
       Intent intent = new Intent();
       intent.putExtra("INDEX", -1);
       setResult(-1, intent);
       finish();
	}
}
