/*
 * Holds the app's server endpoints and its shared session state as static fields. Each endpoint
 * URL is built once, when the class initializes, by joining ROOT, a page path and the common
 * app_k, app_id, app_ver and app_os query parameters, so editing one of those constants changes
 * every URL. Several URLs end in an open parameter such as mu_idx= or wcp_idx=, and the caller
 * must append an id. The fields that are not final are mutable state shared across the process:
 * the receiver writes REGIST_ID, and RegistService reads SEQ when it reports a registration.
 */
package nearby.co.kr.common;

public class StaticVal {
	
	// 도메인 경로
	public final static String ROOT = "http://www.travelguide.example";
	
	// 공통 param
	public final static String app_k = "Android";
	public final static String app_id = "nearby";
	/**
	 * RegistService and SessionSet also read app_ver directly for their own queries, so a change
	 * here reaches those requests as well as every URL below.
	 */
	public final static String app_ver = "1.2";
	public final static String app_os = "Android2.2";
	/**
	 * photo_upload is appended only to the NAV_* and HOME_ADDR URLs; none of the other pages get
	 * it.
	 */
	public final static String photo_upload = "true";

	// 수동 로그인 주소
	public final static String LOGIN = ROOT + "/layout/m/login_form.php?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os+"&location2=nearby&location=home";
	
	// 현재 위치
	public final static String NEAR = ROOT + "/layout/nearby/map/position.php?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os;
	// 스탬핑
	public final static String STAMP = ROOT + "/layout/nearby/stampping/stampping_list.php?selectedOption=0&app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os+"&location=stampping_list";
	// 원하는사람
	public final static String WISH_PEOPLE = ROOT + "/layout/nearby/gone_wish/gone_wish_list.php?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os+"&wish=1&mu_idx=";
	// 가고있다
	public final static String GONE_PEOPLE = ROOT + "/layout/nearby/gone_wish/gone_wish_list.php?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os+"&gone=1&mu_idx=";
	// 친구찾기
	public final static String FIND_FRIENDS = ROOT + "/layout/mwt/find_friend/find_friend_list.php?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os;	
	// Half가
	public final static String HALF_PRICE = ROOT + "/layout/sm/sm_detail.php?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os;
	
	// 상단바  왓츠인
	public final static String NAV_1_ADDR = ROOT + "/layout/m/favorites.php"+"?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os+"&photo_upload="+photo_upload;
	// 상단바  내위치
	public final static String NAV_2_ADDR = ROOT + "/layout/m/position.php"+"?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os+"&photo_upload="+photo_upload;
	// 상단바  커뮤니티
	public final static String NAV_3_ADDR = ROOT + "/layout/m/community/index.php"+"?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os+"&photo_upload="+photo_upload;
	// 상단바  여행가자
	public final static String NAV_4_ADDR = ROOT + "/layout/m/mytravel/mytravel.php"+"?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os+"&photo_upload="+photo_upload;
	// 상단바  검색
	public final static String NAV_5_ADDR = ROOT + "/layout/m/search/search.php"+"?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os+"&photo_upload="+photo_upload;
	
	// 주소 검색 목록
	public final static String SEARCH_ADDR = ROOT + "/layout/nearby/map/google_search_list.php?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os;
	// 홈 주소
	public final static String HOME_ADDR = ROOT + "/layout/m/index.php"+"?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os+"&photo_upload="+photo_upload;
	
	// 로그인 세션값
	public static String SEQ = "";
	/**
	 * Like SEQ, these start as empty strings, so a request built before login carries an empty
	 * value; for example, RegistService then sends "seq=" with nothing after it.
	 */
	public static String USER_ID = "";
	public static String USER_PASS = "";
	/**
	 * The receiver sets this only when a registration intent carries an id, so it stays empty
	 * until then.
	 */
	public static String REGIST_ID = "";	// 푸시 등록 ID
	
	// Default 로딩 이미지
	public static Boolean BL_LOADING_IMG = true;
	public static Boolean BL_KOREA = false;
	
	// Gps 
	public static Boolean BL_GPS = false;
	
	// 로그인 여부
	public static Boolean IS_LOGIN = false;
	
	// 지도 줌 레벨
	public static int ZOOM_IDX = 14;
	/**
	 * A lower level zooms further out, so the whole-country level 8 shows more area than the
	 * default 14.
	 */
	public static int KOREA_ZOOM_IDX = 8;	// 대한민국 전체지도 줌레벨
	
	// 숙소 상세 보기
	public final static String SELECT_MALL = ROOT + "/layout/mall/detail.php"+"?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os+"&wcp_idx=";
	// 여행 상세 보기
	public final static String SELECT_TRAVEL = ROOT + "/layout/m/detail_view.php"+"?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os+"&mu_idx=";
	// 072 상세 보기
	public final static String SELECT_072 = ROOT + "/layout/m072/view.php"+"?app_k="+app_k+"&app_id="+app_id+"&app_ver="+app_ver+"&app_os="+app_os+"&rpm_idx=";
	// 푸시 등록
	public final static String REGISTRATION_INDEX = ROOT + "/layout/mobile/common/notification/notification_set.php";
	// 세션값 등록
	public final static String SESSTION_SET = ROOT + "/layout/nearby/session_set.php";
	
}
