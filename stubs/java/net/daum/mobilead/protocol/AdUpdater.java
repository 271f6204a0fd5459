// Stand-in for the Daum mobile ad SDK: receives each ad that AdRefreshTask brings.
package net.daum.mobilead.protocol;

public interface AdUpdater {
	void updateAd(MobileAd ad);
}
