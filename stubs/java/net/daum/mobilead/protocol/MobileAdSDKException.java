// Stand-in for the Daum mobile ad SDK: a failed ad request.
package net.daum.mobilead.protocol;

public class MobileAdSDKException extends Exception {
	private final MobileAdSDKError sdkError;

	public MobileAdSDKException(MobileAdSDKError sdkError, String message) {
		super(message);
		this.sdkError = sdkError;
	}

	public MobileAdSDKError getSdkError() {
		return sdkError;
	}
}
