// Stand-in for the Daum mobile ad SDK's ad view (the SDK is not served): a plain view that holds
// the ad last shown and the last download error.
package net.daum.mobilead;

import android.content.Context;
import android.widget.FrameLayout;

import net.daum.mobilead.protocol.MobileAd;
import net.daum.mobilead.protocol.MobileAdSDKError;

public class MobileAdView extends FrameLayout {
	private MobileAd ad;
	private int requestInterval = 60;
	public MobileAdSDKError lastError;

	public MobileAdView(Context context) {
		super(context);
	}

	public boolean hasAd() {
		return ad != null;
	}

	public void setAd(MobileAd ad) {
		this.ad = ad;
	}

	public int getRequestInterval() {
		return requestInterval;
	}

	public void setRequestInterval(int seconds) {
		requestInterval = seconds;
	}

	public String getUserAgent() {
		return System.getProperty("http.agent", "Android");
	}

	public void failedDownloadAd(MobileAdSDKError error, String message) {
		lastError = error;
	}
}
