package com.cocos.game.utils;

import com.ad.manager.AdvertConfigManager;

public class AdConfigUtils {

    /**
     * The ads on/off switch of the ad settings file.
     */
    public static boolean isStartAd() {
        return Boolean.parseBoolean(AdvertConfigManager.getInstance().getConfig("start_ad"));
    }
}
