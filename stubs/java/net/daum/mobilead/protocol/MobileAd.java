// Stand-in for the Daum mobile ad SDK: one ad, made from the request that asked for it.
package net.daum.mobilead.protocol;

public class MobileAd {
	public final String request;

	public MobileAd(String request) {
		this.request = request;
	}
}
