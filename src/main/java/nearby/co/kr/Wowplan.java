/*
 * Hosts the app's web pages in one full-screen WebView and links them to native screens. onCreate
 * reads the launch extras, picks a start page from INDEX (a non-empty boardUrl forces case 999),
 * and wires five bottom navigation buttons whose highlight setNavImages draws from currentPage.
 * MyWebClient routes each navigation: site links stay in the WebView, while tel, market and other
 * schemes go to outside apps. When a site page reaches full progress, the chrome client replays
 * the injected JavaScript and a login post. Pages call back through AndroidBridge, exposed as
 * "wowplan", whose methods post their work onto handler; setLogin stores credentials and sets the
 * StaticVal login flags that buttons 2 and 4 check.
 */
package nearby.co.kr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;

import nearby.co.kr.common.StaticVal;
import nearby.co.kr.httpClient.RegistService;
import nearby.co.kr.httpClient.SessionSet;

public class Wowplan extends Activity

{	
	/**
	 * Created fresh inside setLogin and closed at the end of that runnable; null until a page
	 * first calls setLogin.
	 */
	DBAdapter dbAdapter;
	WebView webview;
	Resources r ;
	ImageView imageBtn1;
	ImageView imageBtn2;
	ImageView imageBtn3;
	ImageView imageBtn4;
	ImageView imageBtn5;
	/**
	 * Normal and "Over" drawables, paired by number with imageBtn1..imageBtn5; setNavImages puts
	 * the Over image on the button that matches currentPage.
	 */
	Drawable image1;			
	Drawable image1Over;	
	Drawable image2;				
	Drawable image2Over;
	Drawable image3;				
	Drawable image3Over;
	Drawable image4;				
	Drawable image4Over;
	Drawable image5;				
	Drawable image5Over;	
	Drawable wish;
	Drawable wishOn;
	Drawable gone;
	Drawable goneOn;
	Drawable background; 
	
	/**
	 * Tile background for the highlighted button; the other buttons get background.
	 */
	Drawable backgroundOn;
	/**
	 * Created with the activity on the main thread, so runnables posted by AndroidBridge run there
	 * even though the WebView calls bridge methods on its own background thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Start-page selector read from the INDEX extra; set to 999 whenever a non-empty boardUrl was
	 * passed.
	 */
	int index;	
	String boardUrl;
	String javascript;
	String target;
	/**
	 * Appended to nearly every page URL; the empty default is replaced by getStringExtra, which
	 * yields null when SEQ is absent, and concatenation then writes the text null.
	 */
	String seq = "";
	/**
	 * Read only by case 15, which joins them into an upload return URL.
	 */
	String return_address = ""; String file_name = ""; String param1 = "";
	
	String mu_idx;
	/**
	 * Boxed so that null can mean no known location; nav button 2 and coordinate test for null
	 * before using them.
	 */
	Double myLat;
	Double myLng;

	String title;
	/**
	 * First comma-separated field of TITLE, e.g. TITLE "3,abc" gives "3", which case 12 uses to
	 * choose among three detail pages.
	 */
	String type;
	
	Context thisContext;
	
	/**
	 * 0 means no button is highlighted, and 1 to 5 highlight the matching button; button clicks
	 * set it and ImageUpload receives it.
	 */
	int currentPage = 0;
	
	/**
	 * Built once in onCreate; setLogin starts it only when the uid table holds no registration
	 * row.
	 */
	Intent registrationIntent;
	
	/**
	 * Dialog id shared by showDialog, removeDialog and onCreateDialog.
	 */
	final int DEFAULT_PROGRESS_BAR = 1 ;
    public MyProgressDialog progressDialog;
    
    boolean urlBoo = true ;

    
	/** Called when the activity is first created. */
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		// 타이틀바 지우기
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addrlist);
		thisContext = this;
		
		// 카카오 톡 구분자 
		String kakao = "com.kakao.talk" ;
		// Turned into "yes" or "no" and appended only to boardUrl in case 999 as isKakao.
		boolean isExistApp = PackageUtil.isPackageInstalled(this, kakao);
		
		String isKakao ;
		
		if ( isExistApp )
		{
			isKakao = "yes" ;
		}
		else
		{
			isKakao = "no" ;
		}
		
		webview = (WebView)findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setGeolocationEnabled(true);
		webview.getSettings().setSavePassword(false);
		webview.getSettings().setSaveFormData(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Page scripts reach the AndroidBridge methods as wowplan.methodName(...).
		webview.addJavascriptInterface(new AndroidBridge(), "wowplan" );
		webview.getSettings().setLoadWithOverviewMode(true);
		
		
		// The PendingIntent under "app" identifies this app to the C2DM registration service;
		// setLogin may start it later.
		registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "YOUR_C2DM_SENDER_ID");
		
		r = getResources();
		
		imageBtn1  = (ImageView)findViewById(R.id.nav1Img);
		imageBtn2  = (ImageView)findViewById(R.id.nav2Img);
		imageBtn3 = (ImageView)findViewById(R.id.nav3Img);
		imageBtn4   = (ImageView)findViewById(R.id.nav4Img);
		imageBtn5   = (ImageView)findViewById(R.id.nav5Img);
		
		image1 = r.getDrawable(R.drawable.btn_nav00__);
		image1Over = r.getDrawable(R.drawable.btn_nav00__on); 
		image2 = r.getDrawable(R.drawable.btn_nav01__);
		image2Over = r.getDrawable(R.drawable.btn_nav01__on);
		image3 = r.getDrawable(R.drawable.btn_nav02__);
		image3Over = r.getDrawable(R.drawable.btn_nav02__on);
		image4 = r.getDrawable(R.drawable.btn_nav03__);
		image4Over = r.getDrawable(R.drawable.btn_nav03__on);
		image5 = r.getDrawable(R.drawable.btn_nav04__);
		image5Over = r.getDrawable(R.drawable.btn_nav04__on);
		
		wish = r.getDrawable(R.drawable.n_wish_chk);
		wishOn = r.getDrawable(R.drawable.n_wish_chk_on);
		gone = r.getDrawable(R.drawable.n_gone_chk);
		goneOn = r.getDrawable(R.drawable.n_gone_chk_on);
		background = r.getDrawable(R.drawable.tilebg); 
		backgroundOn = r.getDrawable(R.drawable.tilebg_on); 
		
		Intent intent = getIntent();
		index = 0;		
		
		// Missing extras just leave the fields null; the empty catch keeps onCreate going.
		try
		{
			boardUrl = intent.getStringExtra("boardUrl"); 
			javascript = intent.getStringExtra("javascript"); 
			target = intent.getStringExtra("target"); 
			
			return_address = intent.getStringExtra("return_address"); 
			file_name = intent.getStringExtra("file_name");
			param1 = intent.getStringExtra("param1"); 
			
			mu_idx = intent.getStringExtra("MU_IDX");
			title = intent.getStringExtra("TITLE");
			seq = intent.getStringExtra("SEQ");
		}
		catch(Exception e)
		{}
		
		try
		{
			// getExtras() is null when the intent carries no extras; the exception is swallowed
			// and currentPage stays 0.
			currentPage = intent.getExtras().getInt("currentPage");
		}
		catch(Exception e)
		{}
		
		// type stays null when TITLE is absent or empty.
		if(title != null && !"".equals(title)){
			String[] arr = title.split(",");     
			type = arr[0];
		}
		
		try
		{
			// INDEX 3:구글장소리스트, 4:나의위치지도
			// 5: 스탬핑, 6:친구검색,   7:로그인,  8:검색 상세 , 9:커뮤니티          
			index = intent.getExtras().getInt("INDEX");
			myLat = (Double) intent.getExtras().get("LAT");
			myLng = (Double) intent.getExtras().get("LNG");
			
			currentPage = intent.getExtras().getInt("currentPage");
		}
		catch(Exception e)
		{
			
		}

		// A board link overrides INDEX, e.g. INDEX 5 plus a boardUrl still lands in case 999.
		if(boardUrl != null && !"".equals(boardUrl))
		index = 999;
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted once the screen opens.
		mNotificationManager.cancelAll();
		
		// Draws the initial highlight from the currentPage extra before any click.
		setNavImages();
		
		// Each listener sets currentPage, redraws the highlight, then loads a page or opens a
		// screen.
		imageBtn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				currentPage = 1;
				setNavImages();
				webview.loadUrl("http://www.travelguide.example/layout/nearby/stampping/stampping_list.php?selectedOption=0&app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&location=stampping_list&seq=" + seq);
			}
		});
		
		imageBtn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				currentPage = 2;
				setNavImages();
				
				// Buttons 2 and 4 need StaticVal.IS_LOGIN; otherwise showLoginAlert offers to
				// relaunch this activity on the login page.
				if(!StaticVal.IS_LOGIN){
					showLoginAlert();
				}
				else{
					// Button 2 opens the native FriendMap screen instead of a web page and needs
					// both coordinates.
					if(myLat != null && myLng != null){
						Intent intent = new Intent( Wowplan.this , FriendMap.class );
						intent.putExtra("LAT", myLat);
						intent.putExtra("LNG", myLng);
						intent.putExtra("SEQ", seq);
						startActivity(intent);
					}
					else{
						Toast.makeText(Wowplan.this, "현재위치를 일시적으로 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		imageBtn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				currentPage = 3;
				setNavImages();
				webview.loadUrl("http://www.travelguide.example/layout/m/community/index.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&photo_upload=true&seq=" + seq );
			}
		});
		
		imageBtn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				currentPage = 4;
				setNavImages();
				if(!StaticVal.IS_LOGIN){
					showLoginAlert();
				}
				else{
					webview.loadUrl("http://www.travelguide.example/layout/m/mytravel/mytravel.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&photo_upload=true&seq=" + seq);
				}
			}
		});
		
		imageBtn5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				currentPage = 5;
				setNavImages();
				webview.loadUrl("http://www.travelguide.example/layout/sm/sm_detail.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&seq=" + seq);
			}
		});
		
		webview.setWebViewClient(new MyWebClient());
		webview.setWebChromeClient(new WebChromeClient(){
			
			@Override
			 public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			 // Grants geolocation only when the origin passes isSiteUrl; the false third argument
			 // means the choice is not remembered, so the prompt comes back on later requests.
			 callback.invoke(origin, isSiteUrl(origin), false);
			 }
			
			@Override
			public void onProgressChanged(WebView view, int progress) {
				
				// Only full progress matters: the dialog is removed, and pages off the site get no
				// injected script.
				if (progress >= 100)
				{
					removeDialog(DEFAULT_PROGRESS_BAR);
					if(!isSiteUrl(webview.getUrl()))
						return;
				
					// javascript runs before target, and both rerun each time a site page reaches
					// 100 percent.
					if(javascript != null && !"".equals(javascript))
						webview.loadUrl("javascript:" + javascript );	
						
					if(target != null && !"".equals(target)){
						webview.loadUrl("javascript:" + target );
					}
					
					// Replays the stored credentials to the site's login endpoint through the
					// page's jQuery as a synchronous JSON post; escapeJs keeps a quote in the ID
					// or password inside the single-quoted literal.
					if(StaticVal.USER_ID != ""){
						webview.loadUrl("javascript:(function(){ " +
								" $.ajaxSetup( {async:false} ) ; " +
								"$.ajaxSetup( {dataType:\"json\"}); " +
								"  $.post( '/layout/m/login/login.php', { 'login_id': '"+ escapeJs(StaticVal.USER_ID) +"' , 'login_pw': '"+ escapeJs(StaticVal.USER_PASS) +"' }, function(){});" +
								"  })()");
					}
					
				}
			}
		
		});
		
		// Indexes not listed here, including the default 0, load no page.
		switch(index)
		{
			case 3 :  webview.loadUrl("http://www.travelguide.example/layout/nearby/map/google_search_list.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&seq=" + seq);  break;
			// myLat and myLng are concatenated as Doubles, so a missing location is sent as the
			// text null.
			case 4 :  webview.loadUrl("http://www.travelguide.example/layout/nearby/map/position.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&" + "lat="+myLat+"&lng="+myLng );  break;
			case 5 :  webview.loadUrl("http://www.travelguide.example/layout/nearby/stampping/stampping_list.php?selectedOption=0&app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&location=stampping_list&seq=" + seq);  break;
			case 6 :  webview.loadUrl("http://www.travelguide.example/layout/mwt/find_friend/find_friend_list.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&seq=" + seq);  break;
			case 7 :  webview.loadUrl("http://www.travelguide.example/layout/m/login_form.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&location2=nearby&location=home&seq=" + seq);  break;
			case 8 :  webview.loadUrl("http://www.travelguide.example/layout/m/detail_view.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&" + "mu_idx=" + mu_idx +"&seq=" + seq);  break;
			case 9 :  webview.loadUrl("http://www.travelguide.example/layout/m/community/index.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&photo_upload=true&seq=" + seq);  break;
			case 10 :  webview.loadUrl("http://www.travelguide.example/layout/m/mytravel/mytravel.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&photo_upload=true&seq=" + seq);  break;
			case 11 :  webview.loadUrl("http://www.travelguide.example/layout/sm/sm_detail.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&seq=" + seq);  break;
			case 12 : 
				// type "1" picks the first view page and "3" the second; anything else falls to
				// the generic detail page. All three re-read MU_IDX from the extras.
				if(type.equals("1"))
				{
					webview.loadUrl("http://www.travelguide.example/layout/m072/view.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&" + "rpm_idx=" + intent.getExtras().getString("MU_IDX")+"&seq=" + seq);
				}
				else if( type.equals("3") )
				{
					webview.loadUrl("http://www.travelguide.example/layout/mall/detail.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&" + "wcp_idx=" + intent.getExtras().getString("MU_IDX")+"&seq=" + seq);
				}
				else
				{
					webview.loadUrl("http://www.travelguide.example/layout/m/detail_view.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&" + "mu_idx=" + intent.getExtras().getString("MU_IDX")+"&seq=" + seq);
				}
			break;
			
			case 13 : webview.loadUrl("http://www.travelguide.example/layout/nearby/gone_wish/gone_wish_list.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&" + "gone=1&mu_idx=" + intent.getExtras().getString("MU_IDX")+"&seq=" + seq ); break;
			
			case 14 : webview.loadUrl("http://www.travelguide.example/layout/nearby/gone_wish/gone_wish_list.php?app_k=Android&app_id=nearby&app_ver=1.2&app_os=Android2.2&" + "wish=1&mu_idx=" + intent.getExtras().getString("MU_IDX")+"&seq=" + seq ); break;
			
			case 15 : {
				// return_address is appended directly after the host, e.g. "/a.php?x=1" with
				// file_name "p.jpg" gives ".../a.php?x=1&file_name=p.jpg&s_id=...&app_id=nearby";
				// the result loads only if isSiteUrl accepts it.
				String uploadUrl = "http://www.travelguide.example" + 
					return_address +"&file_name="+file_name+"&s_id="+param1+
					"&app_id=nearby";
				if(isSiteUrl(uploadUrl))
					webview.loadUrl(uploadUrl);
			} break;
			
			case 999 : {
				// The "&" assumes boardUrl already has a query string; links on the site open in
				// place, and any other link goes to an outside app through ACTION_VIEW.
				String boardLink = boardUrl+"&isKakao="+isKakao;
				if(isSiteUrl(boardLink)){
					webview.loadUrl(boardLink);
				}
				else{
					// 외부 링크는 외부 앱으로 연다.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(boardLink));
					startActivity(i);
				}
			} break;
		}
	}
	
	public void setNavImages(){
		
		// Values outside 0 to 5 change nothing; 0 resets the images but leaves the backgrounds as
		// they were.
		if( currentPage < 6 )
		{
		
			if( currentPage == 0 ){
				imageBtn1.setImageDrawable(image1);
				imageBtn2.setImageDrawable(image2);
				imageBtn3.setImageDrawable(image3); 
				imageBtn4.setImageDrawable(image4);
				imageBtn5.setImageDrawable(image5);
			}
			else if(  currentPage == 1 ){
				imageBtn1.setImageDrawable(image1Over);
				imageBtn1.setBackgroundDrawable(backgroundOn);
			
				imageBtn2.setImageDrawable(image2);
				imageBtn2.setBackgroundDrawable(background);
							
				imageBtn3.setImageDrawable(image3); 
				imageBtn3.setBackgroundDrawable(background);
				
				imageBtn4.setImageDrawable(image4);
				imageBtn4.setBackgroundDrawable(background);
				
				imageBtn5.setImageDrawable(image5);
				imageBtn5.setBackgroundDrawable(background);
				
			}else if( currentPage == 2 ){
				imageBtn1.setImageDrawable(image1);
				imageBtn1.setBackgroundDrawable(background);
				
				imageBtn2.setImageDrawable(image2Over);
				imageBtn2.setBackgroundDrawable(backgroundOn);
			
				imageBtn3.setImageDrawable(image3); 
				imageBtn3.setBackgroundDrawable(background);
				
				imageBtn4.setImageDrawable(image4);
				imageBtn4.setBackgroundDrawable(background);
				
				imageBtn5.setImageDrawable(image5);
				imageBtn5.setBackgroundDrawable(background);
			}else if( currentPage == 3 ){
				imageBtn1.setImageDrawable(image1);
				imageBtn1.setBackgroundDrawable(background);
				
				imageBtn2.setImageDrawable(image2);
				imageBtn2.setBackgroundDrawable(background);
			
				imageBtn3.setImageDrawable(image3Over); 
				imageBtn3.setBackgroundDrawable(backgroundOn);
				
				imageBtn4.setImageDrawable(image4);
				imageBtn4.setBackgroundDrawable(background);
				
				imageBtn5.setImageDrawable(image5);
				imageBtn5.setBackgroundDrawable(background);
			}else if( currentPage == 4 ){
				imageBtn1.setImageDrawable(image1);
				imageBtn1.setBackgroundDrawable(background);
				
				imageBtn2.setImageDrawable(image2);
				imageBtn2.setBackgroundDrawable(background);
			
				imageBtn3.setImageDrawable(image3); 
				imageBtn3.setBackgroundDrawable(background);
				
				imageBtn4.setImageDrawable(image4Over);
				imageBtn4.setBackgroundDrawable(backgroundOn);
				
				imageBtn5.setImageDrawable(image5);
				imageBtn5.setBackgroundDrawable(background);
			}else if( currentPage == 5 ){
				imageBtn1.setImageDrawable(image1);
				imageBtn1.setBackgroundDrawable(background);
				
				imageBtn2.setImageDrawable(image2);
				imageBtn2.setBackgroundDrawable(background);
			
				imageBtn3.setImageDrawable(image3); 
				imageBtn3.setBackgroundDrawable(background);
				
				imageBtn4.setImageDrawable(image4);
				imageBtn4.setBackgroundDrawable(background);
				
				imageBtn5.setImageDrawable(image5Over);
				imageBtn5.setBackgroundDrawable(backgroundOn);
			}
		}
		
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// A new task is made on each resume because an AsyncTask instance can be executed only
		// once.
		SessionSet ss = new SessionSet();
		ss.execute("");
	}
	
	private void clearApplicationCache(java.io.File dir){ 

		// A null dir means start at the app's cache directory; recursion passes real
		// subdirectories.
		if(dir==null) 
			dir = getCacheDir();        

		if(dir==null) 
			return;

		// Only files are deleted, and the directory tree stays in place; a null listFiles result
		// or a failed delete is absorbed by the catch or ignored.
		java.io.File[] children = dir.listFiles(); 
		try{          
			for(int i=0;i<children.length;i++) { 

				if(children[i].isDirectory()) { 
					clearApplicationCache(children[i]);
				} else{ 
					children[i].delete();  
				}
			} 
		}catch(Exception e){}    
	}
	
	// SQL 문자열 리터럴 안에 넣을 값의 작은따옴표를 이스케이프
	private static String escapeSql(String value){
		// Callers wrap the result in quotes, so null is stored as the string 'null'; "O'Neil"
		// becomes "O''Neil".
		if(value == null)
			return "null";
		return value.replace("'", "''");
	}
	
	// 앱 사이트(www.travelguide.example)의 주소인지 확인
	private static boolean isSiteUrl(String url){
		if(url == null)
			return false;
		Uri uri = Uri.parse(url);
		return "http".equalsIgnoreCase(uri.getScheme())
				&& "www.travelguide.example".equalsIgnoreCase(uri.getHost())
				&& uri.getUserInfo() == null;
	}
	
	// 자바스크립트 작은따옴표 문자열 안에 넣을 값을 이스케이프
	private static String escapeJs(String value){
		if(value == null)
			return "null";
		// Backslashes are doubled first so the ones added before quotes aren't doubled again: a'b\
		// becomes a\'b\\.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	
	@Override
	public void onBackPressed()
	{
		// Walks back through the WebView history before leaving the activity.
		if(webview.canGoBack()){
			webview.goBack();
		}
		else{
			super.onBackPressed();
		}
	}
	

	class MyWebClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.startsWith("tel:"))
			{
				// 전화 앱 실행
				Intent i = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
				startActivity(i);
				return true;
			}
			else if (url.startsWith("market://"))
	        {
				// Market 실행
	        	Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				startActivity(i);
				return true;
	        }
			else if (url.startsWith("kakaolink://"))
			{
				// Kakaolink 실행
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				startActivity(i);
				return true;
			}
			else if (isSiteUrl(url))
			{
				// A site link is loaded in this same WebView.
				view.loadUrl(url);
				return false;
			}
			else if (url.startsWith("http://"))
			{
				// 외부 링크는 외부 앱으로 연다.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// https links don't match this prefix and fall through to the final branch.
				startActivity(i);
				return true ;
			}
			else if (url.startsWith("wowplanopen://"))
			{
				// Custom Url 을 http 로 바꿔 외부 앱으로 연다.
				String changeUrl = url.replace("wowplanopen","http");
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(changeUrl));
				startActivity(i);
				
				return true ;
			}
			else
			{
				// 그 밖의 주소도 외부 앱으로 연다.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Only this branch catches ActivityNotFoundException, for schemes no installed app
				// handles.
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// 열 수 있는 앱이 없는 주소
				}
				return true ;
			}
		
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// Paired with onPageStarted; the chrome client also removes the dialog at full
			// progress.
			removeDialog(DEFAULT_PROGRESS_BAR);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);		

			showDialog(DEFAULT_PROGRESS_BAR);
			
		}
		
	} // end class MyWebClient
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog caches the dialog per id, and removeDialog drops it, so the next showDialog
		// calls this method again for a new one.
		Dialog dialog = null;
		
		switch(id) {
		case DEFAULT_PROGRESS_BAR:

			progressDialog = MyProgressDialog.show(this, "", "", true, true, null);
			dialog = progressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}
	
	
	public void showLoginAlert(){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setTitle("로그인");
		ad.setMessage("로그인 되어 있지 않습니다.\n로그인 하시겠습니까?");
		
		ad.setPositiveButton("확인",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Relaunches this activity on the login page (INDEX 7), passing the location
				// through; the empty TITLE leaves type null.
				Intent intent = new Intent( Wowplan.this , Wowplan.class );
				intent.putExtra("LAT", myLat);
				intent.putExtra("LNG", myLng);
				intent.putExtra("INDEX", 7);
				intent.putExtra("TITLE", "");
				startActivity(intent);
			}
		});

		ad.setNegativeButton("취소",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		ad.show();

	}
	
	
	/**
	 * Every method hands its work to handler so views and activities are touched only on the main
	 * thread.
	 */
	private class AndroidBridge {
		
		public void coordinate(final String name, final String lat, final String lng) { // must be final
			
			 handler.post(new Runnable() {  
				public void run() {
					Intent intent = new Intent( Wowplan.this , SubMap.class );
					
					// The picked place goes as a HashMap extra under RESULT; HashMap is
					// Serializable, so putExtra accepts it.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("NAME", name);
					map.put("LAT", lat);
					map.put("LNG", lng);
					
					// MY_LOCATION is false only when both coordinates are null.
					if(myLat == null && myLng == null){
						intent.putExtra("MY_LOCATION", false);
					}
					else{
						intent.putExtra("MY_LOCATION", true);
						intent.putExtra("MY_LAT", myLat);
						intent.putExtra("MY_LNG", myLng);
					}
					
					intent.putExtra("SEQ", seq);
					// Steps the WebView back one page before the map screen opens.
					webview.goBack();
					intent.putExtra("RESULT", map);
				    startActivity(intent);
				}
			 });
		}
		
		
		/**
		 * The seq parameter shadows the field: StaticVal.SEQ gets the new value, but the field
		 * used in page URLs keeps its old one.
		 */
		public void setLogin(final String id, final String pw, final String seq){
			handler.post(new Runnable() {
				public void run() {
					
					// 로그인 정보 로컬 디비에 저장
					dbAdapter = new DBAdapter(thisContext);
					String select = " select * from login ";
					
					String select2 = " select registration from uid ";
					
					Cursor rs = dbAdapter.excuteQuery( select );
					Cursor rs2 = dbAdapter.excuteQuery( select2 );
					
					int isExistId = rs.getCount();
					int isExistId2 = rs2.getCount();
					
					String sql ;
					// The update has no WHERE clause and rewrites every row, so the login table
					// holds at most the one row the insert creates.
					if ( isExistId != 0 ){
						sql = " update login set username = '"+escapeSql(id)+"', password = '"+escapeSql(pw)+"' , seq = '"+escapeSql(seq)+"' ";
					}
					else{
						sql = " insert into login ( username, password , seq ) values('"+escapeSql(id)+"', '"+escapeSql(pw)+"' , '"+escapeSql(seq)+"' ) " ;	
					}
					
					dbAdapter.excuteSQL(sql);
					rs.close();
					
					// 로그인 번호 , 로그인 여부 실시간 처리 - 공용변수
					StaticVal.SEQ = seq;
					StaticVal.IS_LOGIN = true;
					// 구글 등록 아이디 데이터 존재하면 등록 서비스 실행, 없으면 C2DM 등록 요청
					if ( isExistId2 != 0 )
					{
						rs2.moveToNext();
						
						RegistService hc = new RegistService();
						hc.execute(rs2.getString(0));
					}else{
						startService(registrationIntent);
					}
					
					rs2.close();

					dbAdapter.close();
				}
			});
		}
		
		public void go_nearby_main()
		{
			handler.post(new Runnable(){
				public void run(){
					// Splash loading hide
					StaticVal.BL_LOADING_IMG = false ;
					Intent intent = new Intent( Wowplan.this , MainMap.class );
					startActivity(intent);
				}
			});
		}
		
		public void loading_start(){
			handler.post(new Runnable() {  
				public void run() {
					showDialog(DEFAULT_PROGRESS_BAR);
				}
			});
		}
		
		public void loading_stop(){
			handler.post(new Runnable() {  
				public void run() {
					removeDialog(DEFAULT_PROGRESS_BAR);
				}
			});
		}
		
		public void goback(){
			handler.post(new Runnable() {  
				public void run() {
					// Acts like the hardware back key: WebView history first, then the activity.
					onBackPressed();
				}
			});
		}
		
		public void photo_file_upload(final String return_address, final String insert_address ,final String param1){
			
			handler.post(new Runnable() {  
				public void run() {
					
					// Forwards the page's upload addresses together with seq, location and
					// currentPage to ImageUpload.
					Intent intent = new Intent( Wowplan.this , ImageUpload.class );
					intent.putExtra("return_address", return_address);
					intent.putExtra("insert_address", insert_address);
					intent.putExtra("param1", param1);
					intent.putExtra("SEQ", seq);
					intent.putExtra("LAT", myLat);
					intent.putExtra("LNG", myLng);
					intent.putExtra("currentPage", currentPage);
					
					startActivity(intent);
				}
			});
		}
		
		public void app_exit()
		{
			handler.post(new Runnable() {  
				public void run() {
					AlertDialog.Builder ad = new AlertDialog.Builder(thisContext);

					ad.setTitle("종료 확인");
					ad.setMessage("정말로 종료하시겠습니까?");
					
					ad.setPositiveButton("확인",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// On confirm, cached files are deleted, then only this activity
							// finishes.
							clearApplicationCache(null);
							Wowplan.this.finish();
						}
					});

					ad.setNegativeButton("취소",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});
					
					ad.show();
				}
			});
		}
		
		
		public void googleMapWay(final String sText, final String eText)
		{
			handler.post(new Runnable() {  
				public void run() {
					// sText and eText go into a Google Maps directions query without URL encoding,
					// and ACTION_VIEW opens it in an outside app.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&saddr="+sText+"&daddr="+eText+"&hl=ko"));
					startActivity(i);
				}
			});
		}
		
	}
}
