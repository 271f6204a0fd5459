// Stand-in for the Daum mobile ad SDK's settings: the parameters of one ad request.
package net.daum.mobilead;

import java.util.HashMap;

public class AdConfig {
	public static HashMap<String, Object> makeAdParams(MobileAdView view) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("interval", view.getRequestInterval());
		return params;
	}
}
