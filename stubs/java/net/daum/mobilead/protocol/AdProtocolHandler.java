// Stand-in for the Daum mobile ad SDK's protocol (the ad server is not rebuilt): answers each
// request with an ad made from the request itself.
package net.daum.mobilead.protocol;

import java.util.Map;
import java.util.TreeMap;

public class AdProtocolHandler {
	public MobileAd requestAd(String url, Map<String, Object> params, String userAgent) throws MobileAdSDKException {
		if (url == null || !url.startsWith("http"))
			throw new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_SDKEXCEPTION, "bad ad url: " + url);
		StringBuilder request = new StringBuilder(url).append('?');
		for (Map.Entry<String, Object> e : new TreeMap<String, Object>(params).entrySet())
			request.append(e.getKey()).append('=').append(e.getValue()).append('&');
		request.append("ua=").append(userAgent);
		return new MobileAd(request.toString());
	}
}
