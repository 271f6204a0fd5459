/*
 * Shows the splash layout without a title bar and finishes itself two seconds later through a
 * delayed handler message.
 */
package nearby.co.kr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public class Splash extends Activity {

	private ProgressDialog loagindDialog;
	
	//로딩 다이얼로그를 닫습니다.
	 private Handler handler = new Handler(){
			 @Override
			 public void handleMessage(android.os.Message msg) {
				 loagindDialog.dismiss();
			 };
         };
	 
	 //쓰레드에서 핸들러로 메시지를 보냅니다.
	 void createThreadAndDialog(){
		 Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				
			}
		});
		 thread.start();
	 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/** 상단 TITLE BAR를 제거합니다. */
		requestWindowFeature(Window.FEATURE_NO_TITLE );
		setContentView(R.layout.splash);
		
		initialize();
		
	}
	
	/** 2초 후 화면을 종료합니다. */
	private void initialize(){
		// The handler is created on the main thread, so it is bound to that thread's looper and
		// finish() runs on the UI thread.
		Handler hd = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				finish();

			}
		};
		// The message's what value 0 is not read. Only the 2000 ms delay matters.
		hd.sendEmptyMessageDelayed(0, 2000);
	}
}
