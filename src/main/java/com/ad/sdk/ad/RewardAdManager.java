/*
 * Loads and shows Huawei HMS reward ads whose slot id comes from AdvertConfigManager, and reports
 * each request and show through AdReportManager. preLoadReward fills a single static cache, and
 * loadReward, loadShowReward and showReward use that cached ad before starting a fresh load. All
 * state is static and shared by every caller: the cache, the hasAdShowed gate that blocks new
 * loads and shows while an ad is open, and two maps of per-adId timestamps used in reports.
 * Results reach callers through a RewardAdListener, and closing or failing to show an ad starts a
 * new preload.
 */
package com.ad.sdk.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.ad.manager.AdReportManager;
import com.ad.manager.AdvertConfigManager;
import com.ad.netapi.bean.AdvertListBean;
import com.cocos.game.MainActivity;
import com.cocos.game.utils.AdConfigUtils;
import com.cocos.game.utils.ErrorUtils;
import com.cocos.game.utils.UniIdGenerator;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;

import java.util.concurrent.ConcurrentHashMap;

public class RewardAdManager {
    private static final String TAG = RewardAdManager.class.getSimpleName();

    /**
     * Request start time per adId, written just before each loadAd and passed with adId to
     * getRequestInterval when the load callback reports.
     */
    private static final ConcurrentHashMap<String, Long> adReqTimeMap = new ConcurrentHashMap<>();
    /**
     * Time each adId was last opened; it is null until an ad with that id has opened once, so the
     * first pre-show, show and show-fail reports receive null.
     */
    private static final ArrayMap<String, Long> adShowLastTimeMap = new ArrayMap<>();

    /**
     * Holds at most one preloaded ad. It is set only when a preload succeeds and cleared at the
     * start of each preload, so it is null while a preload is in flight or after one fails.
     */
    private static CachReward cachRewardInfo;
    /**
     * True from onRewardAdOpened until close or show failure; while it is set, every load and show
     * entry point reports failure with code -1 instead of running.
     */
    public static boolean hasAdShowed;

    /**
     * load位置
     */
    public static void preLoadReward(Activity context, int momentId) {
        if (!AdConfigUtils.isStartAd()) return;
        AdvertListBean advert = AdvertConfigManager.getInstance().getRewardAd();
        String adId = advert.getAdvertId();
        if (TextUtils.isEmpty(adId)) return;
        int productId = advert.getProductId();

        RewardAd rewardAd = new RewardAd(context, adId);
        adReqTimeMap.put(adId, System.currentTimeMillis());
        // Clearing here means a second preload discards an ad already cached, and callers fall
        // back to a fresh load until this preload succeeds.
        cachRewardInfo = null;
        // Unlike loadReward and loadShowReward, no TMax is set here, so the HMS default wait
        // applies; this listener only fills the cache and reports, and notifies no caller.
        rewardAd.loadAd(new AdParam.Builder().build(), new RewardAdLoadListener() {
            @Override
            public void onRewardedLoaded() {
                // A random UUID with the current millis appended; the same id later tags the
                // pre-show, show and show-fail reports for this ad.
                String uniqueId = UniIdGenerator.generateUUID() + System.currentTimeMillis();
                cachRewardInfo = new CachReward(adId, rewardAd, uniqueId);
                Log.d(TAG, "onRewardedLoaded: pre");
                AdReportManager.reportRequest(uniqueId, "", 1, AdReportManager.getRequestInterval(adReqTimeMap, adId), productId, momentId, "", 1);
            }

            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                String errorDes = ErrorUtils.getErrorDescription(errorCode);
                Log.d(TAG, "onRewardAdFailedToLoad: pre " + errorDes);
                AdReportManager.reportRequest("", "", 0, AdReportManager.getRequestInterval(adReqTimeMap, adId), productId, momentId, errorDes, 1);
            }
        });
    }

    /**
     * Pairs a loaded ad with the slot id and report id it was loaded under.
     */
    public static class CachReward {
        private String adId;
        private RewardAd rewardAd;
        private String uniqueId;

        public CachReward(String adId, RewardAd rewardAd, String uniqueId) {
            this.adId = adId;
            this.rewardAd = rewardAd;
            this.uniqueId = uniqueId;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public String getAdId() {
            return adId;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public RewardAd getRewardAd() {
            return rewardAd;
        }
    }

    /**
     * 统一call位置
     */
    public static void loadReward(Activity context, int momentId, RewardAdListener listener) {
        // Gate failures call onRewardedLoadEnd with an empty id, a null ad and -1 before
        // onRewardAdFailedToLoad; a real load failure uses the reverse order and also calls
        // onRewardAdShowEnd, so listeners should not depend on call order.
        if (!AdConfigUtils.isStartAd() || hasAdShowed) {
            if (listener != null) {
                listener.onRewardedLoadEnd("", null, "", -1);
                listener.onRewardAdFailedToLoad(-1);
            }

            Log.d(TAG, "loadReward: hasAdShowed " + hasAdShowed);
            return;
        }

        // A cached ad is returned as loaded without clearing the cache, so the same ad can be
        // handed out again until a preload replaces it.
        if (cachRewardInfo != null) {
            Log.d(TAG, "loadReward: cach ad");
            if (listener != null) {
                listener.onRewardedLoadEnd(cachRewardInfo.getAdId(), cachRewardInfo.getRewardAd(), cachRewardInfo.getUniqueId(), 0);
                listener.onRewardedLoaded(cachRewardInfo.getAdId(), cachRewardInfo.getRewardAd());
            }
            return;
        }

        AdvertListBean advert = AdvertConfigManager.getInstance().getRewardAd();
        String adId = advert.getAdvertId();
        if (TextUtils.isEmpty(adId)) {
            if (listener != null) {
                listener.onRewardedLoadEnd("", null, "", -1);
                listener.onRewardAdFailedToLoad(-1);
            }

            Log.d(TAG, "loadReward: empty");
            return;
        }
        int productId = advert.getProductId();

        // Fresh load path; it never fills the cache, and the loaded ad goes only to this listener.
        RewardAd rewardAd = new RewardAd(context, adId);
        RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
            @Override
            public void onRewardedLoaded() {
                Log.d(TAG, "onRewardedLoaded: ");
                String uniqueId = UniIdGenerator.generateUUID() + System.currentTimeMillis();
                AdReportManager.reportRequest(uniqueId, "", 1, AdReportManager.getRequestInterval(adReqTimeMap, adId), productId, momentId, "", 1);
                if (listener != null) {
                    listener.onRewardedLoadEnd(adId, rewardAd, uniqueId, 0);
                    listener.onRewardedLoaded(adId, rewardAd);
                }
            }

            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                String errorDes = ErrorUtils.getErrorDescription(errorCode);
                Log.d(TAG, "onRewardAdFailedToLoad: " + errorDes);
                AdReportManager.reportRequest("", "", 0, AdReportManager.getRequestInterval(adReqTimeMap, adId), productId, momentId, errorDes, 1);
                if (listener != null) {
                    listener.onRewardAdFailedToLoad(errorCode);
                    listener.onRewardedLoadEnd(adId, null, "", errorCode);
                    listener.onRewardAdShowEnd();
                }
            }
        };
        adReqTimeMap.put(adId, System.currentTimeMillis());
        // setTMax(5000) caps the HMS wait for this request at 5000 ms.
        rewardAd.loadAd(new AdParam.Builder().setTMax(5000).build(), rewardAdLoadListener);
    }

    /**
     * Loads if needed and then shows in one call; load failures end with onRewardAdShowEnd, so the
     * caller gets a closing signal on both paths.
     */
    public static void loadShowReward(Activity activity, int momentId, RewardAdListener listener) {
        if (!AdConfigUtils.isStartAd() || hasAdShowed) {
            if (listener != null) {
                listener.onRewardAdFailedToLoad(-1);
                listener.onRewardAdShowEnd();
            }
            Log.d(TAG, "loadShowReward: hasAdShowed " + hasAdShowed);
            return;
        }

        if (cachRewardInfo != null) {
            Log.d(TAG, "loadShowReward: cach ad");
            showReward(activity, cachRewardInfo.getAdId(), momentId, cachRewardInfo.getRewardAd(), cachRewardInfo.getUniqueId(), listener);
            return;
        }

        AdvertListBean advert = AdvertConfigManager.getInstance().getRewardAd();
        String adId = advert.getAdvertId();
        if (TextUtils.isEmpty(adId)) {
            if (listener != null) {
                listener.onRewardAdFailedToLoad(-1);
                listener.onRewardAdShowEnd();
            }

            Log.d(TAG, "loadShowReward: empty");
            return;
        }
        int productId = advert.getProductId();

        RewardAd rewardAd = new RewardAd(activity, adId);
        RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
            @Override
            public void onRewardedLoaded() {
                Log.d(TAG, "onRewardedLoaded: ");
                String uniqueId = UniIdGenerator.generateUUID() + System.currentTimeMillis();
                AdReportManager.reportRequest(uniqueId, "", 1, AdReportManager.getRequestInterval(adReqTimeMap, adId), productId, momentId, "", 1);
                // The show uses the same uniqueId as the request report, so the request and show
                // reports for one ad share an id.
                showReward(activity, adId, momentId, rewardAd, uniqueId, listener);

            }

            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                Log.d(TAG, "onRewardAdFailedToLoad: ");
                hasAdShowed = false;
                String errorInfo = ErrorUtils.getErrorDescription(errorCode);
                AdReportManager.reportRequest("", "", 0, AdReportManager.getRequestInterval(adReqTimeMap, adId), productId, momentId, errorInfo, 1);
                if (listener != null) {
                    listener.onRewardAdFailedToLoad(errorCode);
                    listener.onRewardAdShowEnd();
                }
            }
        };
        adReqTimeMap.put(adId, System.currentTimeMillis());
        rewardAd.loadAd(new AdParam.Builder().setTMax(5000).build(), rewardAdLoadListener);
    }

    /**
     * show位置
     */
    public static void showReward(Activity activity, String adId, int momentId, String uniqueId, RewardAd rewardAd) {
        showReward(activity, adId, momentId, rewardAd, uniqueId, null);
    }

    public static void showReward(Activity activity, String adId, int momentId, RewardAd rewardAd, String uniqueId, RewardAdListener listener) {
        if (!AdConfigUtils.isStartAd() || hasAdShowed) {
            if (listener != null) {
                listener.onRewardAdShowEnd();
                listener.onRewardAdFailedToLoad(-1);
            }
            return;
        }
        // A null ad or one HMS reports as not loaded ends with onRewardAdShowEnd, then
        // onRewardAdFailedToLoad(-1).
        if (rewardAd == null || !rewardAd.isLoaded()) {
            if (listener != null) {
                listener.onRewardAdShowEnd();
                listener.onRewardAdFailedToLoad(-1);
            }
            return;
        }

        // Sets MainActivity's flag, not this class's hasAdShowed, which becomes true only when the
        // ad actually opens.
        MainActivity.hasAdShowed = true;
        AdReportManager.reportPreShow(adShowLastTimeMap.get(adId), AdReportManager.getRewardProductId(adId), momentId, uniqueId);

        RewardAdStatusListener statusListener = new RewardAdStatusListener() {
            // Records whether onRewardAdOpened ran, so a close without an open is reported as a
            // show failure with a fixed reason text.
            boolean isShowd = false;

            @Override
            public void onRewardAdClosed() {
                Log.d(TAG, "onRewardAdClosed: ");
                hasAdShowed = false;
                if (listener != null) {
                    listener.onRewardAdClosed();
                    listener.onRewardAdShowEnd();
                }

                // Clears the cache and starts loading the next ad as soon as this one closes.
                preLoadReward(activity, momentId);

                if (!isShowd) {
                    AdReportManager.reportShowFail(adShowLastTimeMap.get(adId), AdReportManager.getRewardProductId(adId), momentId, uniqueId, "未知原因", 1);
                }

                // destroy runs one second later on the main thread, after the listener callbacks
                // and the new preload have started.
                new Handler(Looper.getMainLooper()).postDelayed(rewardAd::destroy, 1000);
            }

            @Override
            public void onRewardAdFailedToShow(int errorCode) {
                Log.d(TAG, "onRewardAdFailedToShow: " + errorCode);
                hasAdShowed = false;
                isShowd = false;
                if (listener != null) {
                    listener.onRewardAdFailedToShow(errorCode);
                    listener.onRewardAdShowEnd();
                }
                // Drops the failed ad from the cache and loads the next one, as a close does.
                preLoadReward(activity, momentId);
                AdReportManager.reportShowFail(adShowLastTimeMap.get(adId), AdReportManager.getRewardProductId(adId), momentId, uniqueId, errorCode, 1);
            }

            @Override
            public void onRewardAdOpened() {
                Log.d(TAG, "onRewardAdOpened: ");
                hasAdShowed = true;
                isShowd = true;
                AdReportManager.reportShow(adShowLastTimeMap.get(adId), AdReportManager.getRewardProductId(adId), momentId, uniqueId);
                if (listener != null) {
                    listener.onRewardAdOpened();
                }
                // The timestamp is updated after reportShow, so that report still receives the
                // previous open time for this adId.
                adShowLastTimeMap.put(adId, System.currentTimeMillis());
            }

            @Override
            public void onRewarded(Reward reward) {
                Log.d(TAG, "onRewarded: ");
                if (listener != null) {
                    listener.onRewarded(reward);
                }
            }
        };
        rewardAd.show(activity, statusListener);
    }

    /**
     * Callback base class whose methods are all no-ops, so callers override only what they need.
     * It inherits onRewardedLoaded() and onRewardAdFailedToLoad(int) from RewardAdLoadListener,
     * and the manager calls the latter on most failure paths.
     */
    public static class RewardAdListener extends RewardAdLoadListener {

        public void onRewardAdOpened() {

        }

        public void onRewardAdClosed() {

        }

        public void onRewardAdFailedToShow(int errorCode) {

        }

        public void onRewarded(Reward reward) {

        }

        public void onRewardAdShowEnd() {

        }

        /**
         * errorCode is 0 on success, -1 for gate or empty-id failures, or the HMS code after a
         * failed load; adId and uniqueId are empty when no request was made.
         */
        public void onRewardedLoadEnd(String adId, RewardAd rewardAd, String uniqueId, int errorCode) {
        }

        /**
         * Receives the slot id and the loaded ad, taken either from the cache or from a fresh
         * load.
         */
        public void onRewardedLoaded(String adId, RewardAd rewardAd) {
        }
    }
}
