/* Stand-in for Huawei's Ads Kit, which no registry here serves: only the members this project calls. */
package com.huawei.hms.ads.reward;

public class RewardAdLoadListener {
    public void onRewardedLoaded() {
    }

    public void onRewardAdFailedToLoad(int errorCode) {
    }
}
