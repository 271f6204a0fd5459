// Stand-in for the Daum mobile ad SDK: the states of an AdRefreshTask.
package net.daum.mobilead.protocol;

public enum RefreshState {
	READY, LIVE, PAUSE, DEAD
}
