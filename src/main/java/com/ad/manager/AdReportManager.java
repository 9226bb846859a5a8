package com.ad.manager;

import android.util.Log;

import com.ad.netapi.bean.AdvertListBean;

import java.util.Map;

/**
 * The ad event reports. No report server is named, so each report is one line in the Android log
 * that names the event and each field with its value.
 */
public class AdReportManager {
    private static final String TAG = AdReportManager.class.getSimpleName();

    /**
     * Milliseconds from the request stamped for adId to now.
     */
    public static long getRequestInterval(Map<String, Long> requestTimes, String adId) {
        return System.currentTimeMillis() - requestTimes.get(adId);
    }

    /**
     * The product id of the configured reward advert with this id, else 0.
     */
    public static int getRewardProductId(String adId) {
        AdvertListBean advert = AdvertConfigManager.getInstance().getRewardAd();
        return advert.getAdvertId().equals(adId) ? advert.getProductId() : 0;
    }

    /**
     * status is 1 when the ad loaded, 0 when it failed with errorDes.
     */
    public static void reportRequest(String uniqueId, String extra, int status, long interval, int productId, int momentId, String errorDes, int adType) {
        report("request", "uniqueId", uniqueId, "extra", extra, "status", status, "interval", interval,
                "productId", productId, "momentId", momentId, "error", errorDes, "adType", adType);
    }

    public static void reportPreShow(Long lastShowTime, int productId, int momentId, String uniqueId) {
        report("preShow", "lastShowTime", lastShowTime, "productId", productId, "momentId", momentId, "uniqueId", uniqueId);
    }

    public static void reportShow(Long lastShowTime, int productId, int momentId, String uniqueId) {
        report("show", "lastShowTime", lastShowTime, "productId", productId, "momentId", momentId, "uniqueId", uniqueId);
    }

    /**
     * reason is a text or an Ads Kit error code.
     */
    public static void reportShowFail(Long lastShowTime, int productId, int momentId, String uniqueId, Object reason, int adType) {
        report("showFail", "lastShowTime", lastShowTime, "productId", productId, "momentId", momentId, "uniqueId", uniqueId,
                "reason", reason, "adType", adType);
    }

    private static void report(String event, Object... namesAndValues) {
        StringBuilder line = new StringBuilder(event);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            line.append(' ').append(namesAndValues[i]).append('=').append(namesAndValues[i + 1]);
        }
        Log.i(TAG, line.toString());
    }
}
