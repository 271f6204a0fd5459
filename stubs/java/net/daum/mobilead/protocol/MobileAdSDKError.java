// Stand-in for the Daum mobile ad SDK: why an ad could not be had.
package net.daum.mobilead.protocol;

public enum MobileAdSDKError {
	AD_DOWNLOAD_ERROR_SDKEXCEPTION
}
