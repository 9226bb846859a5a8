/*
 * Loads the ad settings properties file from the classpath root on the first getInstance call and
 * keeps that one shared instance. getConfig returns raw values. The reward advert is built once in
 * the constructor from reward_advert_id and reward_product_id.
 */
package com.ad.manager;

import com.ad.netapi.bean.AdvertListBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The ad settings, read once from ad_config.properties among the app's resources.
 */
public class AdvertConfigManager {
    private static AdvertConfigManager instance;

    private final Properties config = new Properties();
    private final AdvertListBean rewardAd;

    private AdvertConfigManager() {
        try (InputStream in = AdvertConfigManager.class.getResourceAsStream("/ad_config.properties")) {
            config.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("ad_config.properties can't be read", e);
        }
        // Missing keys give an advert with an empty id and product 0. A non-numeric product id
        // makes parseInt throw from the constructor, so instance stays null and the next
        // getInstance call tries again.
        rewardAd = new AdvertListBean(config.getProperty("reward_advert_id", ""),
                Integer.parseInt(config.getProperty("reward_product_id", "0")));
    }

    /**
     * Synchronized so that concurrent first calls build and load only one instance.
     */
    public static synchronized AdvertConfigManager getInstance() {
        if (instance == null) {
            instance = new AdvertConfigManager();
        }
        return instance;
    }

    /**
     * Returns null when the key is absent.
     */
    public String getConfig(String key) {
        return config.getProperty(key);
    }

    /**
     * The reward advert; one with an empty id when none is configured.
     */
    public AdvertListBean getRewardAd() {
        return rewardAd;
    }
}
