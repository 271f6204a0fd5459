/*
 * Handles C2DM broadcasts. A REGISTRATION intent stores the new registration id, sends it to the
 * server through RegistService and saves it in the local uid table. A RECEIVE intent turns the
 * JSON in its msg extra into a custom notification; tapping it opens the Wowplan activity with the
 * message's URL, javascript and target as extras. getFirstActivity is a separate helper that
 * checks the top activities of running tasks.
 */
package nearby.co.kr.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Iterator;
import java.util.List;

import nearby.co.kr.DBAdapter;
import nearby.co.kr.R;
import nearby.co.kr.common.StaticVal;
import nearby.co.kr.httpClient.RegistService;

import org.json.JSONException;
import org.json.JSONObject;

public class C2dm_BroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static, so the last id received stays readable across receiver instances for as long as the
	 * process lives.
	 */
	public static String registration_id = null;
	static String c2dm_msg="";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {

			handleRegistration(context, intent);

		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {

			    c2dm_msg = intent.getExtras().getString("msg");

				String content = "";
				String tickerText = "새로운 소식";
				String boardUrl = "";
				
				String javascript="";
				String target="";
				// url and alert are required, because getString throws when either is missing and
				// the fields not yet set keep their defaults. So if url is present but alert is
				// not, boardUrl holds the bare relative path without ROOT.
				try {
					JSONObject jsonO = new JSONObject(c2dm_msg);
					
					boardUrl = jsonO.getString("url");
					content = jsonO.getString("alert");
					
					javascript = jsonO.optString("javascript");
					target = jsonO.optString("target");
					
					// For example, a url of "/a.php" becomes ROOT followed by "/a.php".
					boardUrl = StaticVal.ROOT + boardUrl;
				} catch (JSONException e) {
				}				
				
				NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); // 서비스와 연결
				int icon = R.drawable.notification_32_33_top;

				long when = System.currentTimeMillis();
				
				Notification notification = new Notification(icon, tickerText, when);

				// xml로 변경되는 레이아웃을 작성한다.
				RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);
				contentView.setTextViewText(R.id.text, " 여행지도 ");
				contentView.setTextViewText(R.id.contents, content);
				notification.contentView = contentView;
				
				
				Intent showNotiIntent = new Intent();

				showNotiIntent.setAction(Intent.ACTION_VIEW);
				showNotiIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				
				// 알림 선택 시 Wowplan을 연다.
				ComponentName compName = new ComponentName("nearby.co.kr", "nearby.co.kr.Wowplan");
				showNotiIntent.setComponent(compName);

				showNotiIntent.putExtra("boardUrl", boardUrl);

				showNotiIntent.putExtra("javascript", javascript);
				showNotiIntent.putExtra("target", target);
                
				// Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent and
				// replaces its extras, so the newest message's URL is the one that opens.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, showNotiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
				notification.contentIntent = contentIntent;
				
				notification.defaults = Notification.DEFAULT_ALL; // 기본 진동, 불빛, 소리가 나도록
				
				// The fixed id 1 makes each new message replace the previous notification instead
				// of adding another.
				mNotificationManager.notify(1, notification);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		registration_id = intent.getStringExtra("registration_id");
		
		// 오류나 등록 해제 응답에는 등록 ID가 없다.
		if (registration_id != null) {
			StaticVal.REGIST_ID = registration_id;
			
			System.out.println("receiver REGIST_ID : "+registration_id);
			
			// 등록 ID 송신 AsyncTask
			RegistService hc = new RegistService();
			// The server report runs on RegistService's background thread, so the local insert
			// below does not wait for it.
			hc.execute(registration_id);
			
			DBAdapter dbAdapter = new DBAdapter(context);
			
			// 작은따옴표 이스케이프
			String sql = " insert into uid ( registration ) values('" + String.valueOf(registration_id).replace("'", "''") + "' ) " ;
			// For example, an id ab'c is stored as ab''c; the doubled quote keeps the SQL string
			// literal intact.
			dbAdapter.excuteSQL(sql);
			
			dbAdapter.close();		
		}
		
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");

		if (error != null) {
		} else if (unregistered != null) {
		}
	}

	/**
	 * Returns true as soon as one of up to seven running tasks has a top activity with exactly
	 * this class name. The loop stops at that first match, so the else branch only matters before
	 * a match is found.
	 */
	public boolean getFirstActivity(Context mContext)
	{
		boolean retVal = false;
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(7);
		
		Iterator<ActivityManager.RunningTaskInfo> iterator = info.iterator();

		while( iterator.hasNext() ){
		   ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();


		   if("kr.wowplan.co.kr.Wowplan".equals(runningTaskInfo.topActivity.getClassName()))
		   {
			   retVal = true;
			   break;
		   }else
		   {
			   retVal = false;
		   }
		}

		return retVal;
	}	
}
