/*
 * Shows a map of places fetched from a web service around a start coordinate, drawing a
 * translucent radius circle, one marker per place and a row of buttons that open other screens.
 * onCreate reads the start coordinate and any stored login, wires the buttons, then takes the map
 * controller and schedules the first fetch through mHandler. Each fetch shows a progress dialog
 * and then runs getPlaceList on the UI thread, which fills resultArr from XML; placeMarker turns
 * that list into a SitesOverlay and removes the dialog. The filters distIndex, typeIndex,
 * wishPlace and gonePlace are changed by buttons or by results from dialog activities, and the
 * next fetch reads them. Tapping a marker stores it in layItem and opens CustomDialog, whose
 * result can draw a line, register the place as wish or gone, or open a list screen.
 */
package nearby.co.kr;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SubMap extends MapActivity {
    /**
     * Request codes passed to startActivityForResult, which onActivityResult branches on. Dialog
     * ids such as DEFAULT_PROGRESS_BAR are a separate space, so RADIUS_DIALOG and
     * DEFAULT_PROGRESS_BAR both being 1 does not clash.
     */
    static final int CUSTOM_DIALOG 	= 0;
    static final int RADIUS_DIALOG 	= 1;
    static final int TYPE_DIALOG 	= 2;
    
    MapView mapView;
    MapController mc;
    
    /* Location 관련 변수 */
    Double myLat;					// 위치 정보 관련 변수( 위도 )
    /**
     * Like myLat, holds degrees multiplied by 1E6, so 37.5 is stored as 37500000.0, the unit
     * GeoPoint takes after intValue(). Both stay null until getMyGeoPoint or MyLocationListener
     * assigns them.
     */
    Double myLng;					// 위치 정보 관련 변수( 경도 )
    /**
     * Center of the radius circle and start of the optional line in SitesOverlay.draw. While it is
     * null, SitesOverlay builds no items and draws nothing extra.
     */
    GeoPoint myLocationPoint;		// 위치 정보 저장 객체
    int distEventCnt = 0;
    int typeEventCnt = 0;
    
    /* DB 관련 변수 */
    DBAdapter dbAdapter;
    
    /* 버튼 컨트롤 변수 */
    
    ImageView myLocationBtn;	// 마이 로케이션 버튼 컨트롤
    ImageView typeBtn;			// 종류 표시 버튼
    ImageView selectRadiusBtn;	// 반경 거리 버튼
    ImageView zoomInBtn;		// 줌 인 버튼
    ImageView zoomOutBtn;		// 줌 아웃 버튼
    ImageView toListBtn;		// 리스트 화면 전환 버튼
    ImageView addrSearchBtn;	// 주소 검색 버튼
    ImageView findFridensBtn;	// 친구 찾기 버튼
    
    /**
     * Created along with the activity, so it posts to the UI thread. Every delayed fetch, button
     * restore and wish/gone request goes through it and runs in posting order on that thread.
     */
    Handler mHandler = new Handler();
    
    /**
     * Set by a CUSTOM_DIALOG result of 1 and cleared at the start of each getPlaceList, so any
     * refetch removes the line.
     */
    boolean isVisibleLine = false;		// 라인 표시 여부
    /**
     * Index into the radius tables. getPlaceList maps 0..7 to 500 m through 50 km, and draw maps
     * the same index to a circle 1.2 times wider. Any other value behaves like 3, the starting
     * value, which means 5 km.
     */
    int distIndex = 3;					// 반경 거리 인덱스 변수
    /**
     * Sent as the kind parameter. Values 1 and 3 also switch the map to StaticVal.KOREA_ZOOM_IDX.
     * The my-location, wish and gone buttons reset it to 0.
     */
    int typeIndex = 0;					// 유형 인덱스 벼수
    

    
    /**
     * Replaced by each getPlaceList call and read by the SitesOverlay constructor. Each map holds
     * whichever of IDX, NAME, DATE, LAT, LNG, TYPE, MU_IDX, GONE and WISH the XML supplied for one
     * place.
     */
    ArrayList<HashMap<String, String>> resultArr;	// 서버로 부터 받아온 리스트 저장 객체
    
    /**
     * Marker last tapped in SitesOverlay.onTap. onActivityResult and the wish/gone runnables read
     * its snippet (MU_IDX) and title, so they rely on a tap having happened first.
     */
    OverlayItem layItem;
    /**
     * End point of the gray line, in E6 units, taken from a CustomDialog result.
     */
    GeoPoint lineTargetGeoPoint = null;		// 라인 대상 위치 정보 저장 객체
    
    /**
     * Member id sent with every web request. It stays "0" when the login table has no row.
     */
    String seq = "0"; 	// 회원 식별자
    /**
     * Label shown in txt_meter, set together with the meter value in getPlaceList.
     */
    String kmeter = ""; // 반경거리

    /**
     * Tells btnWaitRunnable which button (1 to 8) to switch back to its normal image. Each toolbar
     * click listener sets it just before posting the runnable.
     */
    int btn_blink_index = 0;
    
  //검색한 좌표정보로 화면 오픈을 위한 파라메터
    Double search_lat = 0d;
    /**
     * Start coordinate from the launching intent, already multiplied by 1E6. getMyGeoPoint copies
     * it into myLat/myLng only when both values are above zero.
     */
    Double search_lng = 0d;
    
    /**
     * Dialog id for showDialog and removeDialog; onCreateDialog builds a MyProgressDialog for it.
     */
    final int DEFAULT_PROGRESS_BAR = 1;
    public MyProgressDialog progressDialog;
    
    String userName;		/* 사용자 이름 */
    String password;		/* 암호 */
    
    AlertDialog.Builder alertDialog;
    
    /**
     * The "RESULT" extra of the launching intent. It must contain LAT and LNG in degrees.
     */
    HashMap data;
    
    TextView txt_meter;
    
    /**
     * Filters sent as the gone and wish_go flags. While either is on, markers use
     * img_rflag/img_bflag and the map uses the country zoom. Turning either on requires a login.
     */
    boolean wishPlace = false;
    boolean gonePlace = false;
    
    Resources r;
    
    ImageView imageBtn1;
    ImageView imageBtn2;
    ImageView imageBtn3;
    ImageView imageBtn4;
    ImageView imageBtn5;
    
    ImageView wishChkBtn;
    ImageView goneChkBtn;
    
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
    
    
    /**
     * Each pair is the normal and highlighted image of one toolbar button. A click shows the _on
     * image, and btnWaitRunnable restores the plain one 100 ms later.
     */
    Drawable btn_myp;
    Drawable btn_myp_on;
    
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
    
    Drawable btn_zoonin;
    Drawable btn_zoonin_on;
    
    Drawable btn_zoomout;
    Drawable btn_zoomout_on;
    
   
    
    
    @Override
    protected boolean isRouteDisplayed() {
        // Returns false because no route is shown on this map.
        return(false);
    }
    
    

    @Override
    protected void onPause() {
    	Log.i("onPause", "On PAUSE");
    	
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	Log.i("onPause", "On Resume");
    	
    	super.onResume();
    	
    }
    
    
    
    /**
     * Loads the start coordinate and stored login, looks up views and images, and wires the
     * listeners. Only after that does it take the map controller and schedule the first fetch,
     * because getPlaceList and several listeners call mc.
     */
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainmap);
        
        Intent intent = getIntent();
        // getExtras() and the RESULT map are used unchecked, so a launch without them throws. LAT
        // and LNG are parsed as degrees and scaled by 1E6, so "37.5" becomes 37500000.0.
        data = (HashMap) intent.getExtras().get("RESULT");
        search_lat = Double.parseDouble(data.get("LAT").toString()) * 1E6;
        search_lng = Double.parseDouble(data.get("LNG").toString()) * 1E6;   
        
        // 와이파이 연결 상태 확인
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info =  cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null) info.isConnectedOrConnecting();
        
        dbAdapter = new DBAdapter(this);
        
        
        // Only the first row is used. Any row at all marks the user as logged in through
        // StaticVal.IS_LOGIN and StaticVal.SEQ.
        String sql = " select username, password, seq  from login ";
		Cursor rs = dbAdapter.excuteQuery( sql );
		Log.i("RS.Count", "" + rs.getCount());
        
		if( rs.getCount() != 0 ){
			/* 로그인 하기 */
			rs.moveToNext();
			
			// Columns are read by position, in the order of the select list: username, password,
			// seq.
			userName = rs.getString(0);
			password = rs.getString(1);
			seq = rs.getString(2);
			// The buttons read this shared flag to decide between adding SEQ, showing
			// showLoginAlert, or proceeding.
			StaticVal.IS_LOGIN = true;
			Log.i("SEQ", seq);
			StaticVal.SEQ = seq;

			Log.d("AddList","userName : " + userName);
			Log.d("AddList","seq : " + seq);
		}
		
		rs.close();
		dbAdapter.close();
        
        
        /* MapView 설정 */
        mapView = (MapView) findViewById(R.id.map);
        myLocationBtn = (ImageView) findViewById(R.id.getmyposition);
        selectRadiusBtn = (ImageView) findViewById(R.id.selectradius);
        toListBtn = (ImageView) findViewById(R.id.tolist);
        typeBtn = (ImageView) findViewById(R.id.typebtnimage);
        addrSearchBtn = (ImageView) findViewById(R.id.searchimage);
        findFridensBtn = (ImageView) findViewById(R.id.friendsimage);
        wishChkBtn = (ImageView) findViewById(R.id.wishchk);
        goneChkBtn = (ImageView) findViewById(R.id.gonechk);
        zoomInBtn = (ImageView) findViewById(R.id.zoomin);
        zoomOutBtn = (ImageView) findViewById(R.id.zoomout);
        txt_meter = (TextView) findViewById(R.id.txt_meter);
        
        r = getResources();
        
        imageBtn1 = (ImageView) findViewById(R.id.nav1Img);
        imageBtn2 = (ImageView) findViewById(R.id.nav2Img);
        imageBtn3 = (ImageView) findViewById(R.id.nav3Img);
        imageBtn4 = (ImageView) findViewById(R.id.nav4Img);
        imageBtn5 = (ImageView) findViewById(R.id.nav5Img);
        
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
        
        btn_myp = r.getDrawable(R.drawable.btn_myp);
        btn_myp_on = r.getDrawable(R.drawable.btn_myp_on);
        btn_near = r.getDrawable(R.drawable.btn_near);
        btn_near_on = r.getDrawable(R.drawable.btn_near_on);
        btn_around = r.getDrawable(R.drawable.btn_around);
        btn_around_on = r.getDrawable(R.drawable.btn_around_on);
        btn_friend = r.getDrawable(R.drawable.btn_friend);
        btn_friend_on = r.getDrawable(R.drawable.btn_friend_on);
        btn_search = r.getDrawable(R.drawable.btn_search);
        btn_search_on = r.getDrawable(R.drawable.btn_search_on);
        btn_list = r.getDrawable(R.drawable.btn_list);
        btn_list_on = r.getDrawable(R.drawable.btn_list_on);
        btn_zoonin = r.getDrawable(R.drawable.btn_zoonin);
        btn_zoonin_on = r.getDrawable(R.drawable.btn_zoonin_on);
        btn_zoomout = r.getDrawable(R.drawable.btn_zoomout);
        btn_zoomout_on = r.getDrawable(R.drawable.btn_zoomout_on);
        
      
        // 마이로케이션 버튼 클릭 리스너 등록
        myLocationBtn.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		Log.i("myLocation Click", "Mylocation Clicked!");
        		// Highlights the button and restores it after 100 ms. It then recenters on the
        		// start or last known point, shows the progress dialog, and schedules a fetch 500
        		// ms later with typeIndex reset to 0.
        		btn_blink_index = 1;
        		myLocationBtn.setImageDrawable(btn_myp_on);
        		mHandler.postDelayed(btnWaitRunnable, 100);
        		// 현재 위치 정보를 가져옴
				if(getMyGeoPoint() != null){
					showDialog(DEFAULT_PROGRESS_BAR);
        			typeIndex = 0;
        			mHandler.postDelayed(mWaitRunnable, 500);   			
					// getPlaceList uses myLat/myLng rather than the map center, so this animation
					// only changes what is on screen.
					mc.animateTo(myLocationPoint);
				}
        	}
        });
        
        // 셀렉트 라디우스 버튼 클릭 리스너 등록
        selectRadiusBtn.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		// Opens RadiusDistDialog. The chosen index comes back as the result code in
        		// onActivityResult.
        		btn_blink_index = 2;
        		selectRadiusBtn.setImageDrawable(btn_near_on);
        		mHandler.postDelayed(btnWaitRunnable, 100);
        		showListdialog();
        	}
       });
        
        // 타입 버튼 클릭 리스너 등록
        typeBtn.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		// Opens TypeDialog. The chosen kind comes back as the result code in
        		// onActivityResult.
        		btn_blink_index = 3;
        		typeBtn.setImageDrawable(btn_around_on);
        		mHandler.postDelayed(btnWaitRunnable, 100);
        		showTypeDialog();
           	}
       });
        
        
        // 친구 찾기 버튼 클릭 리스너 등록
        findFridensBtn.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		btn_blink_index = 4;
        		findFridensBtn.setImageDrawable(btn_friend_on);
        		mHandler.postDelayed(btnWaitRunnable, 100);
        		
           		// INDEX tells Wowplan what to show; this class uses 3, 4, 5, 6, 7, 9, 10, 11 and
           		// 12. Coordinates are the E6 Doubles and may be null. SEQ is added only for a
           		// logged-in user.
           		Intent intent = new Intent(SubMap.this, Wowplan.class);
            		 intent.putExtra("LAT", myLat);
            		 intent.putExtra("LNG", myLng);
            		 intent.putExtra("INDEX", 6);
            		 intent.putExtra("TITLE", "");
        		if(StaticVal.IS_LOGIN)
        		 intent.putExtra("SEQ", seq);
            		 startActivity(intent);	
           	}
       });
        
        // 주소 검색 버튼 클릭 리스너 등록
        addrSearchBtn.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		btn_blink_index = 5;
        		addrSearchBtn.setImageDrawable(btn_search_on);
        		mHandler.postDelayed(btnWaitRunnable, 100);
        		
        		
           		Intent intent = new Intent(SubMap.this, Wowplan.class);
           		 intent.putExtra("LAT", myLat);
       			 intent.putExtra("LNG", myLng);
           		 intent.putExtra("INDEX", 3);
            		 intent.putExtra("TITLE", "");
        		if(StaticVal.IS_LOGIN)
        		 intent.putExtra("SEQ", seq);
            		 startActivity(intent);	
           	}
       });
        
        // 리스트 버튼 클릭 리스너 등록
        toListBtn.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		Log.i("toListBtnClick", "To List Button Clicked!!!");
        		btn_blink_index = 6;
        		toListBtn.setImageDrawable(btn_list_on);
        		mHandler.postDelayed(btnWaitRunnable, 100);
        		
        		//메인 클래스를 리스트로 전환
        		Intent intent = new Intent(SubMap.this, Wowplan.class);
           		
           		// Unlike the other buttons, sends the coordinate received at start
           		// (search_lat/search_lng) instead of myLat/myLng. Both are in degrees times 1E6.
           		intent.putExtra("LAT", search_lat);
       			intent.putExtra("LNG", search_lng);
           		intent.putExtra("INDEX", 4);
           		intent.putExtra("TITLE", "");
           		if(StaticVal.IS_LOGIN)
           			intent.putExtra("SEQ", seq);
                startActivity(intent);	    		
           	}
       });
        
        // 줌인 버튼 클릭 리스너 등록
        zoomInBtn.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		btn_blink_index = 7;
        		zoomInBtn.setImageDrawable(btn_zoonin_on);
        		mHandler.postDelayed(btnWaitRunnable, 100);
        		// StaticVal.ZOOM_IDX moves in step with the controller. getPlaceList resets the
        		// zoom to it, so this keeps the level the user chose.
        		StaticVal.ZOOM_IDX++;
        		mc.zoomIn();
        	}
       });
        
        // 줌 아웃 버튼 클릭 리스너 등록
        zoomOutBtn.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		btn_blink_index = 8;
        		zoomOutBtn.setImageDrawable(btn_zoomout_on);
        		mHandler.postDelayed(btnWaitRunnable, 100);
        		StaticVal.ZOOM_IDX--;
        		mc.zoomOut();
        	}
       });

        imageBtn1.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		Log.i("CLICK", "IMAGE BTN 01 CLICKED!");
        		// Requires a login. Without one, the login prompt appears and nothing else opens.
        		if(!StaticVal.IS_LOGIN) showLoginAlert();
        		else{
            		Intent intent = new Intent(SubMap.this, Wowplan.class);
               		 intent.putExtra("LAT", myLat);
               		 intent.putExtra("LNG", myLng);
               		 intent.putExtra("INDEX", 5);
               		 intent.putExtra("TITLE", "");
               		 intent.putExtra("currentPage", 1);
            		 if(StaticVal.IS_LOGIN)
            		 intent.putExtra("SEQ", seq);
               		 startActivity(intent);        			
        		}

           	}
       });
        
        imageBtn2.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		Log.i("CLICK", "IMAGE BTN 02 CLICKED!");
        		if(!StaticVal.IS_LOGIN) showLoginAlert();
        		else{
        			// FriendMap needs a position, so a toast is shown instead while myLat or myLng
        			// is null.
        			if((myLat != null) && (myLng != null)){

        				Intent intent = new Intent(SubMap.this, FriendMap.class);
        					intent.putExtra("LAT", myLat);
        					intent.putExtra("LNG", myLng);
        					intent.putExtra("TITLE", "");
        					intent.putExtra("currentPage", 2);
        					if(StaticVal.IS_LOGIN)
        						intent.putExtra("SEQ", seq);
        					startActivity(intent);
        			}else{
        				Toast.makeText(SubMap.this, "현재위치를 일시적으로 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
        			}
        		}

           	}
       });
        
        imageBtn3.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		Log.i("CLICK", "IMAGE BTN 03 CLICKED!");
        		
           		// Opens without a login check. SEQ is added only when logged in.
           		Intent intent = new Intent(SubMap.this, Wowplan.class);
           		 intent.putExtra("LAT", myLat);
       			 intent.putExtra("LNG", myLng);
           		 intent.putExtra("INDEX", 9);
            		 intent.putExtra("TITLE", "");
            		 intent.putExtra("currentPage",  3);
            		 if(StaticVal.IS_LOGIN)intent.putExtra("SEQ", seq);
           		 startActivity(intent);

           	}
       });
        
        imageBtn4.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		Log.i("CLICK", "IMAGE BTN 04 CLICKED!");
        		
        		// Requires a login, like the first navigation button.
        		if(!StaticVal.IS_LOGIN) showLoginAlert();
        		else{
                	Intent intent = new Intent(SubMap.this, Wowplan.class);
               		 intent.putExtra("LAT", myLat);
           			 intent.putExtra("LNG", myLng);
               		 intent.putExtra("INDEX", 10);
                		 intent.putExtra("TITLE", "");
                		 intent.putExtra("currentPage", 4);
                		 if(StaticVal.IS_LOGIN)
                    		 intent.putExtra("SEQ", seq);
               		 startActivity(intent);        			
        		}

           	}
       });
        
        imageBtn5.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		Log.i("CLICK", "IMAGE BTN 05 CLICKED!");
           		// Opens without a login check, like the third navigation button.
           		Intent intent = new Intent(SubMap.this, Wowplan.class);
           		 intent.putExtra("LAT", myLat);
       			 intent.putExtra("LNG", myLng);
           		 intent.putExtra("INDEX", 11);
            		 intent.putExtra("TITLE", "");
            		 intent.putExtra("currentPage", 5);
            		 if(StaticVal.IS_LOGIN)
                		 intent.putExtra("SEQ", seq);
           		 startActivity(intent);
           	}
       });
        
        
        wishChkBtn.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		
        		// Turning the wish filter off needs no login. Turning it on does, and without one
        		// the method returns before fetching. Each accepted toggle refetches with
        		// typeIndex 0.
        		typeIndex = 0;
        		
        		if(wishPlace) { 
        			wishPlace = false; 
        			wishChkBtn.setImageDrawable(wish);
        		}
        		else{ 
        			if(!StaticVal.IS_LOGIN){
        				showLoginAlert();
        				return;
        			}
        			
        			wishPlace = true;
        			wishChkBtn.setImageDrawable(wishOn);
        		}
        		
        		showDialog(DEFAULT_PROGRESS_BAR);
    			mHandler.postDelayed(mWaitRunnable, 500);
    			
           	}
       });
        
        goneChkBtn.setOnClickListener(new ImageView.OnClickListener(){
        	public void onClick(View arg0) {
        		
        		// Same toggle as the wish button, for the gone filter. Both filters can be on at
        		// once; SitesOverlay then follows the gone marker rules.
        		typeIndex = 0;
        		
        		if(gonePlace) {
        			gonePlace = false;
        			goneChkBtn.setImageDrawable(gone);
        		}
        		else{
        			if(!StaticVal.IS_LOGIN){ 
        				showLoginAlert();
        				return;
        			}
        			gonePlace = true;
        			goneChkBtn.setImageDrawable(goneOn);
        		}
        		
        		showDialog(DEFAULT_PROGRESS_BAR);
    			mHandler.postDelayed(mWaitRunnable, 500);
           	}
       });
        
        // The controller is taken only here. The first call that needs it is the fetch scheduled
        // just below.
        mc = mapView.getController();
        mc.setZoom(StaticVal.ZOOM_IDX);
        
        
        // Centers on the start coordinate and shows the progress dialog before scheduling the
        // first fetch 500 ms later. This puts the dialog on screen before getPlaceList blocks the
        // UI thread.
        if(getMyGeoPoint() != null){
        	mc.setZoom( mapView.getZoomLevel() );
        	mc.animateTo(getMyGeoPoint());
        	showDialog(DEFAULT_PROGRESS_BAR);
    		mHandler.postDelayed(mWaitRunnable, 500);
        }
        
    }
    
    
    /**
     * Shown by buttons that need a login. Confirming opens Wowplan with INDEX 7 and no SEQ;
     * cancelling only dismisses the prompt.
     */
    public void showLoginAlert(){
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
    	
		ad.setTitle("로그인");
		ad.setMessage("로그인 되어 있지 않습니다.\n로그인 하시겠습니까?");
		ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
	    		Intent intent = new Intent(SubMap.this, Wowplan.class);
	       		 intent.putExtra("LAT", myLat);
			     intent.putExtra("LNG", myLng);
	       		 intent.putExtra("INDEX", 7);
	    		 intent.putExtra("TITLE", "");	
	    		 startActivity(intent);
			}
		});
		ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		ad.show();

    }
    
    /**
     * Returns a new GeoPoint from myLat/myLng and stores an equal one in myLocationPoint. When
     * both start values are above zero, it first overwrites myLat/myLng, so a start of 37.5/127.0
     * gives GeoPoint(37500000, 127000000). Start values at or below zero are not copied, so
     * myLat/myLng must already be set, or intValue() throws.
     */
    private GeoPoint getMyGeoPoint(){

        if(search_lat > 0 && search_lng > 0 ){	// 처음에 좌표값을 파라메터로 받았을때
        	myLat = search_lat;
        	myLng = search_lng;   	
        }
        
        GeoPoint p = new GeoPoint(myLat.intValue(), myLng.intValue());
        myLocationPoint = new GeoPoint(myLat.intValue(), myLng.intValue());
        
        return p;
    }
    
    
    /**
     * Runs on the UI thread from mWaitRunnable. It first removes the previous overlay. On success
     * or an empty result it hands off to placeMarker, which removes the progress dialog; on any
     * exception it removes the dialog itself.
     */
    public void getPlaceList(){
    	
    	isVisibleLine = false;
    	// Clearing first removes the old SitesOverlay, so markers and circle disappear until
    	// placeMarker adds a new one.
    	mapView.getOverlays().clear();
    	resultArr =  new ArrayList<HashMap<String, String>>();   	
		 try {
    		 int selMeter = 0;
       	  
             int kindCode = typeIndex;            
             // Example: distIndex 2 sends meter=3000 and shows "3km". Any index outside 0..7 falls
             // back to 5000 and "5km".
             switch (distIndex){
             	case 0: selMeter = 500; kmeter = "500m"; break;
             	case 1: selMeter = 1000; kmeter = "1km"; break;
             	case 2: selMeter = 3000; kmeter = "3km"; break;
             	case 3: selMeter = 5000; kmeter = "5km"; break;
             	case 4: selMeter = 10000; kmeter = "10km"; break;
             	case 5: selMeter = 20000; kmeter = "20km"; break;
             	case 6: selMeter = 30000; kmeter = "30km"; break;
             	case 7: selMeter = 50000; kmeter = "50km"; break;
             	default: selMeter = 5000; kmeter = "5km";
             }
             
      	  // Coordinates go back to degrees: myLat 37500000.0 gives intValue 37500000, and dividing
      	  // by 1E6 gives 37.5. The gone and wish_go parameters are "1" or "0" from the two
      	  // filters.
      	  String URL = "http://www.placemap.example/layout/nearby/map/place_list.php?seq="
   			  + seq
    		  + "&lat=" + (myLat.intValue() / 1E6) + "&lng=" + (myLng.intValue() / 1E6)
    		  + "&meter=" + selMeter + "&kind=" + kindCode + "&gone=" + (gonePlace ? "1" : "0")
    		  + "&wish_go=" +  (wishPlace ? "1" : "0");
              
      	  // getInputStream returns null after three failed tries. builder.parse then throws, and
      	  // the catch below reports the failure.
      	  InputStream stream = getInputStream(URL);
   		 
   		 Log.i("URL", URL);
   		 
	 
		 DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
		 DocumentBuilder builder = dFactory.newDocumentBuilder();
		 Document doc = builder.parse(stream);
		 stream.close();
		 Element order = doc.getDocumentElement();
		 // Each UNIT element becomes one map, in document order. Whitespace children are text
		 // nodes named "#text", which match none of the tags and are skipped.
		 NodeList items = order.getElementsByTagName("UNIT");
		
			 for (int i = 0; i < items.getLength(); i++) {
			    
				 Node item = items.item(i);	
				 NodeList cnodes = item.getChildNodes();
			
					 		HashMap<String, String> map = new HashMap<String, String>();
					  		for (int j = 0; j < cnodes.getLength(); j++) {
								    Node node = cnodes.item(j);
									// A matched element with no child leaves text null. The
									// resulting exception reaches the catch, and the whole fetch
									// is reported as failed. Tags not listed are ignored.
									Node text = node.getFirstChild();
									String nodeName = node.getNodeName();
								
									if ("s072_idx".equals(nodeName)) { map.put("IDX", text.getNodeValue()); }
									else if ("name".equals(nodeName)) { map.put("NAME", text.getNodeValue()); }
									else if ("appointment_date".equals(nodeName)) {map.put("DATE", text.getNodeValue());}
									else if ("lat".equals(nodeName)) {map.put("LAT", text.getNodeValue());}
									else if ("lng".equals(nodeName)) { map.put("LNG", text.getNodeValue());}
									else if ("type".equals(nodeName)) { map.put("TYPE", text.getNodeValue()); }
									else if ("mu_idx".equals(nodeName)) { map.put("MU_IDX", text.getNodeValue());  }
									else if ("gone".equals(nodeName)) {  map.put("GONE", text.getNodeValue());  }
									else if ("wish".equals(nodeName)) { map.put("WISH", text.getNodeValue());}								
								}		
					 		
					  		resultArr.add(map);
					    }		 
		 
		 // 유형 1, 3 이거나 wish , gone일 때 확대 레벨 수정
		 if(typeIndex == 1 || typeIndex == 3 || gonePlace || wishPlace) mc.setZoom( StaticVal.KOREA_ZOOM_IDX );
		 else mc.setZoom( StaticVal.ZOOM_IDX );
		 
		 // The radius label is updated even when no places come back.
		 txt_meter.setText(kmeter);
		 
		 // An empty result still goes through placeMarker, so the circle is redrawn and the
		 // progress dialog is removed.
		 if(resultArr.size() == 0){
			 /*
			  * 해당 좌표의 장소가 존재하지 않습니다. 
			  */
			 Toast.makeText(this, "정보가 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
			 placeMarker(resultArr);
			 return;
		 }
		 
        } catch (Exception e) {
        	// Appending "" turns a null exception message into the text "null".
        	Log.i("mytag", e.getMessage() + "");
        	Toast.makeText(this, "정보를 불러오지 못했습니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
        	removeDialog(DEFAULT_PROGRESS_BAR);
        	return;
        }
         
        placeMarker(resultArr);
    } 
    
    /**
     * Posted with a 500 ms delay after showDialog at each fetch site, so getPlaceList runs only
     * after the dialog has been drawn.
     */
    private Runnable mWaitRunnable = new Runnable() {
		public void run() {
			getPlaceList();
		}
	};
	
	/**
	 * Sets the highlighted button back to its normal image 100 ms after the click. btn_blink_index
	 * picks the button; values outside 1..8 change nothing.
	 */
	private Runnable btnWaitRunnable = new Runnable() {
		public void run() {
			//여기서 각각 버튼상태 정리해준다.
			switch(btn_blink_index){
				case 1: myLocationBtn.setImageDrawable(btn_myp); break;
				case 2: selectRadiusBtn.setImageDrawable(btn_near); break;
				case 3: typeBtn.setImageDrawable(btn_around); break;
				case 4: findFridensBtn.setImageDrawable(btn_friend); break;
				case 5: addrSearchBtn.setImageDrawable(btn_search); break;
				case 6: toListBtn.setImageDrawable(btn_list); break;
				case 7: zoomInBtn.setImageDrawable(btn_zoonin); break;
				case 8: zoomOutBtn.setImageDrawable(btn_zoomout); break;
			}
			
			
			
		}
	};
    
    
  /*
   * 	http 통신 후 inputStream 을 리턴한다.
   * 	
   */
    private InputStream getInputStream(String para_url){
    	 
    	// Makes up to three attempts, logging each failure and retrying at once. The callers close
    	// the returned stream after parsing. A null result means every attempt failed.
    	for(int tries = 0; tries < 3; tries++){
            try {
				 URL url = new URL(para_url);
	             URLConnection con = url.openConnection();
	         	 InputStream is = con.getInputStream();
	         	 return is;
				 
            } catch (Exception e) {
            	Log.i("mytag", e.getMessage());
            	continue;
            }
    	}   	
    	return null;
 
    }
    
    /**
     * Updates myLat/myLng and myLocationPoint from a location fix and redraws, so the circle
     * follows the new point. getMyGeoPoint overwrites these values again whenever the start
     * coordinate is above zero.
     */
    private class MyLocationListener implements LocationListener {
    	public void onLocationChanged(Location loc) {
           // Fixes with exactly 0 in either axis are ignored. Others are scaled by 1E6, like the
           // other coordinates here.
           if (loc != null && loc.getLatitude() != 0 && loc.getLongitude() != 0) {      
           
                     myLat = loc.getLatitude() * 1E6;
                     myLng = loc.getLongitude() * 1E6;
                     myLocationPoint = new GeoPoint(myLat.intValue(), myLng.intValue());
                     
                     Log.i( "New Position" , myLat + " / " + myLng );
                     
                     mapView.postInvalidate();
                     mapView.invalidate();
                 
             }
         }

        
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
    

    
    
 // 지도에 마커를 표시한다.
    private void placeMarker(ArrayList arr){
    	 // 지도에 핀을 표시
         Drawable marker = getResources().getDrawable(
                    android.R.drawable.ic_menu_myplaces);
         // The default marker gets empty bounds. Items whose TYPE is outside 1..15 keep this
         // default image, and draw later re-bounds it with boundCenterBottom.
         marker.setBounds(0, 0, 0, 0);
         // SitesOverlay builds its items from the resultArr field that getPlaceList has just
         // filled.
         mapView.getOverlays().add(new SitesOverlay(marker));
         mapView.postInvalidate();
         mapView.invalidate();
    	
         // Ends each fetch that reaches this point. removeDialog discards the managed dialog, so
         // the next showDialog calls onCreateDialog again.
         removeDialog(DEFAULT_PROGRESS_BAR);
    }
    
    
	/**
	 * Opens CustomDialog for the tapped marker. It passes the item index, the title
	 * ("TYPE,NAME,MU_IDX"), the E6 coordinates as ints, and seq. The user's choice returns as the
	 * result code for CUSTOM_DIALOG.
	 */
	private void onShowDialog(OverlayItem item, int index){
  	  
  	  /* 커스텀 다이얼로그 호출 */
  	  Intent intent = new Intent(this, CustomDialog.class);
  	  intent.putExtra("INDEX", index);
  	  intent.putExtra("TITLE", item.getTitle());
  	  intent.putExtra("LAT", item.getPoint().getLatitudeE6());
  	  intent.putExtra("LNG", item.getPoint().getLongitudeE6());
  	  intent.putExtra("SEQ", seq);
  	  
  	  startActivityForResult(intent, CUSTOM_DIALOG);
  	  
    }
    
    /**
     * Holds one OverlayItem per row of resultArr, and its draw method also paints the search
     * circle, a center image and an optional line. items is filled once in the constructor and not
     * changed later. createItem and size serve ItemizedOverlay after populate().
     */
    private class SitesOverlay extends ItemizedOverlay<OverlayItem> {
        private List<OverlayItem> items = new ArrayList<OverlayItem>();
        private Drawable marker=null;

        public SitesOverlay(Drawable marker) {
                super(marker);
                
                this.marker=marker;   
                
                Double latD;
                Double lngD;
                
                // Rows become items only when myLocationPoint is set, and populate() is called
                // only in that branch.
                Iterator itr = resultArr.iterator();
                int i = 0;
                if(myLocationPoint != null){
                	while (itr.hasNext()){
                		HashMap map1 = (HashMap) itr.next();
                		// LAT and LNG must be present and numeric. "37.5" becomes 37500000 after
                		// scaling and intValue truncation.
                		latD = Double.parseDouble(map1.get("LAT").toString()) * 1E6;	
                		lngD = Double.parseDouble(map1.get("LNG").toString()) * 1E6;
                		
                		int latI = latD.intValue();
                		int lngI = lngD.intValue(); 
                		GeoPoint p = new GeoPoint( latI, lngI);                		
                		// The title packs TYPE, NAME and MU_IDX separated by commas. The snippet
                		// is MU_IDX alone, which the wish/gone requests send as mu_idx.
                		OverlayItem overlayitem = new OverlayItem(p, map1.get("TYPE").toString() + "," + map1.get("NAME").toString() + "," + map1.get("MU_IDX").toString()
                													, map1.get("MU_IDX").toString());
                		items.add(overlayitem);           	
                		
                		// 마커 표시를 다르게
                		if(gonePlace){
                			
                			// With the gone filter, each item starts with img_rflag and switches
                			// to img_bflag only when GONE parses to 0. A missing or non-numeric
                			// GONE keeps img_rflag. i is always the index of the item just added.
                			items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.img_rflag)));
                			try{
                				int nodeType = Integer.parseInt(map1.get("GONE").toString());	
                				if(nodeType == 0)items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.img_bflag)));	
                			}catch(Exception e){}

                		} 
                		else if(wishPlace) 
                		items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.img_bflag)));                                                                                                                                                                                                                                                           
                		else{
                			// TYPE must parse as an int here. Values 1 to 15 select m_01 through
                			// m_15; other values leave the default marker from placeMarker.
                			int nodeType = Integer.parseInt(map1.get("TYPE").toString());		
                			// 유형별 마커
                			switch(nodeType){
                			case 1 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_01))); break;
                			case 2 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_02))); break;
                			case 3 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_03))); break;
                			case 4 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_04))); break;
                			case 5 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_05))); break;
                			case 6 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_06))); break;
                			case 7 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_07))); break;
                			case 8 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_08))); break;
                			case 9 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_09))); break;
                			case 10 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_10))); break;
                			case 11 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_11))); break;
                			case 12 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_12))); break;
                			case 13 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_13))); break;
                			case 14 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_14))); break;
                			case 15 : items.get(i).setMarker(boundCenterBottom(getResources().getDrawable(R.drawable.m_15))); break;
                			}
                		}
                		
                		i++;
                		Log.i("LAT / LNG", latI + " / " + lngI);
                	    
                	}	
                	// populate() lets ItemizedOverlay read the items through size() and
                	// createItem().
                	populate();
                }  
        }
        
        @Override
        protected OverlayItem createItem(int i) {
                return(items.get(i));
        }
        
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, false);
                 
            boundCenterBottom(marker);
 
            
            if(myLocationPoint != null){
            	// The circle, center image and line are drawn only in the non-shadow pass, so they
            	// appear once per frame.
            	if(!shadow){
                    Projection projection = mapView.getProjection();
                    Point myPoint = new Point();
                    projection.toPixels(myLocationPoint, myPoint);

                    // The circle radius is 1.2 times the fetch radius getPlaceList uses for the
                    // same index. For example, index 3 fetches 5000 m and draws 6000 m. Unknown
                    // indices fall back to 6000.
                    int selMeter = 0;
                 	 switch (distIndex){
                 	 case 0: selMeter = 600; break;
                     case 1: selMeter = 1200; break;
                     case 2: selMeter = 3600; break;
                  	 case 3: selMeter = 6000; break;
                  	 case 4: selMeter = 12000; break;
                  	 case 5: selMeter = 24000; break;
                  	 case 6: selMeter = 36000; break;
                  	 case 7: selMeter = 60000; break;
                  	 default: selMeter = 6000;
                 	 }
                 	 
                 	// metersToEquatorPixels uses the equator's scale at the current zoom, so the
                 	// circle's pixel size depends on zoom, not on latitude.
                 	float rad = projection.metersToEquatorPixels(selMeter);
                    
                     // Bounding box of a circle of radius rad centered on myPoint.
                     RectF oval = new RectF(myPoint.x-rad,
                                            myPoint.y-rad,
                                            myPoint.x+rad,
                                            myPoint.y+rad);
                   
                     Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                     rectPaint.setColor(Color.BLUE);
                     // Setting alpha after the color makes the fill almost transparent (10 of
                     // 255).
                     rectPaint.setAlpha(10);
                     rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                     

                     
                     canvas.drawOval(oval, rectPaint);
                     
                     //중간에 bitmap이미지 넣기 
                     Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_searp);
                     int x = bitmap.getWidth();
                     int y = bitmap.getHeight();
                     // Places the image with its horizontal center and bottom edge on the point. A
                     // 40x60 image at (200, 300) is drawn from (180, 240).
                     canvas.drawBitmap(bitmap, myPoint.x - (x/2), myPoint.y - y, null);
                     
                     // isVisibleLine is turned on only in onActivityResult, right before
                     // lineTargetGeoPoint is assigned, so the target exists whenever this branch
                     // runs.
                     if(isVisibleLine){
                          GeoPoint toGeoPoint = lineTargetGeoPoint;
                          Point toPoint = new Point();
                          projection.toPixels(toGeoPoint, toPoint);
                        
                          // Reuses the same Paint, resetting color, alpha and width for a gray,
                          // more opaque 3-pixel line.
                          rectPaint.setColor(Color.GRAY);
                          rectPaint.setAlpha(100);
                          rectPaint.setStrokeWidth(3);
                          canvas.drawLine(myPoint.x, myPoint.y, toPoint.x, toPoint.y, rectPaint);
                                 
                     }                     
                    }
            	}
            }    
      
        @Override       
        protected boolean onTap(int i) {
        		// Keeps the tapped item for the later CustomDialog result and for the wish/gone
        		// runnables. Returning true marks the tap as handled.
        		layItem = items.get(i);
        		Log.i("Index", i + "");
        		onShowDialog(layItem, i);
        		
                return true;
        }
        
        public int size() {
                return(items.size());
        }
    }
    
    private void showListdialog(){
    	  
    	  /* 리스트 다이얼로그 호출 */
    	  Intent intent = new Intent(this, RadiusDistDialog.class);

    	  // The chosen distance index returns as the result code.
    	  startActivityForResult(intent, RADIUS_DIALOG);
    	  
      }
    
    private void showTypeDialog(){
    	
    	  /* 타입 다이얼로그 호출 */
    	  Intent intent = new Intent(this, TypeDialog.class);

    	  // The chosen kind returns as the result code.
    	  startActivityForResult(intent, TYPE_DIALOG);
    	  
      }
    
    // 액티비티로부터 결과가 돌아온 후 호출되는 콜백 메서드
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Dispatches on the request code. For these dialogs, the result code carries the user's
		// choice rather than a standard OK or cancel value.
		super.onActivityResult(requestCode, resultCode, intent);
        
		
		// CustomDialog result codes: 1 draws a line to the LAT/LNG it returns; 2 and 3 register
		// layItem as wish or gone after 500 ms; 4 opens Wowplan with INDEX 12 for layItem. Other
		// codes do nothing.
		if( requestCode == CUSTOM_DIALOG ){
		      switch (resultCode){
		      	  case 1:
		      		  Log.i("BTN CLICK", "BTN 1 CLICK");
		      		  
		      		  isVisibleLine = true;
		      		  
		      		  // The extras are read unchecked, so result 1 needs an intent with int LAT
		      		  // and LNG in E6 units.
		      		  int LAT = intent.getExtras().getInt("LAT");
		      		  int LNG = intent.getExtras().getInt("LNG");
		      		  
		      		  lineTargetGeoPoint = new GeoPoint(LAT, LNG);
		      		  mapView.invalidate();
		      		  
		      		  break;
		      	  case 2:
		      		  Log.i("BTN CLICK", "BTN 2 CLICK");
		      		  Log.i("MU_IDX", layItem.getSnippet());
		      		  
		      		  showDialog(DEFAULT_PROGRESS_BAR);
		      		  
		      		  // The progress dialog stays up through the request. mWishRunnable either
		      		  // removes it on failure or schedules a refetch whose placeMarker removes it.
		      		  mHandler.postDelayed(mWishRunnable, 500);

		      		  break;
		      	  case 3:
		      		  Log.i("BTN CLICK", "BTN 3 CLICK");
		      		  Log.i("MU_IDX", layItem.getSnippet());
		      		  showDialog(DEFAULT_PROGRESS_BAR);
		      		  mHandler.postDelayed(mGoneRunnable, 500);
		      		
		      		  break;
		      	  case 4:
		      		  Log.i("BTN CLICK", "BTN 0 CLICK");
		      		  Log.i("MU_IDX", layItem.getSnippet());
		      		  
		      		  Intent addrListIntent = new Intent(this, Wowplan.class);
		      		  addrListIntent.putExtra("LAT", myLat);
		      		  addrListIntent.putExtra("LNG", myLng);
		      		  addrListIntent.putExtra("INDEX", 12);
		      		  addrListIntent.putExtra("MU_IDX", layItem.getSnippet());
		      		  addrListIntent.putExtra("TITLE", layItem.getTitle());
		      		  
		      		  if(StaticVal.IS_LOGIN)
		      			  addrListIntent.putExtra("SEQ", seq);

		      		  startActivity(addrListIntent);	
		      		  
		      		  break;
		      }
        }else if( requestCode == RADIUS_DIALOG){
        	// -1 means no choice. Any other code becomes distIndex, and getPlaceList maps values
        	// outside 0..7 to 5 km.
        	if(resultCode != -1){
        		distIndex = resultCode;
	    		showDialog(DEFAULT_PROGRESS_BAR);
    			mHandler.postDelayed(mWaitRunnable, 500);
        	}      	
        }else if( requestCode == TYPE_DIALOG){ 
        	if(resultCode != -1){
        		// A type choice clears both filters and resets their images, so the new kind is
        		// shown with TYPE markers rather than img_rflag/img_bflag. The list is then
        		// refetched.
        		typeIndex = resultCode;
        		
        		showDialog(DEFAULT_PROGRESS_BAR);
        		if(gonePlace || wishPlace){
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
	 * Registers the tapped place as wish, sending seq and layItem's MU_IDX, and reads the text of
	 * the first RESULT element. "FAIL" shows a toast and removes the dialog. Any other text shows
	 * a toast and schedules a refetch 500 ms later, leaving the dialog for placeMarker to remove.
	 * Runs on the UI thread.
	 */
	private Runnable mWishRunnable = new Runnable() {
		public void run() {
			String wishUrl = "http://www.placemap.example/layout/nearby/ajax/ajax_set_gone_wish.php?seq=" 
				+ seq 
				+ "&wish=1"
				+ "&&mu_idx=" + layItem.getSnippet();
			// After three failed tries this is null, and builder.parse inside the try throws into
			// the catch.
			InputStream wishStream = getInputStream(wishUrl);
	 		
	 		Log.i("URL", wishUrl);
	 		
	 		 try {
	          
	          DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
	   		  DocumentBuilder builder = dFactory.newDocumentBuilder();
	   		  Document doc = builder.parse(wishStream);
	   		  wishStream.close();
	   		  Element order = doc.getDocumentElement();
	   		  
	   		  // A response with no RESULT element, or with an empty one, throws here and is
	   		  // handled as a failure.
	   		  Node item = order.getElementsByTagName("RESULT").item(0);
	   		  Node node = item.getChildNodes().item(0); 		  		   
	   		  String result = node.getNodeValue();
	   		
	   		  Log.i("RESULT", result);
	   		  if("FAIL".equals(result)){
	   			  Toast.makeText(SubMap.this, "이미 등록되어 있는 지점입니다.", Toast.LENGTH_SHORT).show();
	   			  removeDialog(DEFAULT_PROGRESS_BAR);
	   		  }
	   		  else{
	   			  Toast.makeText(SubMap.this, "등록되었습니다.", Toast.LENGTH_SHORT).show();
	   			  mHandler.postDelayed(mWaitRunnable, 500);
	   		  }
	  		 } catch (Exception e) {
	  			Toast.makeText(SubMap.this, "등록하지 못했습니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
	  			removeDialog(DEFAULT_PROGRESS_BAR);
	  		 }
		}
	};
	
	/**
	 * Same request and handling as mWishRunnable, but sends gone=1 instead of wish=1.
	 */
	private Runnable mGoneRunnable = new Runnable() {
		public void run() {
			String goneUrl = "http://www.placemap.example/layout/nearby/ajax/ajax_set_gone_wish.php?seq=" 
				+ seq
				+ "&gone=1"
				+ "&&mu_idx=" + layItem.getSnippet();
			InputStream goneStream = getInputStream(goneUrl);
	 		
	 		Log.i("URL", goneUrl);
	 		
	 		 try {
	          
	          DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
	   		  DocumentBuilder builder = dFactory.newDocumentBuilder();
	   		  Document doc = builder.parse(goneStream);
	   		  goneStream.close();
	   		  Element order = doc.getDocumentElement();
	   		  
	   		  Node item = order.getElementsByTagName("RESULT").item(0);
	   		  Node node = item.getChildNodes().item(0); 		  		   
	   		  String result = node.getNodeValue();
	   		
	   		  Log.i("RESULT", result);
	   		  if("FAIL".equals(result)){
	   			  Toast.makeText(SubMap.this, "이미 등록되어 있는 지점입니다.", Toast.LENGTH_SHORT).show();
	   			  removeDialog(DEFAULT_PROGRESS_BAR);
	   		  }
	   		  else{
	   			  Toast.makeText(SubMap.this, "등록되었습니다.", Toast.LENGTH_SHORT).show();
	   			  mHandler.postDelayed(mWaitRunnable, 500);
	   		  }
	  		 } catch (Exception e) {
	  			Toast.makeText(SubMap.this, "등록하지 못했습니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
	  			removeDialog(DEFAULT_PROGRESS_BAR);
	  		 }
		}
	};
	
	
	
	/**
	 * Builds the managed dialog for showDialog. Only DEFAULT_PROGRESS_BAR (1) is handled; any
	 * other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
	     Dialog dialog = null;
	     switch(id) {
	     case DEFAULT_PROGRESS_BAR:
	    	 
	    	 progressDialog = MyProgressDialog.show(this, "", "", true, true, null);
  	    	 dialog = progressDialog;
	         
	         break;
	     }
	     return dialog;
	}
		
}
