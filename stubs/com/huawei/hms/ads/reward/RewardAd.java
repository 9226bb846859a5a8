/*
 * Stand-in for Huawei's Ads Kit, which no registry here serves. A load succeeds while the device has a
 * connected network, and a show plays a user who watches the whole ad.
 */
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.hms.ads.AdParam;

public class RewardAd {
    private final Context context;
    private boolean loaded;

    public RewardAd(Context context, String adId) {
        this.context = context;
    }

    public void loadAd(AdParam adParam, RewardAdLoadListener listener) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        loaded = network != null && network.isConnected();
        if (loaded) {
            listener.onRewardedLoaded();
        } else {
            listener.onRewardAdFailedToLoad(AdParam.ErrorCode.NETWORK_ERROR);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardAdStatusListener listener) {
        listener.onRewardAdOpened();
        listener.onRewarded(new Reward());
        loaded = false;
        listener.onRewardAdClosed();
    }

    public void destroy() {
        loaded = false;
    }
}
