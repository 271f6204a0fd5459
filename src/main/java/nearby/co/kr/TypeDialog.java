/*
 * Presents sixteen image buttons as type choices, plus a close button, and returns the chosen type
 * to the calling activity. One shared listener maps each button's view id to a zero-based index,
 * from 0 for typebtn1 up to 15 for typebtn16. It stores that index both as the result code and as
 * the INDEX extra, then finishes. The close button and the back key both return -1 the same way,
 * so the caller sees -1 when no type was chosen.
 */
package nearby.co.kr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public final class TypeDialog extends Activity{
	
	   ImageView imageBtn1;
	   ImageView imageBtn2;
	   ImageView imageBtn3;
	   ImageView imageBtn4;
	   ImageView imageBtn5;
	   ImageView imageBtn6;
	   ImageView imageBtn7;
	   ImageView imageBtn8;
	   ImageView imageBtn9;
	   ImageView imageBtn10;
	   ImageView imageBtn11;
	   ImageView imageBtn12;
	   ImageView imageBtn13;
	   ImageView imageBtn14;
	   ImageView imageBtn15;
	   ImageView imageBtn16;
	   ImageView closeBtn;
	   
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
	  super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE );
	  setContentView(R.layout.typedialog);
	    
	  imageBtn1 = (ImageView) findViewById(R.id.typebtn1);
	  imageBtn2 = (ImageView) findViewById(R.id.typebtn2);
	  imageBtn3 = (ImageView) findViewById(R.id.typebtn3);
	  imageBtn4 = (ImageView) findViewById(R.id.typebtn4);
	  imageBtn5 = (ImageView) findViewById(R.id.typebtn5);
	  imageBtn6 = (ImageView) findViewById(R.id.typebtn6);
	  imageBtn7 = (ImageView) findViewById(R.id.typebtn7);
	  imageBtn8 = (ImageView) findViewById(R.id.typebtn8);
	  imageBtn9 = (ImageView) findViewById(R.id.typebtn9);
	  imageBtn10 = (ImageView) findViewById(R.id.typebtn10);
	  imageBtn11 = (ImageView) findViewById(R.id.typebtn11);
	  imageBtn12 = (ImageView) findViewById(R.id.typebtn12);
	  imageBtn13 = (ImageView) findViewById(R.id.typebtn13);
	  imageBtn14 = (ImageView) findViewById(R.id.typebtn14);
	  imageBtn15 = (ImageView) findViewById(R.id.typebtn15);
	  imageBtn16 = (ImageView) findViewById(R.id.typebtn16);
	  closeBtn = (ImageView) findViewById(R.id.popupclosbtn);
	  
	  // All sixteen buttons share one listener, which tells them apart by view id.
	  imageBtn1.setOnClickListener(onClickListener);
	  imageBtn2.setOnClickListener(onClickListener);
	  imageBtn3.setOnClickListener(onClickListener);
	  imageBtn4.setOnClickListener(onClickListener);
	  imageBtn5.setOnClickListener(onClickListener);
	  imageBtn6.setOnClickListener(onClickListener);
	  imageBtn7.setOnClickListener(onClickListener);
	  imageBtn8.setOnClickListener(onClickListener);
	  imageBtn9.setOnClickListener(onClickListener);
	  imageBtn10.setOnClickListener(onClickListener);
	  imageBtn11.setOnClickListener(onClickListener);
	  imageBtn12.setOnClickListener(onClickListener);
	  imageBtn13.setOnClickListener(onClickListener);
	  imageBtn14.setOnClickListener(onClickListener);
	  imageBtn15.setOnClickListener(onClickListener);
	  imageBtn16.setOnClickListener(onClickListener);
	  
	  // The close button gets its own listener rather than the shared one, because it must report
	  // -1 and is not among the switch cases.
	  closeBtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			   intent.putExtra("INDEX", -1);
			   setResult(-1, intent);
			   finish();	
		}
	});

   }

   View.OnClickListener onClickListener = new View.OnClickListener() { 
    // The index is a field of the listener, so it persists across clicks. Every button registered
    // with this listener matches a case, so the index is always overwritten before it is used.
    int index =0;
      @Override
      public void onClick(View v) {
       // For example, tapping typebtn5 hits case R.id.typebtn5 and sets index to 4, so the caller
       // receives result code 4 with INDEX 4.
       switch(v.getId()){ 
          case R.id.typebtn1 :  
        	  index =0;
			break; 
			case R.id.typebtn2 : 
			index =1;
			break; 
			case R.id.typebtn3 : 
				index =2;
			break; 
			case R.id.typebtn4 : 
				index =3;
			break; 
			case R.id.typebtn5 : 
				index =4;
			break; 
			case R.id.typebtn6 :
				index =5;
			break; 
			case R.id.typebtn7 : 
				index =6;
			break; 
			case R.id.typebtn8 :
				index =7;
			break; 
			case R.id.typebtn9 : 
				index =8;
			break; 
			case R.id.typebtn10 : 
				index =9;
			break; 
			case R.id.typebtn11 : 
				index =10;
			break; 
			case R.id.typebtn12 : 
				index =11;
			break; 
			case R.id.typebtn13 : 
				index =12;
			break; 
			case R.id.typebtn14 : 
				index =13;
			break; 
			case R.id.typebtn15 : 
				index =14;
			break; 
			case R.id.typebtn16 : 
				index =15;
			break; 
       }
         Intent intent = new Intent();
         intent.putExtra("INDEX", index);
         // Index 0 as a result code equals RESULT_CANCELED, so callers should go by the number or
         // the INDEX extra rather than the standard codes.
         setResult(index, intent);
         Log.i("index", index+"");
         finish();
      }
    };

    @Override
    public void onBackPressed()
    {
        // This is the same -1 result as the close button gives, so back and close look the same to
        // the caller.
        Intent intent = new Intent();
        intent.putExtra("INDEX", -1);
        setResult(-1, intent);
        finish();
    }


}
