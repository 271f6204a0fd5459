/*
 * Shows neighbours' places on a Google map around a position passed in by the launching intent,
 * under a five-tab navigation bar. The position, the user id (SEQ), the wish/gone filter and the
 * radius index feed getPlaceList, which downloads an XML list, turns each UNIT into a string map
 * in resultArr and hands it to placeMarker, which wraps it in a SitesOverlay. The overlay builds
 * one marker per place, draws the user's icon, a radius circle and an optional route line, and
 * forwards taps to a dialog activity. Results from that dialog and from the radius dialog return
 * through onActivityResult and may post a wish or gone request, which reloads the list when it
 * succeeds. Network work is posted through mHandler after a short delay while a progress dialog is
 * shown, and the code removes that dialog once the work ends or fails.
 */
package nearby.co.kr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.io.BufferedInputStream;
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

public class FriendMap extends MapActivity {


	MapView mapView;
	MapController mc;
	TextView txt_meter;
	
	
	
    int distEventCnt =0;
    
	

	Resources r;

	ImageView myLocationBtn, zoomInBtn, zoomOutBtn,btn_home;
	ImageView imageBtn1, imageBtn2, imageBtn3, imageBtn4, imageBtn5;	//네이게이션 백 이미지
	Drawable image1, image1Over, image2, image2Over, image3, image3Over, image4, image4Over, image5,image5Over;
	ImageView wishChkBtn, goneChkBtn;
	ImageView selectRadiusBtn;
	Drawable wish, wishOn, gone, goneOn;
	Drawable btn_myp,btn_myp_on,btn_near,btn_near_on,btn_home1,btn_home_on,btn_zoonin,btn_zoonin_on,btn_zoomout,btn_zoomout_on;
	Drawable background, backgroundOn;
	
	/** 네비게이션에 적용시킬 소스 **/
	int currentPage;
	AlertDialog.Builder alertDialog;
	
	//Click Event
	
	OverlayItem layItem;
			
	
	int typeEventCnt = 0;
	
	
	
	/**
	 * Position in microdegrees (degrees × 1,000,000), held as Doubles; getMyGeoPoint truncates
	 * them to whole numbers and getPlaceList divides by 1,000,000.0 to send degrees.
	 */
	Double myLat, myLng;
	/**
	 * Set by getMyGeoPoint; SitesOverlay adds markers and draws the position icon, circle and line
	 * only while it is non-null.
	 */
	GeoPoint myLocationPoint;
	
	/**
	 * Created with the activity on the UI thread, so every runnable posted here runs on that
	 * thread after its delay.
	 */
	Handler mHandler = new Handler();
	/**
	 * When true, SitesOverlay.draw adds a line from the user's point to lineTargetGeoPoint; result
	 * code 1 from CustomDialog sets it and every getPlaceList resets it.
	 */
	boolean isVisibleLine = false;
	/**
	 * Filter flags kept mutually exclusive by the two check buttons; they choose the gone and
	 * wish_go query values and the default marker image. The gone filter is active at start.
	 */
	boolean wishPlace = false;
	boolean gonePlace = true;
	
	/**
	 * Rebuilt on each getPlaceList; one map per UNIT element with keys IDX, NAME, DATE, LAT, LNG,
	 * TYPE, MU_IDX and IMG, any of which may be absent. SitesOverlay reads it in its constructor.
	 */
	ArrayList<HashMap<String, String>> resultArr;
	
	GeoPoint lineTargetGeoPoint = null;
	public MyProgressDialog progressDialog;
	
	/**
	 * Radius choice 0–7; getPlaceList maps it to a request radius and draw maps it to a circle
	 * radius. Starting at 7 means 50000 m is requested. The RADIUS_DIALOG result overwrites it.
	 */
	int distIndex = 7;
	
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	static final int CUSTOM_DIALOG = 0;
	static final int RADIUS_DIALOG = 1;
	static final int TYPE_DIALOG = 2;
	static final int FRIEND_DIALOG = 3;
	/**
	 * Dialog id of the progress dialog; it equals RADIUS_DIALOG (1), but dialog ids and activity
	 * request codes are separate namespaces.
	 */
	final int DEFAULT_PROGRESS_BAR = RADIUS_DIALOG;
	
	
	/**
	 * User id from the SEQ extra, sent to the server in every list and wish/gone request.
	 */
	String seq;
	/**
	 * Which button btnWaitRunnable switches back to its normal image: 1 location, 2 radius, 3
	 * home, 4 zoom in, 5 zoom out. It is read when the runnable runs, not when it is posted.
	 */
	int btn_blink_index = 0;
	
	
	 /**
	  * Binds views and drawables, wires every button, then starts the first list load.
	  */
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.friendmap);
	        
	        // If neither Wi-Fi nor mobile data is connected or connecting, the user is told and
	        // the activity is finished.
	        ConnectivityManager connectionManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
	    	boolean isWiFi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
	    	if(!isWiFi)
	    	{
	    		boolean isMobile=connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
	    		if(!isMobile)
	    		{
	    			  Toast.makeText( this, "인터넷에 연결이 되어있지 않습니다.\n인터넷 연결을 확인해 주세요.", Toast.LENGTH_SHORT).show();
                      finish();
	    		}
	    	}
	    	
	    	Intent intent = getIntent();
	    	try{
           	 // LAT and LNG are read as doubles in microdegrees, matching the division by
           	 // 1,000,000.0 in getPlaceList. Any failure reading the extras, such as a missing
           	 // extras bundle, is ignored and the fields keep their prior values.
           	 myLat = intent.getExtras().getDouble("LAT");
               myLng = intent.getExtras().getDouble("LNG");
	    	
            
            seq  =  intent.getStringExtra("SEQ");
	    	}catch(Exception e){
            	
            }
	        mapView = (MapView)findViewById(R.id.map);
	        myLocationBtn = (ImageView)findViewById(R.id.getmyposition);
	        zoomInBtn = (ImageView)findViewById(R.id.zoomin);
	        zoomOutBtn = (ImageView)findViewById(R.id.zoomout);
	        btn_home = (ImageView) findViewById(R.id.btn_home);
	        r = this.getResources();
	    
	        
	        
	      
	       
	        /*두덩이 바*/
			imageBtn1 = (ImageView)findViewById(R.id.nav1Img);
			imageBtn2 = (ImageView)findViewById(R.id.nav2Img);
			imageBtn3 = (ImageView)findViewById(R.id.nav3Img);
			imageBtn4 = (ImageView)findViewById(R.id.nav4Img);
			imageBtn5 = (ImageView)findViewById(R.id.nav5Img);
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
			
			btn_myp=r.getDrawable(R.drawable.btn_myp);
			btn_myp_on=r.getDrawable(R.drawable.btn_myp_on);
			btn_near=r.getDrawable(R.drawable.btn_near);
			btn_near_on=r.getDrawable(R.drawable.btn_near_on);
			btn_home1=r.getDrawable(R.drawable.btn_home);
			btn_home_on=r.getDrawable(R.drawable.btn_home_on);
			btn_zoonin=r.getDrawable(R.drawable.btn_zoonin);
			btn_zoonin_on=r.getDrawable(R.drawable.btn_zoonin_on);
			btn_zoomout=r.getDrawable(R.drawable.btn_zoomout);
			btn_zoomout_on=r.getDrawable(R.drawable.btn_zoomout_on);
			
			
			background = r.getDrawable(R.drawable.tilebg);
			backgroundOn = r.getDrawable(R.drawable.tilebg_on);
			
			// Page 2 highlights the second tab, the one for this screen.
			currentPage = 2;
			setNavImages();

	  // Each map button swaps in its pressed image, records itself in btn_blink_index and
	  // schedules btnWaitRunnable 100 ms later to restore the normal image.
	  myLocationBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				btn_blink_index = 1;
			
				myLocationBtn.setImageDrawable(btn_myp_on);
				mHandler.postDelayed(btnWaitRunnable, 100);
				// Re-centres on the stored position at StaticVal.KOREA_ZOOM_IDX; getMyGeoPoint
				// also refreshes myLocationPoint.
				if(getMyGeoPoint(myLat.intValue(),myLng.intValue())!=null){
    	    		mc.animateTo(myLocationPoint);
    	    		mc.setZoom(StaticVal.KOREA_ZOOM_IDX);
    	    	}
				
			}
	    	
	    });
	  
	  
	  btn_home.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				btn_blink_index = 3;
			
				btn_home.setImageDrawable(btn_home_on);
				mHandler.postDelayed(btnWaitRunnable, 100);

				// Opens MainMap on top of this activity; this one is not finished.
				Intent intent = new Intent(FriendMap.this, MainMap.class);
	    		startActivity(intent);
			
				
			}
	    	
	    });
	  
	  
	    zoomInBtn.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			btn_blink_index = 4;
		
			zoomInBtn.setImageDrawable(btn_zoonin_on);
			mHandler.postDelayed(btnWaitRunnable, 100);
			mc.zoomIn();
		}
    	
    });
    
    zoomOutBtn.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			btn_blink_index = 5;
		
			zoomOutBtn.setImageDrawable(btn_zoomout_on);
			mHandler.postDelayed(btnWaitRunnable, 100);
			mc.zoomOut();
		}
    	
    });
    
    
	 
    // Tabs 1 and 4 need a login and otherwise show showLoginAlert; tabs 3 and 5 open Wowplan
    // directly. Each passes the position, an INDEX choosing Wowplan's page (5, 9, 10, 11), the tab
    // number as currentPage and, when logged in, SEQ.
    imageBtn1.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			
			Log.i("CLICK","IMAGE BTN 01 CLICKED!");
			if(!StaticVal.IS_LOGIN){
				showLoginAlert();
			}else{
				
				Intent intent = new Intent(FriendMap.this, Wowplan.class);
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
    
    // This screen's own tab; clicking it does nothing.
    imageBtn2.setOnClickListener(new OnClickListener(){
    	
    		@Override
    		public void onClick(View arg0) {
    		}
        	
        });
    
    
    imageBtn3.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			
			
			Intent intent = new Intent(FriendMap.this, Wowplan.class);
    		 intent.putExtra("LAT", myLat);
             intent.putExtra("LNG", myLng);
             intent.putExtra("INDEX", 9);
             intent.putExtra("TITLE", "");
             intent.putExtra("currentPage", 3);
             if(StaticVal.IS_LOGIN)
            	 intent.putExtra("SEQ", seq);
    		 startActivity(intent);
		}
    	
    });    
    
    imageBtn4.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			if(!StaticVal.IS_LOGIN){
				showLoginAlert();
			}else{
				Intent intent = new Intent(FriendMap.this, Wowplan.class);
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
    
    imageBtn5.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(FriendMap.this, Wowplan.class);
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
    
    
    wishChkBtn = (ImageView)findViewById(R.id.wishchk);
    goneChkBtn = (ImageView)findViewById(R.id.gonechk);
    
    // Acts only when switching from gone to wish: it swaps both images, shows the progress dialog
    // and reloads the list 500 ms later. A second tap on the active filter is ignored.
    wishChkBtn.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			if(!wishPlace)
			{
				wishPlace = true;
				gonePlace = false;
				wishChkBtn.setImageDrawable(wishOn);
				goneChkBtn.setImageDrawable(gone);	
				showDialog(DEFAULT_PROGRESS_BAR);
				mHandler.postDelayed(mWaitRunnable, 500);
			}
		}
    	
    });
    
    // Mirror of the wish button for the gone filter.
    goneChkBtn.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			if(!gonePlace)
			{
				wishPlace = false;
				gonePlace = true;
				wishChkBtn.setImageDrawable(wish);
				goneChkBtn.setImageDrawable(goneOn);
				showDialog(DEFAULT_PROGRESS_BAR);
				mHandler.postDelayed(mWaitRunnable, 500);
			}
		}
    	
    });
    
    
    //맵 컨트롤러 설정
    mc = mapView.getController();
    Toast.makeText(FriendMap.this, "이웃지도는 이웃의 수에 따라 속도가 다소 지연될 수 있습니다. 현재 속도개선을 위한 방안을 모색중에 있습니다.\n\n스마트폰을 닫기, 대기의 활동 정지 팝업이 뜨시면 대기를 눌러주시고 조금만 기다려주시면 화면에 이웃들이 멋지게 나타날겁니다.^^", 
				  Toast.LENGTH_SHORT).show();
    
	// Initial load: centre and zoom on the passed position, then show the progress dialog and run
	// getPlaceList 500 ms later through mWaitRunnable. Posting lets the UI thread return to its
	// loop so the dialog can be drawn before the fetch runs.
	if(getMyGeoPoint(myLat.intValue(),myLng.intValue())!=null){
		mc.setZoom(StaticVal.KOREA_ZOOM_IDX);
		mc.animateTo(getMyGeoPoint(myLat.intValue(),myLng.intValue()));
    	//이웃스팟 가져오기
	    showDialog(DEFAULT_PROGRESS_BAR);
	    mHandler.postDelayed(mWaitRunnable, 500);	
    }
    
    
    
	}
	 
	/**
	 * Highlights the tab for currentPage: the selected tab gets its _on image and backgroundOn,
	 * the rest their normal image and background. Page 0 resets images only and leaves backgrounds
	 * untouched; values outside 0–5 change nothing.
	 */
	public void setNavImages(){
		
		if(currentPage < 6){
			
			if(currentPage == 0){
			//Startpage
				imageBtn1.setImageDrawable(image1);
				imageBtn2.setImageDrawable(image2);
				imageBtn3.setImageDrawable(image3);
				imageBtn4.setImageDrawable(image4);
				imageBtn5.setImageDrawable(image5);
				
			}else if(currentPage == 1){
				// Selected wowOn Page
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
				
			}else if(currentPage == 2){
				//fly for free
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
			}else if(currentPage == 3){
				//wowPick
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
				

			}else if(currentPage == 4){
				//wow all games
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
			}else if(currentPage == 5){
				//wowAdd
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

	/**
	 * Required by MapActivity; no route is reported as shown.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}


	@Override
	public void onBackPressed() {
		
		
		super.onBackPressed();
		
	}
	private void clearApplicationCache(java.io.File dir){
        if(dir==null)
            dir = getCacheDir();
        if(dir==null)
            return;
            
        java.io.File[] children = dir.listFiles();
        try{
            for(int i=0;i<children.length;i++)
                if(children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else children[i].delete();
        }
        catch(Exception e){}
 }
   
	

	
	/**
	 * Truncates the arguments to whole microdegrees, writes them back into myLat and myLng, sets
	 * myLocationPoint and returns a separate GeoPoint at the same spot. Both callers pass
	 * myLat.intValue() and myLng.intValue(), so 37566535.0 stays 37566535 and the position is not
	 * moved by the call.
	 */
	private GeoPoint getMyGeoPoint(int lat, int lng){
		
    	myLat = new Double(lat);
    	myLng = new Double(lng);
    	GeoPoint p = new GeoPoint(myLat.intValue(),myLng.intValue());
    	myLocationPoint = new GeoPoint(myLat.intValue(),myLng.intValue());
		 return p;
	}
	
	/**
	 * Runs on the UI thread from mWaitRunnable. It clears every overlay and the route line first,
	 * so the map stays empty if the request fails, then downloads and parses the list and builds a
	 * new overlay through placeMarker.
	 */
	public void getPlaceList() {
    	
    	isVisibleLine = false;
    	mapView.getOverlays().clear();
    	resultArr = new ArrayList<HashMap<String, String>>();
    	
    	try {
			int selMeter = 0;					//distIndex 따라서 계산된 미터.
    		// Request radius in metres by distIndex: 0→500, 1→1000, 2→3000, 3→5000, 4→10000,
    		// 5→20000, 6→30000, 7→50000; any other index falls back to 5000.
    		switch(distIndex)
			{
				case 0:
					selMeter = 500;break;
				case 1:
					selMeter = 1000;break;
				case 2:
					selMeter = 3000;break;
				case 3:
					selMeter = 5000;break;
				case 4:
					selMeter = 10000;break;
				case 5:
					selMeter = 20000;break;
				case 6:
					selMeter = 30000;break;
				case 7:
					selMeter = 50000;break;
				default:
					selMeter = 5000;
			}
    		
    		// Coordinates go out in degrees, so myLat 37566535 becomes 37.566535; the filter flags
    		// become 1 or 0 for gone and wish_go.
    		String URL = "http://www.nearby-service.example/layout/nearby/map/neighbor_place_list.php?seq="+seq+"&meter="+selMeter+"&lat="+(myLat.intValue()/1000000.0)+"&lng="+(myLng.intValue()/1000000.0)+"&meter="+selMeter+"&gone="+(gonePlace?"1":"0")+"&wish_go="+(wishPlace?"1":"0");
			// getInputStream returns null after three failed tries; parse then throws and the
			// catch below shows the failure toast and removes the dialog.
			InputStream stream = getInputStream(URL);
			
			DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
	    	DocumentBuilder builder = dFactory.newDocumentBuilder();
	    	
	    	Document doc = builder.parse(stream);
	    	stream.close();
	    	Element order = doc.getDocumentElement();
	    	
	    	// Each UNIT element becomes one map; children with other names, and whitespace text
	    	// nodes between children, fall through the name checks.
	    	NodeList items = order.getElementsByTagName("UNIT");
	    	for(int i=0;i<items.getLength();i++){
	    		Node item = items.item(i);
	    		NodeList cnodes = item.getChildNodes();
	    		HashMap<String,String> map = new HashMap<String,String>();
	    		
	    		for(int j=0;j<cnodes.getLength();j++){
	    			Node node = cnodes.item(j);
	    			// Only the first child of each element is read as its value, so an element
	    			// with no text content gives a null text node, which throws when a matching
	    			// name is found and ends in the outer catch.
	    			Node text = node.getFirstChild();
	    			String nodeName = node.getNodeName();
	    			if("s072_idx".equals(nodeName)){
	    				map.put("IDX", text.getNodeValue());
	    			}else if("name".equals(nodeName)){
	    				map.put("NAME", text.getNodeValue());
	    			}else if("appointment_date".equals(nodeName)){
	    				map.put("DATE", text.getNodeValue());
	    			}else if("lat".equals(nodeName)){
	    				map.put("LAT", text.getNodeValue());
	    			}else if("lng".equals(nodeName)){
	    				map.put("LNG", text.getNodeValue());
	    			}else if("type".equals(nodeName)){
	    				map.put("TYPE", text.getNodeValue());
	    			}else if("mu_idx".equals(nodeName)){
	    				map.put("MU_IDX", text.getNodeValue());
	    			}else if("img".equals(nodeName)){
	    				map.put("IMG", text.getNodeValue());
	    			}
	    		}
	    		
	    		resultArr.add(map);
	    	}
			
    	
			// Empty list: tell the user through Friend_Dialog, drop the progress dialog and still
			// add an empty overlay.
			if(resultArr.size() ==0){
				showFriendDialog();
				removeDialog(DEFAULT_PROGRESS_BAR);
				placeMarker(resultArr);
				return;
			}
    	
    	} catch (Exception e) {
    		Toast.makeText(this, "정보를 불러오지 못했습니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
    		removeDialog(DEFAULT_PROGRESS_BAR);
    		return;
		} 
    	// placeMarker also removes the progress dialog on this path.
    	placeMarker(resultArr);
    }
	/**
	 * Tries up to three times to open the URL and returns the first response stream; exceptions
	 * are swallowed and null is returned after three failures.
	 */
	private InputStream getInputStream(String para_url){
        for(int tries = 0; tries < 3; tries++){
                try{
                        URL url = new URL(para_url);
                        URLConnection con = url.openConnection();
            InputStream is = con.getInputStream();
            return is;
                }catch(Exception e){}
        }
        return null;
	}
	

	
		/**
		 * ItemizedOverlay holding one marker per entry of resultArr, built once in the
		 * constructor; it draws the user's position, radius circle and route line on top and
		 * reports taps by index.
		 */
		private class SitesOverlay	extends ItemizedOverlay<OverlayItem> {
	        private List<OverlayItem> items = new ArrayList<OverlayItem>();
	        private Drawable marker=null;
	        
	       
	        /**
	         * Builds all items up front, and only when myLocationPoint is set. LAT and LNG strings
	         * are scaled to microdegrees, e.g. "37.5" × 1E6 → 37500000. The title packs
	         * "2,NAME,MU_IDX" and the snippet carries MU_IDX, which the wish, gone and check-in
	         * actions send later.
	         */
	        public SitesOverlay(Drawable marker) {
	            super(marker);
	            
	            this.marker=marker;
	            Iterator<HashMap<String, String>> itr = resultArr.iterator();
	            
	            int i = 0;
	            
	            if (myLocationPoint != null) {
					
					while(itr.hasNext()){
						HashMap<String, String> map1 = itr.next();
						
						Double latD = Double.parseDouble(map1.get("LAT").toString())*1E6;
						Double lngD = Double.parseDouble(map1.get("LNG").toString())*1E6;
						int latI = latD.intValue();
						int lngI = lngD.intValue();
						GeoPoint p = new GeoPoint(latI,lngI);
						
						OverlayItem overlayitem = new OverlayItem(p, "2,"+map1.get("NAME").toString()+","+map1.get("MU_IDX").toString(), map1.get("MU_IDX").toString());
						
						try{
			                Integer.parseInt(map1.get("TYPE").toString());
			            }catch(Exception e){}
						
						items.add(overlayitem);
						// The item's marker is replaced by the image at its IMG URL, anchored
						// bottom-centre; i indexes the item just added, so it must grow in step
						// with items. If download or decoding fails the item keeps the overlay's
						// default marker.
						try {
						String url = map1.get("IMG").toString();
						URL image_url = new URL(url);
						URLConnection conn = image_url.openConnection();
						conn.connect();
						InputStream is = conn.getInputStream();
						int nSize = conn.getContentLength();
						// Buffer sized to the reported content length, or 8192 bytes when the
						// length is unknown (-1) or zero.
						BufferedInputStream dis = new BufferedInputStream(is, nSize > 0 ? nSize : 8192);
						Bitmap bitMap = BitmapFactory.decodeStream(dis);
						dis.close();
						is.close();
						Drawable drawable = new BitmapDrawable(bitMap);
						items.get(i).setMarker(boundCenterBottom(drawable));
						  
						}catch (Exception e) {
						}
						i++;
					}
					
					// populate() must follow filling items; ItemizedOverlay then reads size() and
					// createItem to build its own item list.
					populate();
	            }
	        
	        }
	        
	        @Override
	        protected OverlayItem createItem(int i) {
	          return(items.get(i));
	        }
	        

	        /**
	         * Markers are drawn without shadows. On the non-shadow pass it then adds the position
	         * icon with its bottom centre on the user's point, a translucent blue circle and, if
	         * isVisibleLine, a grey line to lineTargetGeoPoint.
	         */
	        @Override
	        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	          super.draw(canvas, mapView, false);
	 
	          boundCenterBottom(marker);
	          
	          if (myLocationPoint != null && !shadow)	  
	          {
		          Projection projection = mapView.getProjection();
		          Point myPoint = new Point();
		          projection.toPixels(myLocationPoint, myPoint);
		          
		          Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.positionicon);
		          int x = bitmap.getWidth();
		          int y = bitmap.getHeight();
		          canvas.drawBitmap(bitmap, myPoint.x - x/2, myPoint.y - y , null);
		          
		          int selMeter = 0;					//distIndex 따라서 계산된 미터.
		          // Circle radius is 1.2 times the request radius: 500 m requested gives 600 m
		          // drawn, 50000 gives 60000, and the default 5000 gives 6000.
		          switch(distIndex)
					{
						case 0:
							selMeter = 600;break;
						case 1:
							selMeter = 1200;break;
						case 2:
							selMeter = 3600;break;
						case 3:
							selMeter = 6000;break;
						case 4:
							selMeter = 12000;break;
						case 5:
							selMeter = 24000;break;
						case 6:
							selMeter = 36000;break;
						case 7:
							selMeter = 60000;break;
						default:
							selMeter = 6000;
					}
		          
		          // metersToEquatorPixels scales by distance at the equator, so the circle has the
		          // pixel size those metres would have there rather than at the user's latitude.
		          float rad = projection.metersToEquatorPixels(selMeter);
		          float left = myPoint.x - rad;
		          float top = myPoint.y - rad;
		          float right = myPoint.x + rad;
		          float bottom = myPoint.y + rad;
		          
		          RectF mCircleRect = new RectF(left,top,right,bottom);
		          Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		          mCirclePaint.setColor(Color.BLUE);
		          // Alpha 20 of 255 makes the blue fill nearly transparent.
		          mCirclePaint.setAlpha(20);
		          canvas.drawOval(mCircleRect, mCirclePaint);

				  if(isVisibleLine){
						GeoPoint toGeoPoint = lineTargetGeoPoint;
						Point toPoint = new Point();
						projection.toPixels(toGeoPoint, toPoint);
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
						paint.setColor(Color.GRAY);
						paint.setAlpha(100);
			    	    paint.setStrokeWidth(3);
						canvas.drawLine(myPoint.x, myPoint.y, toPoint.x, toPoint.y, paint);
						
				   }

		          
	      	  }  
	        }	
	
			
	        

	        
	        
	        @Override
	        public int size() {
	          return(items.size());
	        }
	        
	        
	        @Override
	        protected boolean onTap(int i) {
	        	layItem = items.get(i);
	        	onShowDialog(layItem, i);
	        	return true;
	        }
	        
	
	      }
		
		/**
		 * Picks the default marker by filter, check-in image for gone and wish image otherwise,
		 * then adds a new SitesOverlay built from resultArr and redraws the map.
		 */
		private void placeMarker(ArrayList arr)
	    {
	    	Drawable marker;		//위시, 골에 따라서 이미지 셋팅
	    	if(gonePlace){
	    		marker=getResources().getDrawable(R.drawable.img_checkin);
	    	}else{
	    		marker=getResources().getDrawable(R.drawable.img_wish);
	    	}
	    	marker.setBounds(0, 0, 0, 0);
	        mapView.getOverlays().add(new SitesOverlay(marker));	
	    	mapView.postInvalidate();
	    	mapView.invalidate();
	    	// Ends the progress dialog for the successful and empty paths of getPlaceList.
	    	removeDialog(DEFAULT_PROGRESS_BAR);
	    }
	    
	    /**
	     * Sends the item's index, packed title and position in microdegrees to CustomDialog; its
	     * result code comes back to onActivityResult under CUSTOM_DIALOG.
	     */
	    private void onShowDialog(OverlayItem item, int i)
        {
            Intent intent = new Intent(this, CustomDialog.class);
            intent.putExtra("INDEX", i);
            intent.putExtra("TITLE", item.getTitle());
            intent.putExtra("LAT", item.getPoint().getLatitudeE6());
            intent.putExtra("LNG", item.getPoint().getLongitudeE6());
            startActivityForResult(intent, CUSTOM_DIALOG);
        }
	    
	  
	    
	    private void showListdialog()
	    {
            Intent intent = new Intent(this, RadiusDistDialog.class);
            startActivityForResult(intent, RADIUS_DIALOG);
	    }
	    
	    /**
	     * Opened when the place list is empty; onActivityResult handles no FRIEND_DIALOG result.
	     */
	    private void showFriendDialog()
	    {
            Intent intent = new Intent(this, Friend_Dialog.class);
            startActivityForResult(intent, FRIEND_DIALOG);
	    }
	    
	    /**
	     * Restores the normal image of the button named by btn_blink_index, 100 ms after that
	     * button was pressed.
	     */
	    private Runnable btnWaitRunnable = new Runnable() {
			
			@Override
			public void run() {
				
				switch (btn_blink_index) {
				case 1:
					myLocationBtn.setImageDrawable(btn_myp);
					break;
				case 2:
					selectRadiusBtn.setImageDrawable(btn_near);
					break;
				case 3:
					btn_home.setImageDrawable(btn_home1);
					break;
				case 4:
					zoomInBtn.setImageDrawable(btn_zoonin);
					break;
				case 5:
					zoomOutBtn.setImageDrawable(btn_zoomout);
					break;
				}
				
			}
		};
	    
	    /**
	     * Deferred entry point for getPlaceList, posted after showDialog so the list loads behind
	     * the progress dialog.
	     */
	    private Runnable mWaitRunnable = new Runnable() {
			
			@Override
			public void run() {
				getPlaceList();
			}
		};

	    /**
	     * Marks the last tapped place (layItem's snippet, its MU_IDX) as wished for this seq. The
	     * server answers with a RESULT element: FAIL means already registered and ends the
	     * progress dialog; anything else reloads the list, whose completion removes the dialog. A
	     * null stream or a missing RESULT lands in the catch.
	     */
	    private Runnable mWishRunnable = new Runnable() {	//찜 추가
			@Override
			public void run() {
				String wishUrl = "http://www.nearby-service.example/layout/nearby/ajax/ajax_set_gone_wish.php?"+"seq=" + seq + "&wish=1" + "&&mu_idx=" + layItem.getSnippet();
				InputStream in = getInputStream(wishUrl);
				try {
					
					DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
			    	DocumentBuilder builder = dFactory.newDocumentBuilder();
			    	
			    	Document doc = builder.parse(in);
			    	in.close();
			    	Element order = doc.getDocumentElement();
			    	
			    	Node children = order.getElementsByTagName("RESULT").item(0);

		    		Node textNode = children.getChildNodes().item(0);
		    		String resultStr = textNode.getNodeValue();
		    		if("FAIL".equals(resultStr))
		    		{
		    			//지정 지점이 이미 사용자 위시리스트에 들어있습니다..
		    			Toast.makeText(FriendMap.this, "이미 등록되어 있는 지점입니다.", Toast.LENGTH_SHORT).show();
				    	removeDialog(DEFAULT_PROGRESS_BAR);
		    		} else {
		    			//지정 지점이 사용자 위시리스트에 추가되었습니다.
		    			Toast.makeText(FriendMap.this, "등록되었습니다.", Toast.LENGTH_SHORT).show();
		    			mHandler.postDelayed(mWaitRunnable, 500);
		    		}
			    	
				} catch (Exception e) {
					Toast.makeText(FriendMap.this, "등록하지 못했습니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
					removeDialog(DEFAULT_PROGRESS_BAR);
				}
			}
		};
	    
		/**
		 * Same flow as mWishRunnable, sending gone=1 instead of wish=1.
		 */
		private Runnable mGoneRunnable = new Runnable() {	//다녀옴 추가
			@Override
			public void run() {
				String goneUrl = "http://www.nearby-service.example/layout/nearby/ajax/ajax_set_gone_wish.php?"+"seq=" +seq+ "&gone=1" + "&&mu_idx=" + layItem.getSnippet();
				
				InputStream in = getInputStream(goneUrl);
				try {
					
					DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
			    	DocumentBuilder builder = dFactory.newDocumentBuilder();
			    	
			    	Document doc = builder.parse(in);
			    	in.close();
			    	Element order = doc.getDocumentElement();
			    	
			    	Node children = order.getElementsByTagName("RESULT").item(0);

		    		Node textNode = children.getChildNodes().item(0);
		    		String resultStr = textNode.getNodeValue();
		    		if("FAIL".equals(resultStr))
		    		{
		    			//이미 등록된 지점입니다.
		    			Toast.makeText(FriendMap.this, "이미 등록되어 있는 지점입니다.", Toast.LENGTH_SHORT).show();
				    	removeDialog(DEFAULT_PROGRESS_BAR);
		    		} else {
		    			//지점이 등록되었습니다.
		    			Toast.makeText(FriendMap.this, "등록되었습니다.", Toast.LENGTH_SHORT).show();
		    			mHandler.postDelayed(mWaitRunnable, 500);
		    		}
			    	
				} catch (Exception e) {
					Toast.makeText(FriendMap.this, "등록하지 못했습니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
					removeDialog(DEFAULT_PROGRESS_BAR);
				}
			}
		};
		
	    /**
	     * CUSTOM_DIALOG codes: 1 draws a line to the returned position, 2 adds the place to the
	     * wish list, 3 marks it as gone, 4 opens Wowplan's check-in page for layItem. Other codes
	     * are ignored.
	     */
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	
	    	if(requestCode == CUSTOM_DIALOG)	//커스텀 다이얼로그 콜백
	    	{
	    		switch(resultCode)
	    		{
	    			case 1:	//길찾기 리스너
	    				isVisibleLine = true;
	    				// Coordinates arrive as int microdegrees, the same form onShowDialog sent;
	    				// the line stays until the next getPlaceList resets isVisibleLine.
	    				int LAT = data.getExtras().getInt("LAT");
	    				int LNG = data.getExtras().getInt("LNG");
	    				
	    				lineTargetGeoPoint = new GeoPoint(LAT, LNG);
	    				mapView.invalidate();
	    				break;
	    			case 2:	//찜 추가
	    				showDialog(DEFAULT_PROGRESS_BAR);
	    				mHandler.postDelayed(mWishRunnable, 500);
	    				
	    				
	    				break;
	    			case 3:	//다녀옴 추가
	    				showDialog(DEFAULT_PROGRESS_BAR);
	    				mHandler.postDelayed(mGoneRunnable, 500);
	    				break;
	    			case 4:	//체크인 리스너
	    				// Check-in hands Wowplan INDEX 12, the tapped place's MU_IDX and the fixed
	    				// title "2,0".
	    				Intent addrListIntent = new Intent(this, Wowplan.class);
	   	        		 addrListIntent.putExtra("LAT", myLat);
	   	        		 addrListIntent.putExtra("LNG", myLng);
	   	        		 addrListIntent.putExtra("INDEX", 12);	//체크인 이미지 등록
	   	        		 addrListIntent.putExtra("MU_IDX", layItem.getSnippet());
	                     addrListIntent.putExtra("TITLE", "2,0");
	                     startActivity(addrListIntent);
	   	        		 
	   	        		
	    				break;
	    		}
	    	}else if(requestCode == RADIUS_DIALOG)		//레디우스 리스너
	    	{
	    		// Any result other than -1 becomes the new distIndex and triggers a reload; codes
	    		// outside 0–7 use the 5000 m request and 6000 m circle defaults.
	    		if(resultCode != -1)	//설정 취소가 아닐경우 콜백이 들어옵니다...
	    		{
	    			distIndex = resultCode;
	    			showDialog(DEFAULT_PROGRESS_BAR);
	    			mHandler.postDelayed(mWaitRunnable, 500);
	    			
	    		}
	    	}
	    }

		/**
		 * Builds only the progress dialog and returns null for other ids. removeDialog in the load
		 * paths discards it, so the next showDialog creates a fresh one.
		 */
		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
	        if (id == DEFAULT_PROGRESS_BAR) {

	            progressDialog = MyProgressDialog.show(this, "", "", true, true, null);
	            dialog = progressDialog;
	        }
	        
	        return dialog;
		}
		
		private class MyLocationListener implements LocationListener {

			public void onLocationChanged(Location loc) {
		    }  
	    
			
			public void onProviderDisabled(String provider) {
			}
			
			public void onProviderEnabled(String provider) {
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}
		}
		

	    /**
	     * Asks whether to log in; confirming opens Wowplan with INDEX 7 and the current position
	     * but no SEQ, and cancelling only closes the alert.
	     */
	    public void showLoginAlert(){
		
			AlertDialog.Builder ad = new AlertDialog.Builder(FriendMap.this);
	    	ad.setTitle("로그인");       // 제목 설정
	    	ad.setMessage("로그인 되어 있지 않습니다.\n로그인 하시겠습니까?");   // 내용 설정
	    	
	    	// 확인 버튼 설정
	    	ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int whichButton) {
	    	    	Intent intent = new Intent(FriendMap.this, Wowplan.class);
		    		 intent.putExtra("LAT", myLat);
		             intent.putExtra("LNG", myLng);
		             intent.putExtra("INDEX", 7);
		             intent.putExtra("TITLE", "");
		    		startActivity(intent);
	    	    }
	    	});

	    	// 취소 버튼 설정
	    	ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int whichButton) {
	    	        dialog.dismiss();     //알림창 닫기
	    	    }
	    	});

	    	// 창 띄우기
	    	ad.show();	
			
		}
}
