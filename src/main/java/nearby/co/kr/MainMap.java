/*
 * Map screen that, on start, checks the network, restores saved login and C2DM registration state
 * from the local database, wires the toolbar and navigation buttons, and centres the map on the
 * device's position. Position comes from a GPS-then-network cascade (onResume, getMyGeoPoint,
 * MyLocationListener) that keeps myLat/myLng in microdegrees and myLocationPoint in step with
 * them. A place load runs through mWaitRunnable into getPlaceList, which turns the radius index,
 * type index and wish/gone flags into an HTTP query, parses the XML reply into resultArr and hands
 * it to SitesOverlay via placeMarker. Tapping a marker stores layItem and opens CustomDialog; its
 * result code, like those of the radius and type dialogs, comes back through onActivityResult,
 * which can draw a line, register the place as wished or visited, or change a filter and reload.
 * The DEFAULT_PROGRESS_BAR dialog is shown before a load and removed by placeMarker or by the
 * empty-result and error branches.
 */
package nearby.co.kr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nearby.co.kr.common.StaticVal;
import nearby.co.kr.httpClient.RegistService;
import nearby.co.kr.httpClient.SessionSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MainMap extends MapActivity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them to decide
	 * how to read the returned result code.
	 */
	static final int CUSTOM_DIALOG = 0;
	static final int RADIUS_DIALOG = 1;
	static final int TYPE_DIALOG = 2;

	MapView mapView;
	MapController mc;
	/**
	 * Latitude and longitude are kept in microdegrees (degrees × 1E6) as boxed Doubles; they stay
	 * null until a location path or the fallback sets them, and callers read them with intValue()
	 * or pass them as intent extras.
	 */
	Double myLat;
	Double myLng;
	/**
	 * Rebuilt by every getPlaceList call, one map per returned UNIT element with keys such as LAT,
	 * LNG, TYPE, NAME and MU_IDX; SitesOverlay reads it directly when it is constructed.
	 */
	ArrayList<HashMap<String, String>> resultArr;
	LocationManager myLocationManager;
	GeoPoint myLocationPoint;
	LocationListener myLocationListener;
	ImageView myLocationBtn;
	ImageView selectRadiusBtn;
	ImageView toListBtn;
	TextView txt_meter;
	AlertDialog.Builder alertDialog;
	Intent registrationIntent;
	HashMap selectedItem;

	// Save SqLite
	DBAdapter dbAdapter;
	String userName;
	String password;
	
	int distEventCnt = 0;
	int typeEventCnt = 0;
	Handler mHandler = new Handler();

	boolean isVisibleLine = false;

	// Icon Image resource
	Drawable btn_myp;
	Drawable btn_myp_on;
	Drawable btn_zoonin;
	Drawable btn_zoomout;
	Drawable btn_zoonin_on;
	Drawable btn_zoomout_on;
	Drawable btn_near;
	Drawable btn_near_on;
	Drawable btn_around;
	Drawable btn_around_on;
	Drawable btn_friend;
	Drawable btn_friend_on;
	Drawable btn_search;
	Drawable btn_search_on;
	Drawable btn_list;
	Drawable btn_list_on;
	ImageView typeBtn;
	ImageView addrSearchBtn;
	ImageView findFridensBtn;

	/**
	 * Radius choice used by getPlaceList and SitesOverlay.draw; the starting value 3 maps to a
	 * 5000 m query and the 5km label.
	 */
	int distIndex = 3;
	/**
	 * Category code sent as the kind parameter; set from the TypeDialog result and reset to 0
	 * whenever the location, wish or gone buttons trigger a reload.
	 */
	int typeIndex = 0;

	ImageView wishChkBtn;
	ImageView goneChkBtn;
	/**
	 * Filter flags sent as the gone and wish_go parameters; they also switch SitesOverlay to flag
	 * markers and force the wide zoom in getPlaceList.
	 */
	boolean wishPlace = false;
	boolean gonePlace = false;
	Drawable wish;
	Drawable wishOn;
	Drawable gone;
	Drawable goneOn;

	// 나비게이션 관련 변수
	Drawable image1;
	Drawable image2;
	Drawable image3;
	Drawable image4;
	Drawable image5;
	Drawable image1Over;
	Drawable image2Over;
	Drawable image3Over;
	Drawable image4Over;
	Drawable image5Over;
	Drawable background;
	Drawable backgroundOn;
	ImageView imageBtn1;
	ImageView imageBtn2;
	ImageView imageBtn3;
	ImageView imageBtn4;
	ImageView imageBtn5;

	// 나비게이션 관련 변수 끝

	// 버튼 이미지
	ImageView zoomInBtn;
	ImageView zoomOutBtn;
	// 버튼 이미지 끝
	OverlayItem layItem;

	/**
	 * Which bottom navigation button is highlighted; 0 clears the highlight, 1 to 5 select one
	 * button, and setNavImages ignores anything else.
	 */
	int currentPage = 0;
	Color color;
	/**
	 * Target of the gray line drawn from the current position; set from CustomDialog result 1 and
	 * only drawn while isVisibleLine is true.
	 */
	GeoPoint lineTargetGeoPoint = null;
	/**
	 * Member sequence read from the login table; it defaults to "0" when no row exists and is sent
	 * as the seq parameter in every place and wish/gone request.
	 */
	String seq = "0";
	/**
	 * Radius label shown in txt_meter, filled by the same switch that picks the query radius.
	 */
	String kmeter = "";
	/**
	 * Name part of the last tapped marker's title, used only to build the wish/gone confirmation
	 * messages.
	 */
	String place_name = "";

	/**
	 * Shared by every toolbar click handler and btnWaitRunnable; it tells the runnable which
	 * button to switch back from its highlighted image.
	 */
	int btn_blink_index = 0;
	Resources r;
	
	/**
	 * Dialog id for showDialog, removeDialog and onCreateDialog; it has the same value as
	 * RADIUS_DIALOG, but dialog ids and request codes are separate id spaces so the two do not
	 * collide.
	 */
	final int DEFAULT_PROGRESS_BAR = 1;
	
	/**
	 * Posted 100 ms after a toolbar click sets a button's highlighted drawable, so the button
	 * blinks; it reads btn_blink_index at run time, so the button restored is whichever index was
	 * set last.
	 */
	private Runnable btnWaitRunnable = new Runnable() {
		public void run() {
			switch (btn_blink_index) {
			case 1:
				myLocationBtn.setImageDrawable(btn_myp);
				break;
			case 2:
				selectRadiusBtn.setImageDrawable(btn_near);
				break;
			case 3:
				typeBtn.setImageDrawable(btn_around);
				break;
			case 4:
				findFridensBtn.setImageDrawable(btn_friend);
				break;
			case 5:
				addrSearchBtn.setImageDrawable(btn_search);
				break;
			case 6:
				toListBtn.setImageDrawable(btn_list);
				break;
			case 7:
				zoomInBtn.setImageDrawable(btn_zoonin);
				break;
			case 8:
				zoomOutBtn.setImageDrawable(btn_zoomout);
				break;
			default:

			}
		}
	};

	/**
	 * Builds the screen in order: content view, notification clearing, optional splash, network
	 * check, stored login and registration, location manager, view and drawable lookup, click
	 * listeners, and finally the map controller and first zoom. The map controller mc is assigned
	 * only at the end, which is fine because the listeners that use it run later on user clicks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	     requestWindowFeature(Window.FEATURE_NO_TITLE);

	    this.setContentView(R.layout.mainmap);
	    // Clears any notifications this app has posted as soon as the map opens.
	    NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    mNotificationManager.cancelAll();
	    // Builds the C2DM registration request up front; it is started only further down, when the
	    // uid table holds no stored registration.
	    this.registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
	    registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
	    registrationIntent.putExtra("sender", "c2dm-sender@example.com");

	    // Splash 수행할 것 여부 체크
	    if(StaticVal.BL_LOADING_IMG) {
	        // The splash is shown at most once per launch: the global flag is cleared here and set
	        // back to true only when the user confirms exit or is sent to the location settings.
	        startActivity(new Intent(MainMap.this, Splash.class));
	        StaticVal.BL_LOADING_IMG = false;
	    }

	    ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    // The network info for a type can be null on devices without that radio, so each check
	    // tests for null before asking isConnectedOrConnecting.
	    boolean isWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
	            && manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
	    if (!isWifi){
	        boolean isMobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
	                && manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
	        if (!isMobile){
	            Toast.makeText(this, "인터넷에 연결이 되어있지 않습니다.\n인터넷 연결을 확인해 주세요.", Toast.LENGTH_SHORT).show();
	            // At this point in a fresh onCreate the location manager has not yet been assigned
	            // (that happens further down), so the null check keeps removeUpdates from running
	            // on this path.
	            if (myLocationManager != null){
	               myLocationManager.removeUpdates(myLocationListener);
	            }

	        	// With no network the activity clears its cache directory and finishes, returning
	        	// before any view, database or location setup is done.
	        	clearApplicationCache(null);
	            finish();
	            return;
	        }
	    }

	    dbAdapter = new DBAdapter(this);
	    String sql = " select username, password, seq  from login ";
	    String sql2 = " select registration from uid ";
	    // Both cursors are opened before either is read and are closed, with the adapter, after
	    // the registration branch.
	    Cursor rs  = dbAdapter.excuteQuery(sql);
	    Cursor rs2 = dbAdapter.excuteQuery(sql2);
	    Log.i("RS.Count", rs.getCount() + "");
	    // Only the first login row is used; a non-empty seq marks the user as logged in, and the
	    // values are copied into the StaticVal globals that other screens read.
	    if (rs.getCount() != 0){
	       rs.moveToNext();
	       userName = rs.getString(0);
	       password = rs.getString(1);
	       seq 		= rs.getString(2);
	       if(!seq.equals("")) StaticVal.IS_LOGIN = true;
	       Log.i("SEQ", seq);
	       StaticVal.SEQ 		= seq;
	       StaticVal.USER_ID 	= userName;
	       StaticVal.USER_PASS 	= password;
	       Log.d("MainMap", "userName : " + userName);
	       Log.d("MainMap", "seq : " + seq);
	    }

	    // C2DM 등록 여부 확인
	    Log.i("RS2.Count", rs2.getCount() + "");
	    // An empty uid table means no registration id is stored yet, so the C2DM registration
	    // service is started; otherwise the stored id is handed to RegistService.execute.
	    if (rs2.getCount() == 0){
	       this.startService(registrationIntent);
	    }else{
	       rs2.moveToNext();
	       RegistService hc = new RegistService();
	       hc.execute(rs2.getString(0));
	    }
	    rs2.close();
	    rs.close();
	    dbAdapter.close();

	    // Set color and etc
	    this.color = new Color();

	    // Set MyPosition
	    this.myLocationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
	    if (!myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
	        myLocationManager.getBestProvider(new Criteria(), true);
	    }
	    // One listener instance is reused for every requestLocationUpdates and removeUpdates call,
	    // so removing it always cancels whichever provider it was registered with.
	    this.myLocationListener = new MyLocationListener();

	    // These lookups rely on setContentView having run first; the drawables below are loaded
	    // once so click handlers and setNavImages only swap references.
	    this.mapView   			= (MapView)findViewById(R.id.map);
	    this.myLocationBtn  	= (ImageView) findViewById(R.id.getmyposition);
	    this.selectRadiusBtn   	= (ImageView) findViewById(R.id.selectradius);
	    this.toListBtn 			= (ImageView) findViewById(R.id.tolist);
	    this.typeBtn 			= (ImageView) findViewById(R.id.typebtnimage);
	    this.addrSearchBtn 		= (ImageView) findViewById(R.id.searchimage);
	    this.findFridensBtn 	= (ImageView) findViewById(R.id.friendsimage);
	    this.wishChkBtn 		= (ImageView) findViewById(R.id.wishchk);
	    this.goneChkBtn 		= (ImageView) findViewById(R.id.gonechk);

	    this.zoomInBtn 			= (ImageView) findViewById(R.id.zoomin);
	    this.zoomOutBtn 		= (ImageView) findViewById(R.id.zoomout);
	    this.txt_meter 			= (TextView) findViewById(R.id.txt_meter);
	    this.r 					= this.getResources();
	    this.imageBtn1 			= (ImageView)this.findViewById(R.id.nav1Img);
	    this.imageBtn2 			= (ImageView)this.findViewById(R.id.nav2Img);
	    this.imageBtn3 			= (ImageView)this.findViewById(R.id.nav3Img);
	    this.imageBtn4 			= (ImageView)this.findViewById(R.id.nav4Img);
	    this.imageBtn5 			= (ImageView)this.findViewById(R.id.nav5Img);
		this.image1 			= r.getDrawable(R.drawable.btn_nav00__);
		this.image1Over 		= r.getDrawable(R.drawable.btn_nav00__on);
		this.image2 			= r.getDrawable(R.drawable.btn_nav01__);
		this.image2Over 		= r.getDrawable(R.drawable.btn_nav01__on);
		this.image3 			= r.getDrawable(R.drawable.btn_nav02__);
		this.image3Over 		= r.getDrawable(R.drawable.btn_nav02__on);
		this.image4 			= r.getDrawable(R.drawable.btn_nav03__);
		this.image4Over 		= r.getDrawable(R.drawable.btn_nav03__on);
		this.image5 			= r.getDrawable(R.drawable.btn_nav04__);
		this.image5Over 		= r.getDrawable(R.drawable.btn_nav04__on);
		this.wish 				= r.getDrawable(R.drawable.n_wish_chk);
		this.wishOn 			= r.getDrawable(R.drawable.n_wish_chk_on);
		this.gone 				= r.getDrawable(R.drawable.n_gone_chk);
		this.goneOn 			= r.getDrawable(R.drawable.n_gone_chk_on);
		this.btn_myp 			= r.getDrawable(R.drawable.btn_myp);
		this.btn_myp_on 		= r.getDrawable(R.drawable.btn_myp_on);
		this.btn_near 			= r.getDrawable(R.drawable.btn_near);
		this.btn_near_on 		= r.getDrawable(R.drawable.btn_near_on);
		this.btn_around 		= r.getDrawable(R.drawable.btn_around);
		this.btn_around_on 		= r.getDrawable(R.drawable.btn_around_on);
		this.btn_friend 		= r.getDrawable(R.drawable.btn_friend);
		this.btn_friend_on 		= r.getDrawable(R.drawable.btn_friend_on);
		this.btn_search 		= r.getDrawable(R.drawable.btn_search);
		this.btn_search_on 		= r.getDrawable(R.drawable.btn_search_on);
	    this.btn_list 			= r.getDrawable(R.drawable.btn_list);
	    this.btn_list_on 		= r.getDrawable(R.drawable.btn_list_on);
	    this.btn_zoonin 		= r.getDrawable(R.drawable.btn_zoonin);
	    this.btn_zoonin_on 		= r.getDrawable(R.drawable.btn_zoonin_on);
	    this.btn_zoomout 		= r.getDrawable(R.drawable.btn_zoomout);
	    this.btn_zoomout_on 	= r.getDrawable(R.drawable.btn_zoomout_on);
	    this.background 		= r.getDrawable(R.drawable.tilebg);
	    this.backgroundOn 		= r.getDrawable(R.drawable.tilebg_on);

	    // A tap restarts GPS updates every 10 seconds or 10 meters, then refreshes the position
	    // through getMyGeoPoint; only when that returns a point is the category reset to 0, the
	    // progress dialog shown, a reload scheduled 500 ms later and the map panned to the new
	    // position.
	    this.myLocationBtn.setOnClickListener(new View.OnClickListener(){
	       @Override
	       public void onClick(View v) {
	           Log.i("myLocation Click", "Mylocation Clicked!");
	           btn_blink_index = 1;
	           myLocationBtn.setImageDrawable(btn_myp_on);
	           mHandler.postDelayed(btnWaitRunnable, 100);
	           myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, myLocationListener);
	           if (getMyGeoPoint() != null){
	              showDialog(DEFAULT_PROGRESS_BAR);
	              typeIndex = 0;
	              mHandler.postDelayed(mWaitRunnable, 500);
	              mc.animateTo(myLocationPoint);
	           }
	       }
	    });

	    // The radius and type buttons only open their picker activities; the chosen index arrives
	    // as the result code in onActivityResult, which then schedules the reload.
	    this.selectRadiusBtn.setOnClickListener(new View.OnClickListener(){
	       public void onClick(View v) {
	           btn_blink_index = 2 ;
	           selectRadiusBtn.setImageDrawable(btn_near_on);
	           mHandler.postDelayed(btnWaitRunnable, 100);
	           showListdialog();
	       }
	    });

	    this.typeBtn.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
	            btn_blink_index = 3 ;
	            typeBtn.setImageDrawable(btn_around_on);
	            mHandler.postDelayed(btnWaitRunnable, 100);
	            showTypeDialog();
	        }
	    });

	    // The friends, search and list buttons each open Wowplan with the current coordinates and
	    // a different INDEX value (6, 3 and 4), adding SEQ only when logged in.
	    this.findFridensBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	           btn_blink_index = 4 ;
	           findFridensBtn.setImageDrawable(btn_friend_on);
	           mHandler.postDelayed(btnWaitRunnable, 100);
	           Intent intent = new Intent(MainMap.this,Wowplan.class);
	           intent.putExtra("LAT", myLat);
	           intent.putExtra("LNG", myLng);
	           intent.putExtra("INDEX", 6);
	           intent.putExtra("TITLE", "");
	           if(StaticVal.IS_LOGIN) intent.putExtra("SEQ", seq);
	           startActivity(intent);
	        }
	    });

	    this.addrSearchBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	           btn_blink_index = 5;
	           addrSearchBtn.setImageDrawable(btn_search_on);
	           mHandler.postDelayed(btnWaitRunnable, 100);
	           Intent intent = new Intent(MainMap.this,Wowplan.class);
	           intent.putExtra("LAT", myLat);
	           intent.putExtra("LNG", myLng);
	           intent.putExtra("INDEX", 3);
	           intent.putExtra("TITLE", "");
	           if(StaticVal.IS_LOGIN) intent.putExtra("SEQ", seq);
	           startActivity(intent);
	        }
	    });

	    this.toListBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Log.i("toListBtnClick", "To List Button Clicked!!!");
				btn_blink_index = 6;
				toListBtn.setImageDrawable(btn_list_on);
				mHandler.postDelayed(btnWaitRunnable, 100);
				Intent intent = new Intent(MainMap.this,Wowplan.class);
				intent.putExtra("LAT", myLat);
				intent.putExtra("LNG", myLng);
				intent.putExtra("INDEX", 4);
				intent.putExtra("TITLE", "");
				if(StaticVal.IS_LOGIN) intent.putExtra("SEQ", seq);
				startActivity(intent);
			}
		});

	    this.zoomInBtn.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v) {
	           btn_blink_index = 7 ;
	           zoomInBtn.setImageDrawable(btn_zoonin_on);
	           mHandler.postDelayed(btnWaitRunnable, 100);
	           mc.zoomIn();
	       }
	    });

	    this.zoomOutBtn.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v) {
	           btn_blink_index = 8 ;
	           zoomOutBtn.setImageDrawable(btn_zoomout_on);
	           mHandler.postDelayed(btnWaitRunnable, 100);
	           mc.zoomOut();
	       }
	    });

	    // Each navigation button first records and paints itself as the current page; buttons 1, 2
	    // and 4 then require a login and show the login prompt instead, while buttons 3 and 5 open
	    // Wowplan either way.
	    this.imageBtn1.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	           currentPage = 1;
	           setNavImages();
	           if(!StaticVal.IS_LOGIN) showLoginAlert();
	           else {
	               Intent intent = new Intent(MainMap.this,Wowplan.class);
	               intent.putExtra("LAT", myLat);
	               intent.putExtra("LNG", myLng);
	               intent.putExtra("INDEX", 5);
	               intent.putExtra("TITLE", "");
	               intent.putExtra("currentPage", 1);
	               if(StaticVal.IS_LOGIN) {
	            	   Log.i("seq : ", seq);
	            	   intent.putExtra("SEQ", seq);
	               }
	               startActivity(intent);
	           }
	        }
	    });

	    this.imageBtn2.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v) {
	           currentPage = 2;
	           setNavImages();
	           if(!StaticVal.IS_LOGIN) showLoginAlert();
	           else {
	               // The friend map needs real coordinates, so with no position yet it shows a
	               // toast instead of starting FriendMap.
	               if(myLat!=null && myLng!=null){
	            	   Intent intent = new Intent(MainMap.this,FriendMap.class);
	            	   intent.putExtra("LAT", myLat);
	            	   intent.putExtra("LNG", myLng);
	            	   intent.putExtra("SEQ", seq);
	            	   startActivity(intent);
	        	   } else {
	        	       Toast.makeText(MainMap.this, "현재 위치에서는 GPS를 수신할 수 없습니다.", Toast.LENGTH_SHORT).show();
	                }
	           }
	        }
	    });

	    this.imageBtn3.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v) {
	           currentPage = 3;
	           setNavImages();
	               Intent intent = new Intent(MainMap.this,Wowplan.class);
	               intent.putExtra("LAT", myLat);
	               intent.putExtra("LNG", myLng);
	               intent.putExtra("INDEX", 9);
	               intent.putExtra("TITLE", "");
	               intent.putExtra("currentPage", 3);
	               if(StaticVal.IS_LOGIN) intent.putExtra("SEQ", seq);
	               startActivity(intent);
	        }
	    });

	    this.imageBtn4.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	           currentPage = 4;
	           setNavImages();
	           if(!StaticVal.IS_LOGIN) showLoginAlert();
	           else {
	               Intent intent = new Intent(MainMap.this,Wowplan.class);
	               intent.putExtra("LAT", myLat);
	               intent.putExtra("LNG", myLng);
	               intent.putExtra("INDEX", 10);
	               intent.putExtra("TITLE", "");
	               intent.putExtra("currentPage", 4);
	               if(StaticVal.IS_LOGIN) intent.putExtra("SEQ", seq);
	               startActivity(intent);
	           }
	        }
	    });

	    this.imageBtn5.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	           currentPage = 5;
	           setNavImages();
	           Intent intent = new Intent(MainMap.this,Wowplan.class);
	           intent.putExtra("LAT", myLat);
	           intent.putExtra("LNG", myLng);
	           intent.putExtra("INDEX", 11);
	           intent.putExtra("TITLE", "");
	           intent.putExtra("currentPage", 5);
	           if(StaticVal.IS_LOGIN) intent.putExtra("SEQ", seq);
	           startActivity(intent);
	        }
	    });

	    // Turning the wish filter off needs no login, but turning it on does: without a login the
	    // prompt is shown and the handler returns before the flag, image or reload change. The
	    // gone button below follows the same rule.
	    this.wishChkBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	           typeIndex =0;
	           if(wishPlace) {
	               wishPlace = false;
	               wishChkBtn.setImageDrawable(wish);
	           }
	           else {
	               if(!StaticVal.IS_LOGIN){
	                   showLoginAlert();
	                   return ;
	               }
	               wishPlace = true;
	               wishChkBtn.setImageDrawable(wishOn);
	           }
	           showDialog(DEFAULT_PROGRESS_BAR);
	           mHandler.postDelayed(mWaitRunnable, 500);
	        }
	    });
	    this.goneChkBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	           typeIndex =0;
	           if(gonePlace) {
	               gonePlace = false;
	               goneChkBtn.setImageDrawable(gone);
	           }
	           else {
	               if(!StaticVal.IS_LOGIN){
	                   showLoginAlert();
	                   return ;
	               }

	               gonePlace = true;
	               goneChkBtn.setImageDrawable(goneOn);
	           }
	           showDialog(DEFAULT_PROGRESS_BAR);
	           mHandler.postDelayed(mWaitRunnable, 500);
	        }
	    });

	    // On first start a known position gives the close zoom, a pan and a reload 500 ms later;
	    // with no position the map opens at the wide zoom and no places are loaded. getMyGeoPoint
	    // may itself show the location settings dialog.
	    this.mc = this.mapView.getController();
	    if(this.getMyGeoPoint()!=null){
	       this.mc.setZoom(StaticVal.ZOOM_IDX);
	       this.mc.animateTo(this.getMyGeoPoint());
	       mHandler.postDelayed(mWaitRunnable, 500);
	    }
	    else {
	       mc.setZoom(StaticVal.KOREA_ZOOM_IDX);
	    }
	}

	/**
	 * Repaints the five navigation buttons from currentPage. Page 0 restores only the normal
	 * images and leaves backgrounds as they are; pages 1 to 5 give the chosen button its
	 * highlighted image and highlighted background and reset the other four, for example page 3
	 * highlights imageBtn3 only.
	 */
	public void setNavImages() {
	    if(currentPage<6) {
	       if(currentPage==0) {
	           imageBtn1.setImageDrawable(image1);
	           imageBtn2.setImageDrawable(image2);
	           imageBtn3.setImageDrawable(image3);
	           imageBtn4.setImageDrawable(image4);
	           imageBtn5.setImageDrawable(image5);
	       } else {
	           if(currentPage==1){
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
	           } else if(currentPage==2) {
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
	           } else if(currentPage==3) {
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
	           } else if(currentPage==4) {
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
	           }else if(currentPage==5) {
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
	}

	/**
	 * The map never shows a route, so this MapActivity hook always reports false.
	 */
	@Override
	protected boolean isRouteDisplayed(){
	    return false;
	}

	@Override
	protected void onPause(){
	    // Location updates are stopped while the screen is not visible; onResume registers the
	    // listener again with whichever provider it picks.
	    this.myLocationManager.removeUpdates(this.myLocationListener);
	    Log.i("onPause", "On PAUSE");
	    super.onPause();
	}

	/**
	 * Starts a SessionSet task, then picks a location source: with GPS and network both off it
	 * shows the settings dialog and returns; with only network on it needs a last network fix or
	 * returns after a toast; with GPS on it prefers the last GPS fix, then the last network fix,
	 * then the fixed fallback coordinates. Each chosen source is converted to microdegrees, e.g. a
	 * latitude of 37.5 becomes 37500000.0, and the listener is re-registered with that provider.
	 */
	@Override
	protected void onResume(){
	    super.onResume();
	    SessionSet ss = new SessionSet();
	    ss.execute("");
	    try{
	       if (!this.myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
	
	           if(!this.myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
	               gpsConfirmDialog();
	               return;
	           } else {
	               if(this.myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)==null) {
	            	   Toast.makeText(this, "현재 위치에서는 GPS를 수신할 수 없습니다.", Toast.LENGTH_SHORT).show();
	            	   return;
	               }
	
	               // removeUpdates before requestLocationUpdates leaves the shared listener
	               // registered with only the chosen provider.
	               this.myLocationManager.removeUpdates(this.myLocationListener);
	               StaticVal.BL_GPS=true;
	               this.myLat=myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude()*1E6;
	               this.myLng=myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude()*1E6;
	               this.myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, this.myLocationListener);
	           }
	       }else{
	           if(this.myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)==null) {
	               if(this.myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)==null) {
	            	   Toast.makeText(this, "현재 위치에서는 GPS를 수신할 수 없습니다.", Toast.LENGTH_SHORT).show();
	                   // Fallback coordinates in microdegrees used when neither provider has a
	                   // last fix; on this path no updates are requested and BL_GPS is not set
	                   // here.
	                   myLat = 36392452.4125;
	                   myLng = 1.2731410637500001E08;
	               } else {
	                   this.myLocationManager.removeUpdates(this.myLocationListener);
	                   StaticVal.BL_GPS=true;
	                   this.myLat=myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude()*1E6;
	                   this.myLng=myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude()*1E6;
	                   this.myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, this.myLocationListener);
	               }
	           }else{
	               this.myLocationManager.removeUpdates(this.myLocationListener);
	               this.myLat=myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude()*1E6;
	               this.myLng=myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude()*1E6;
	               this.myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this.myLocationListener);
	               StaticVal.BL_GPS=true;
	           }
	       }
	       // Only paths that reach this line refresh myLocationPoint; the early returns and any
	       // exception keep the previous point.
	       this.myLocationPoint = new GeoPoint(this.myLat.intValue(),this.myLng.intValue());
	    } catch (Exception e){
	    	return;
	    }

	
	    Log.i("onPause", "On Resume");
	}

	/**
	 * Asks before leaving; confirming sets the splash flag so the next launch shows the splash
	 * again, empties the cache directory and finishes, while cancelling just closes the dialog.
	 */
	@Override
	public void onBackPressed() {
	    AlertDialog.Builder ad =new AlertDialog.Builder(MainMap.this);
	    ad.setTitle("종료 확인");
	    ad.setMessage("정말로 종료하시겠습니까?");
	    ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	StaticVal.BL_LOADING_IMG = true;
        		clearApplicationCache(null);
	            finish();
	        }
	    });

	    ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	dialog.dismiss();
	        }
	    });
	    ad.show();
	  }

	/**
	 * Offers a login; confirming opens Wowplan with INDEX 7 and the current coordinates, without
	 * SEQ because the user is not logged in.
	 */
	public void showLoginAlert() {
	    AlertDialog.Builder ad =new AlertDialog.Builder(MainMap.this);
	    ad.setTitle("로그인");
	    ad.setMessage("로그인 되어 있지 않습니다.\n로그인 하시겠습니까?");
	    ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	           Intent intent = new Intent(MainMap.this,Wowplan.class);
	           intent.putExtra("LAT", myLat);
	           intent.putExtra("LNG", myLng);
	           intent.putExtra("INDEX", 7);
	           intent.putExtra("TITLE", "");
	           startActivity(intent);
	      }
	    });
	    ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	dialog.dismiss();
	        }
	    });
	    ad.show();
	}

	/**
	 * Clear Cache
	 * @param dir
	 */
	private void clearApplicationCache(java.io.File dir){
	    // A null argument means start from the app's cache directory; recursion passes each
	    // subdirectory in explicitly.
	    if(dir==null)
	        dir = getCacheDir();
	    if(dir==null)
	        return ;
	    // Walks depth first and deletes files only; the directories themselves stay. listFiles
	    // returns null for a non-directory or an I/O error, and that exception, like any failure
	    // partway through, is swallowed by the empty catch, leaving the remaining files in place.
	    java.io.File[] children = dir.listFiles();
	    try{
	       for(int i=0;i<children.length;i++)
	           if(children[i].isDirectory())
	               clearApplicationCache(children[i]);
	           else children[i].delete();
	    }catch(Exception e){}
	}

	/**
	 * Runs the same provider cascade as onResume but returns the result: null when both providers
	 * are off (after showing the settings dialog) or when GPS is on and neither provider has a
	 * last fix. When only the network provider is on and it has no fix, the fallback coordinates
	 * are used and a point is still returned. Every non-null return also replaces myLocationPoint.
	 */
	private GeoPoint getMyGeoPoint(){
	    if (!myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	        if(!myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
	            gpsConfirmDialog();
	            return null;
	        } else {
	            if(myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)==null) {
	            	Toast.makeText(this, "현재 위치에서는 GPS를 수신할 수 없습니다.", Toast.LENGTH_SHORT).show();
	                myLat = 36392452.4125;
	                myLng = 1.2731410637500001E08;
	            } else {
	                StaticVal.BL_GPS = true;
	                this.myLocationManager.removeUpdates(this.myLocationListener);
	                this.myLat=myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude()*1E6;
	                this.myLng=myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude()*1E6;
	                this.myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, this.myLocationListener);
	            }
	        }
	    } else{
	        if(myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)==null) {
	            if(this.myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)==null) {
	            	Toast.makeText(this, "현재 위치에서는 GPS를 수신할 수 없습니다.", Toast.LENGTH_SHORT).show();
	                myLat = 36392452.4125;
	                myLng = 1.2731410637500001E08;
	                return null;
	            }
	            StaticVal.BL_GPS = true;
	            this.myLocationManager.removeUpdates(this.myLocationListener);
	            this.myLat=myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude()*1E6;
	            this.myLng=myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude()*1E6;
	            this.myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, this.myLocationListener);
	        }else{
	            this.myLocationManager.removeUpdates(this.myLocationListener);
	            this.myLat=myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude()*1E6;
	            this.myLng=myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude()*1E6;
	            this.myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this.myLocationListener);
	            StaticVal.BL_GPS=true;
	        }
	    }
	    // Two separate GeoPoint objects with the same coordinates are built, one returned and one
	    // stored in myLocationPoint.
	    GeoPoint geoPoint = new GeoPoint(this.myLat.intValue(),this.myLng.intValue());
	    this.myLocationPoint = new GeoPoint(this.myLat.intValue(),this.myLng.intValue());
	    return geoPoint;
	}

	/**
	 * 지도에 표시할 정보를 요청한다.
	 */
	public void getPlaceList(){
	    // Clearing the overlays and the line flag first means a failed or empty load leaves a map
	    // with no markers and no line.
	    this.isVisibleLine = false;
	    mapView.getOverlays().clear();
	    resultArr = new ArrayList<HashMap<String, String>>();
	    try {
	
	        int kindCode = typeIndex;
	        // Calling showDialog again with the same id only reshows the dialog already created by
	        // onCreateDialog, so callers that showed it first do not get a second one.
	        showDialog(DEFAULT_PROGRESS_BAR);
	        int selMeter = 5000;
	        // Maps the radius index to the query radius in meters and the label; for example
	        // distIndex 4 gives 10000 and "10km", and any value outside 0 to 7 falls back to 5000
	        // and "5km".
	        switch(distIndex) {
	            case 0:
	                selMeter=500;
	                kmeter="500m";
	                break;
	            case 1:
	                selMeter=1000;
	                kmeter="1km";
	                break;
	            case 2:
	                selMeter=3000;
	                kmeter="3km";
	                break;
	            case 3:
	               selMeter=5000;
	               kmeter="5km";
	               break;
	            case 4:
	               selMeter=10000;
	               kmeter="10km";
	               break;
	            case 5:
	               selMeter=20000;
	               kmeter="20km";
	               break;
	            case 6:
	               selMeter=30000;
	               kmeter="30km";
	               break;
	            case 7:
	                selMeter=50000;
	                kmeter="50km";
	                break;
	            default:
	                selMeter=5000;
	                kmeter="5km";
	           }
	
	           // Coordinates are sent in degrees: the microdegree value is truncated by intValue
	           // and divided by 1E6, so 37566500.9 becomes 37566500 and then 37.5665. If myLat is
	           // still null here the call throws and the catch below shows the failure toast.
	           String URL = "http://www.travelmap.example/layout/nearby/map/place_list.php?seq=" + seq
	                + "&lat=" + myLat.intValue()/1E6
	                + "&lng=" + myLng.intValue()/1E6
	                + "&meter=" + selMeter
	                + "&kind=" + kindCode
	                + "&gone=" + (gonePlace ? "1" : "0")
	                + "&wish_go=" + (wishPlace ? "1" : "0")
	           ;
	           // getInputStream returns null after three failed attempts; DocumentBuilder.parse
	           // rejects a null stream, so that case ends in the same catch.
	           InputStream stream = getInputStream(URL);
	           Log.i("URL", URL);
	           DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
	           DocumentBuilder builder = dFactory.newDocumentBuilder();
	           Document doc = builder.parse(stream);
	           stream.close();
	           Element order = doc.getDocumentElement();
	           // Each UNIT element becomes one map; its child elements with the listed names are
	           // stored under upper-case keys and all other children, including whitespace text
	           // nodes, are skipped.
	           NodeList items = order.getElementsByTagName("UNIT");
	
	           for (int i = 0; i < items.getLength(); i++) {
	                  Node item = items.item(i);
	                  NodeList cnodes = item.getChildNodes();
	                  HashMap<String, String> map = new HashMap<String, String>();
	                  for( int j = 0; j < cnodes.getLength(); j++){
	                      Node node = cnodes.item(j);
	                      // A listed element with no text child makes text null and the
	                      // getNodeValue call throws, which fails the whole load through the
	                      // catch.
	                      Node text = node.getFirstChild();
	                      String nodeName = node.getNodeName();
	                      if( "s072_idx".equals(nodeName)) {
	                          map.put("IDX", text.getNodeValue());
	                      } else if( "name".equals(nodeName)) {
	                          map.put("NAME", text.getNodeValue());
	                      }else if( "appointment_date".equals(nodeName)) {
	                          map.put("DATE", text.getNodeValue());
	                      }  else if( "lat".equals(nodeName)) {
	                          map.put("LAT", text.getNodeValue());
	                      } else if( "lng".equals(nodeName)) {
	                          map.put("LNG", text.getNodeValue());
	                      } else if( "type".equals(nodeName)) {
	                          map.put("TYPE", text.getNodeValue());
	                      } else if( "mu_idx".equals(nodeName)) {
	                          map.put("MU_IDX", text.getNodeValue());
	                      } else if( "gone".equals(nodeName)) {
	                          map.put("GONE", text.getNodeValue());
	                      } else if( "wish".equals(nodeName)) {
	                          map.put("WISH", text.getNodeValue());
	                      }
	                  }
	                  resultArr.add(map);
	          }
	          // Categories 1 and 3 and the wish/gone filters use the wide zoom; every other load
	          // uses the close zoom.
	          if(!(typeIndex==1 || typeIndex==3 || gonePlace || wishPlace)){mc.setZoom(StaticVal.ZOOM_IDX); }
	          else { mc.setZoom(StaticVal.KOREA_ZOOM_IDX); }
	          txt_meter.setText(kmeter);
	          // An empty result shows a toast and removes the progress dialog here, because
	          // placeMarker is not reached on this path.
	          if(resultArr.size()==0) {
	        	  Toast.makeText(this, "정보가 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
	        	  removeDialog(DEFAULT_PROGRESS_BAR);
	        	  return ;
	          }
	      } catch (Exception e) {
	            Log.i("mytag", e.getMessage() + "");
	            Toast.makeText(this, "정보를 불러오지 못했습니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
	            removeDialog(DEFAULT_PROGRESS_BAR);
	            return ;
	      }
	      // Markers are placed only once some location path has set BL_GPS; placeMarker is where
	      // the progress dialog is removed after a successful load.
	      if(StaticVal.BL_GPS) placeMarker(resultArr);
	}
	// GPS 확인 메시지
	private void gpsConfirmDialog() {
	    // Non-cancelable, so the only way out is the button, which sets the splash flag, opens the
	    // system location settings, empties the cache and finishes this activity.
	    AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	    alt_bld.setMessage("현재위치를 찾을 수 없습니다. 여행지도를 이용하기 위해서는 '위치 및 보안 설정'을 모두 '사용'으로  설정하고  여행지도 어플을 다시 실행시켜주세요.").setCancelable(false)
	    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	StaticVal.BL_LOADING_IMG = true;
	            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
	        	clearApplicationCache(null);
	            finish();
	        }
	    });
	    AlertDialog alert = alt_bld.create();
	    alert.setTitle("GPS 설정 확인");
	    alert.setIcon(R.drawable.icon);
	    alert.show();
	}

	// 연결이 안 되면 세 번까지 재시도한다.
	private InputStream getInputStream(String para_url) {
	// Makes up to three immediate attempts without any delay and returns the first stream that
	// opens; each failure is logged and the loop moves on, and null is returned when all three
	// fail.
	for (int tries = 0; tries < 3; tries++) {
		URL url;
		try {
			url = new URL(para_url);
		    URLConnection con = url.openConnection();
		    InputStream is = con.getInputStream();
		    return is;
		    } catch (Exception e) {
		    	Log.i("mytag", e.getMessage());
		    }
		}
	return null;
	}

	/**
	 * Builds one SitesOverlay from the resultArr field and adds it to the map; the default marker
	 * is given zero-size bounds, so items whose marker is not replaced use that zero-size
	 * drawable.
	 */
	private void placeMarker(ArrayList arr){
	    Resources res = getResources();
	    Drawable marker = res.getDrawable(android.R.drawable.ic_menu_myplaces);
	    marker.setBounds(0, 0, 0, 0);
	    mapView.getOverlays().add(new SitesOverlay(marker));
	    // Requests a redraw so the new overlay appears, then removes the progress dialog that the
	    // load left showing.
	    mapView.postInvalidate();
	    mapView.invalidate();
	    removeDialog(DEFAULT_PROGRESS_BAR);
	}

	private void onShowDialog(OverlayItem item, int index){
	    // Titles are built as TYPE,NAME,MU_IDX, so element 1 is the name: "3,Park,42" gives
	    // "Park". A name containing a comma yields only its first part.
	    place_name = item.getTitle().split(",")[1];
	    Intent intent = new Intent(MainMap.this, CustomDialog.class);
	    intent.putExtra("INDEX", index);
	    intent.putExtra("TITLE", item.getTitle());
	    // The marker position is passed as integer microdegrees; CustomDialog's result 1 hands
	    // back LAT and LNG in the same form for the line target.
	    intent.putExtra("LAT", item.getPoint().getLatitudeE6());
	    intent.putExtra("LNG", item.getPoint().getLongitudeE6());
	    intent.putExtra("SEQ", seq);
	    startActivityForResult(intent, CUSTOM_DIALOG);
	}

	private void showListdialog(){
	    Intent intent = new Intent(MainMap.this, RadiusDistDialog.class);
	    startActivityForResult(intent, RADIUS_DIALOG);
	}

	private void showTypeDialog(){
	    Intent intent = new Intent(MainMap.this, TypeDialog.class);
	    startActivityForResult(intent, TYPE_DIALOG);
	}

	private void confirmDialog(String confirm) {
	    AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	    alt_bld.setMessage(confirm).setCancelable(false)
	    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	
	        public void onClick(DialogInterface dialog, int id) {
	           dialog.cancel();
	        }
	    });
	    AlertDialog alert = alt_bld.create();
	    alert.setTitle("여행지도");
	    alert.setIcon(R.drawable.icon);
	    alert.show();
	}


	/**
	 * Decodes results from the three picker activities. For CUSTOM_DIALOG the result code picks an
	 * action and cases 2 to 4 rely on layItem, which onTap sets before the dialog opens. For the
	 * radius and type pickers the result code itself is the new index.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    if(requestCode == CUSTOM_DIALOG) {
	       switch(resultCode) {
	           case 1: {
	               Log.i("BTN CLICK", "BTN 1 CLICK");
	               isVisibleLine = true;
	               // Result 1 requires the returned intent and its extras to be present; the new
	               // target is drawn on the next invalidate because isVisibleLine is now true.
	               int LAT = intent.getExtras().getInt("LAT");
	               int LNG = intent.getExtras().getInt("LNG");
	               lineTargetGeoPoint = new GeoPoint(LAT, LNG);
	               mapView.invalidate();
	               break;
	           }
	           case 2: {
	               Log.i("BTN CLICK", "BTN 2 CLICK");
	               Log.i("MU_IDX", layItem.getSnippet());
	               // Results 2 and 3 show the progress dialog and post the wish or gone request
	               // 500 ms later; that runnable removes the dialog on failure or schedules a
	               // reload on success.
	               showDialog(DEFAULT_PROGRESS_BAR);
	               mHandler.postDelayed(mWishRunnable, 500);
	               break;
	           }
	           case 3: {
	               Log.i("BTN CLICK", "BTN 3 CLICK");
	               Log.i("MU_IDX", layItem.getSnippet());
	               showDialog(DEFAULT_PROGRESS_BAR);
	               mHandler.postDelayed(mGoneRunnable, 500);
	               break;
	           }
	           case 4: {
	               Log.i("BTN CLICK", "BTN 0 CLICK");
	               Log.i("MU_IDX", layItem.getSnippet());
	               // Result 4 opens Wowplan with INDEX 12 and the tapped place's MU_IDX and full
	               // title, adding SEQ only when logged in.
	               Intent addrListIntent = new Intent(MainMap.this,Wowplan.class);
	               addrListIntent.putExtra("LAT", myLat);
	               addrListIntent.putExtra("LNG", myLng);
	               addrListIntent.putExtra("INDEX", 12);
	               addrListIntent.putExtra("MU_IDX", layItem.getSnippet());
	               addrListIntent.putExtra("TITLE", layItem.getTitle());
	               if(StaticVal.IS_LOGIN) addrListIntent.putExtra("SEQ", seq);
	               startActivity(addrListIntent);
	               break;
	           }
	       }
	    } else if(requestCode==RADIUS_DIALOG){
	       // RESULT_OK means no new choice; any other code, including 0, becomes the radius index,
	       // so the picker returns the index itself as its result code.
	       if(resultCode != RESULT_OK) {
	           distIndex = resultCode;
	           showDialog(DEFAULT_PROGRESS_BAR);
	           mHandler.postDelayed(mWaitRunnable, 500);
	       }
	    } else if(requestCode==TYPE_DIALOG){
	       if(resultCode != RESULT_OK) {
	           // A new category clears both wish and gone filters and their images, so a category
	           // load is never combined with those filters.
	           typeIndex = resultCode;
	           showDialog(DEFAULT_PROGRESS_BAR);
	           if(gonePlace || wishPlace) {
	               gonePlace = false;
	               wishPlace = false;
	               goneChkBtn.setImageDrawable(gone);
	               wishChkBtn.setImageDrawable(wish);
	           }
	           mHandler.postDelayed(mWaitRunnable, 500);
	       }
	    }
	}

	/**
	 * Runs getPlaceList on the thread of mHandler, which was created with the activity on the main
	 * thread, so the whole network load and parse happen on that thread.
	 */
	private Runnable mWaitRunnable = new Runnable() {
		public void run() {
	    getPlaceList();
		}
	};

	/**
	 * Sends wish=1 for the tapped place's MU_IDX and reads the text of the first RESULT element:
	 * "FAIL" shows the already-registered message and removes the progress dialog, any other value
	 * shows the success message and schedules a reload, which removes the dialog itself. A missing
	 * RESULT, a parse failure or a null stream all end in the generic failure message.
	 */
	private Runnable mWishRunnable = new Runnable() {
		public void run() {
	    String url = "http://www.travelmap.example/layout/nearby/ajax/ajax_set_gone_wish.php?seq=" + seq
				+ "&wish=1" + "&&mu_idx=" + layItem.getSnippet();
		InputStream is = getInputStream(url);
		Log.i("URL", url);
		try {
		
		    DocumentBuilderFactory dFactory = DocumentBuilderFactory
					.newInstance();
		    DocumentBuilder builder = dFactory.newDocumentBuilder();
		    Document doc = builder.parse(is);
		    is.close();
		    Element order = doc.getDocumentElement();
		    NodeList items = order.getElementsByTagName("RESULT");
		    Node item = items.item(0);
		    Node node = item.getChildNodes().item(0);
		    String result = node.getNodeValue();
		    Log.i("RESULT", result);
		
		    if("FAIL".equals(result)) {
                    confirmDialog(place_name + "은(는) 이미 등록되어 있는 장소입니다.");
		        removeDialog(DEFAULT_PROGRESS_BAR);
		    } else {
                    confirmDialog(place_name + "을(를) 내가 가보고 싶은 장소로 등록하였습니다.");
					mHandler.postDelayed(mWaitRunnable, 500);
		    }
		} catch (Exception e) {
		    confirmDialog("등록하지 못했습니다.\n잠시 후 다시 시도해 주세요.");
		    removeDialog(DEFAULT_PROGRESS_BAR);
		}
		}
	};

	/**
	 * Same flow as the wish request, but sends gone=1 and uses the visited-place success message.
	 */
	private Runnable mGoneRunnable = new Runnable() {
		public void run() {
	    String url = "http://www.travelmap.example/layout/nearby/ajax/ajax_set_gone_wish.php?seq=" + seq
	        + "&gone=1" + "&&mu_idx=" + layItem.getSnippet();
	
	    InputStream is = getInputStream(url);
	    Log.i("URL", url);
	    try {
			
			DocumentBuilderFactory dFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = dFactory.newDocumentBuilder();
			Document doc = builder.parse(is);
			is.close();
			Element order = doc.getDocumentElement();
			NodeList items = order.getElementsByTagName("RESULT");
			Node item = items.item(0);
			Node node = item.getChildNodes().item(0);
			String result = node.getNodeValue();
			Log.i("RESULT", result);
			
			if("FAIL".equals(result)) {
				confirmDialog(place_name + "은(는) 이미 등록되어 있는 장소입니다.");
				removeDialog(DEFAULT_PROGRESS_BAR);
			} else {
				confirmDialog(place_name + "을(를) 내가 다녀온 장소로 등록하였습니다.");
				mHandler.postDelayed(mWaitRunnable, 500);
			}
		} catch (Exception e) {
		    confirmDialog("등록하지 못했습니다.\n잠시 후 다시 시도해 주세요.");
		    removeDialog(DEFAULT_PROGRESS_BAR);
		}
		}
	};

	/**
	 * GPS 정보를 수신하는 클래스
	 */
	private class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location loc) {
	    // Fixes with a latitude or longitude of exactly 0 are ignored; accepted fixes update the
	    // microdegree coordinates and the point used by SitesOverlay.draw, and the redraw moves
	    // the position icon and radius circle without reloading places.
	    if (loc != null && loc.getLatitude() != 0 && loc.getLongitude() != 0){
			myLat=loc.getLatitude()*1E6;
			myLng=loc.getLongitude()*1E6;
			
			myLocationPoint=new GeoPoint(myLat.intValue(),myLng.intValue());
			Log.i("New Position", myLat+" / "+myLng);
			mapView.postInvalidate();
			mapView.invalidate();
		}
		}

		/**
		 * Provider and status changes are ignored; provider choice is redone only in onResume and
		 * getMyGeoPoint.
		 */
		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Overlay that turns the current resultArr into map markers, draws the radius circle, the
	 * position icon and an optional line around myLocationPoint, and reports taps back to the
	 * activity. Items are built only in the constructor, so a new overlay is created for each
	 * load.
	 */
	private class SitesOverlay extends ItemizedOverlay<OverlayItem>{
		/**
		 * Index i here matches the index that ItemizedOverlay passes to createItem and onTap.
		 */
		private List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker=null;

	    public SitesOverlay(Drawable marker){
	    	super(marker);
	       this.marker = marker;
	       GeoPoint p;
	       Iterator<HashMap<String, String>> itr = resultArr.iterator();
	       int i = 0;
	       double lat;
	       double lng;
	       int latI;
	       int lngI;
	       int nodeType;
	       OverlayItem overlayitem;
	
	       // With no known position no items are added and populate() is not called, so the
	       // overlay shows no markers.
	       if(myLocationPoint!=null){
	           while(itr.hasNext()){
	               HashMap map = itr.next();
	               // Every map must hold LAT, LNG, TYPE, NAME and MU_IDX or toString throws;
	               // coordinates are converted from degree strings, so "37.5" becomes 37500000.0
	               // and then the int 37500000.
	               lat = Double.parseDouble(map.get("LAT").toString())*1E6;
	               lng = Double.parseDouble(map.get("LNG").toString())*1E6;
	               latI = (int)lat;
	               lngI = (int)lng;
	               p = new GeoPoint(latI, lngI);
	               // The title packs TYPE, NAME and MU_IDX separated by commas and the snippet
	               // carries MU_IDX alone; onShowDialog and the wish/gone requests rely on this
	               // layout.
	               overlayitem = new OverlayItem(p, map.get("TYPE").toString() + "," + map.get("NAME").toString() + "," + map.get("MU_IDX").toString(), map.get("MU_IDX").toString());
	               items.add(overlayitem);
	         
	               // With the gone filter each item first gets the red flag, replaced by the blue
	               // flag when GONE parses to 0; a missing or non-numeric GONE keeps the red flag.
	               // The wish filter always uses the blue flag.
	               if(gonePlace) {
	                   items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.img_rflag)));
	            	   try {
	            		   nodeType = Integer.parseInt(map.get("GONE").toString());
	            		   if(nodeType==0){
	                           items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.img_bflag)));
	                       }
	            	   }catch (Exception e){}
	               } else if(wishPlace) {
	                   items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.img_bflag)));
	               } else {
	            	   // Without filters TYPE must be an integer string because it is parsed
	            	   // outside any catch; values 1 to 15 pick the matching m_NN marker and any
	            	   // other number keeps the zero-size default.
	            	   nodeType = Integer.parseInt(map.get("TYPE").toString());
	      
	            	   switch (nodeType){
	            	   case 1:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_01)));
	                       break;
	            	   case 2:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_02)));
	                       break;
	            	   case 3:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_03)));
	                       break;
	                   case 4:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_04)));
	                       break;
	            	   case 5:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_05)));
	                       break;
	            	   case 6:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_06)));
	                       break;
	            	   case 7:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_07)));
	                       break;
	            	   case 8:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_08)));
	                       break;
	            	   case 9:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_09)));
	                       break;
	            	   case 10:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_10)));
	                       break;
	            	   case 11:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_11)));
	                       break;
	            	   case 12:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_12)));
	                       break;
	            	   case 13:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_13)));
	                       break;
	            	   case 14:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_14)));
	                       break;
	            	   case 15:  
	                       items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_15)));
	                       break;
	            	   }
	               }
	               i++;
	               Log.i("LAT / LNG", latI + " / " + lngI);
	           }
	
	           // populate() must run after items is filled, since it is what makes ItemizedOverlay
	           // read size() and createItem().
	           populate();
	      }
	   }

	   @Override
	    protected OverlayItem createItem(int i){
	       return(items.get(i));
	   }

	   @Override
	    public void draw(Canvas canvas, MapView mapView,
	            boolean shadow) {
	        // Markers are drawn with shadow forced off on both the shadow and non-shadow passes;
	        // the circle, icon and line are drawn only on the non-shadow pass.
	        super.draw(canvas, mapView, false);
	        boundCenterBottom(marker);
            if(myLocationPoint!=null){
                if(!shadow){
                    Projection projection = mapView.getProjection();
                    Point myPoint = new Point();
                    projection.toPixels(myLocationPoint, myPoint);
                    int selMeter =6000;
                    // The drawn circle uses 1.2 times the query radius for the same index, e.g.
                    // distIndex 0 queries 500 m but draws 600 m; an index outside 0 to 7 keeps
                    // 6000 m.
                    switch(distIndex){
                        case 0:
                            selMeter = 600;
                            break;
                        case 1:
                            selMeter = 1200;
                            break;
                        case 2:
                            selMeter = 3600;
                            break;
                        case 3:
                           selMeter = 6000;
                           break;
                        case 4:
                           selMeter = 12000;
                           break;
                        case 5:
                           selMeter = 24000;
                           break;
                        case 6:
                           selMeter = 36000;
                           break;
                        case 7:
                            selMeter = 60000;
                            break;
                    }
	 
                    // metersToEquatorPixels uses the scale at the equator, and the result becomes
                    // the half-width of the square that bounds the oval around the current
                    // position.
                    float rad = projection.metersToEquatorPixels(selMeter);
                    RectF oval = new RectF(myPoint.x - rad, myPoint.y - rad,
                            myPoint.x + rad, myPoint.y + rad);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                    //현재위치 주변에 색상 입히기 (반경 표시)
                    paint.setColor(Color.BLUE);
                    // Alpha 10 of 255 keeps the filled circle faint enough for the map to show
                    // through.
                    paint.setAlpha(10);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawOval(oval, paint);

                    //현재위치 표시하기 
	               Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.positionicon);
	               // The position icon is decoded on every draw and placed with its bottom centre
	               // on the point: a 40 x 60 bitmap at (100, 200) is drawn from (80, 140).
	               int x = bitmap.getWidth();
	               int y = bitmap.getHeight();
	               canvas.drawBitmap(bitmap, myPoint.x - (x/2), myPoint.y - y, null);
	
	               // The line reuses the circle's Paint, switching to gray at alpha 100 with a
	               // 3-pixel stroke; getPlaceList clears isVisibleLine on each load.
	               if(isVisibleLine) {
	                   GeoPoint toGeoPoint = lineTargetGeoPoint;
	                   Point toPoint = new Point();
	                   projection.toPixels(toGeoPoint, toPoint);
	                   paint.setColor(Color.GRAY);
	                   paint.setAlpha(100);
	                   paint.setStrokeWidth(3);
	                   canvas.drawLine(myPoint.x, myPoint.y, toPoint.x, toPoint.y, paint);
	               }
	           }
	        }
	  }

	   /**
	    * Stores the tapped item for onActivityResult cases 2 to 4 before opening the dialog, and
	    * returns true so the tap is treated as handled.
	    */
	   @Override
	    protected boolean onTap(int i){
	       layItem = items.get(i);
	       Log.i("Index", i+"");
	       onShowDialog(layItem, i);
	       return(true);
	   }

	   public int size(){
	       return(items.size());
	   }
	}

	/**
	 * Only DEFAULT_PROGRESS_BAR creates a dialog; any other id returns null. The dialog is kept in
	 * progressDialog, and because removeDialog discards it, the next showDialog calls this method
	 * again for a new one.
	 */
	protected Dialog onCreateDialog(int id) {
	    MyProgressDialog dialog = null;
	    if (id == DEFAULT_PROGRESS_BAR) {
	        progressDialog = MyProgressDialog.show(this, "", "", true, true, null);
	        dialog = progressDialog;
	    }
	    return dialog;
	}
	
	/**
	 * Holds the most recently created progress dialog; onCreateDialog replaces it each time it
	 * runs.
	 */
	public MyProgressDialog progressDialog;
}
