/*
 * Runs a background loop that keeps requesting ads for a view and passes each result or error to
 * the UI thread. A state field gates the loop: resume starts the task once from READY or un-pauses
 * it, pause only stops fetching, and destroy ends it for good. On each pass the loop builds
 * request parameters, calls the protocol handler and publishes the outcome, which onProgressUpdate
 * hands to the updater or the view.
 */
package net.daum.mobilead.protocol;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import net.daum.mobilead.AdConfig;
import net.daum.mobilead.MobileAdView;

public class AdRefreshTask extends AsyncTask<Void, Object, Void> {
    private long adRefreshTime = 0;// 광고 갱신이 일어난 시각
    private long adRetriveTime = 0;// 광고 가져오기가 끝난 시각
    private AdUpdater updater = null;
    private MobileAdView adView = null;
    private RefreshState refreshState = RefreshState.READY;

    public AdRefreshTask(MobileAdView view, AdUpdater updater) {
        this.adView = view;
        this.updater = updater;
    }

    public long getAdRefreshTime() {
        return adRefreshTime;
    }

    public long getAdRetriveTime() {
        return adRetriveTime;
    }

    public RefreshState getRefreshState() {
        return refreshState;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        if (values.length > 0) {
            Object value = values[0];
            // MobileAdSDKException is tested before Throwable so SDK errors keep their own error
            // code; any other throwable is reported with the generic SDK-exception code.
            if (value instanceof MobileAd) {
                updater.updateAd((MobileAd) value);
            } else if (value instanceof MobileAdSDKException) {
                MobileAdSDKException e = (MobileAdSDKException) value;
                adView.failedDownloadAd(e.getSdkError(), e.getMessage());
            } else if (value instanceof Throwable) {
                Throwable e = (Throwable) value;
                adView.failedDownloadAd(MobileAdSDKError.AD_DOWNLOAD_ERROR_SDKEXCEPTION, e.toString());
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Drops the view and updater so a cancelled task holds no references to them.
        updater = null;
        adView = null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AdProtocolHandler adProtocolHandler = new AdProtocolHandler();
        while (true) {
            if (adView != null) {
                AdCommon.debug("AdRefreshTask", "isShown? " + adView.isShown());
                AdCommon.debug("AdRefreshTask", "hasAd? " + adView.hasAd());
            }

            // Fetches while the view is shown, or while it has no ad yet even when hidden; in
            // READY or PAUSE the loop only sleeps.
            if (refreshState == RefreshState.LIVE && adView != null && (adView.isShown() || !adView.hasAd())) {
                try {
                    MobileAd ad;
                    String url = AdCommon.get("protocol") + AdCommon.get("host") + AdCommon.get("path");
                    HashMap<String, Object> adparams = AdConfig.makeAdParams(adView);
                    long now = System.currentTimeMillis();
                    // The first request sends ft=y; later ones send rt, the whole seconds since
                    // the previous request started, e.g. 30500 ms gives 30.
                    if (adRefreshTime == 0) {
                        adparams.put("ft", "y");
                    } else {
                        adparams.put("rt", (int) (now - adRefreshTime) / 1000);
                    }
                    // Set before the request, so rt measures between request starts, including
                    // requests that failed.
                    adRefreshTime = now;

                    ad = adProtocolHandler.requestAd(url, adparams, adView.getUserAgent());
                    adRetriveTime = System.currentTimeMillis();
                    publishProgress(ad);

                } catch (MobileAdSDKException e) {
                    Log.e("AdRefreshTask", "SDKexception", e);
                    publishProgress(e);
                } catch (Throwable e) {
                    Log.e("AdRefreshTask", "exception", e);
                    publishProgress(e);
                }
            } else if (refreshState == RefreshState.DEAD) {
                // Only DEAD ends the loop; returning completes the task.
                return null;
            }

            try {
                // The interval is in seconds; an interrupt, such as from cancel(true), only cuts
                // the wait short before the state is checked again.
                Thread.sleep(adView.getRequestInterval() * 1000);
            } catch (InterruptedException e) {
            }
        }
    }

    public void pause() {
        if (RefreshState.LIVE == refreshState) {
            refreshState = RefreshState.PAUSE;
        }
    }

    private void startRefresh() {
        if (RefreshState.READY == refreshState) {
            this.execute();
            refreshState = RefreshState.LIVE;
        } else {
            throw new IllegalStateException("Ad Refresh state is not READY.");
        }
    }

    private void resumeRefresh() {
        if (RefreshState.PAUSE == refreshState) {
            refreshState = RefreshState.LIVE;
        } else {
            throw new IllegalStateException("Ad Refresh state is not PAUSE.");
        }
    }

    /**
     * Calling resume while LIVE does nothing.
     */
    public void resume() {
        if (RefreshState.READY == refreshState) {
            startRefresh();
        } else if (RefreshState.PAUSE == refreshState) {
            resumeRefresh();
        } else if (RefreshState.DEAD == refreshState) {
            throw new IllegalStateException("Ad Refresh state is already dead.");
        }
    }

    public void destroy() {
        // DEAD is set first so the loop returns on its next check.
        refreshState = RefreshState.DEAD;
        if (!this.isCancelled())
            this.cancel(true);
        updater = null;
        adView = null;
    }
}
