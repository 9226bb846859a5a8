/*
 * Immutable pair of an advert id and its product id. AdvertConfigManager builds the reward advert
 * from its settings with this pair.
 */
package com.ad.netapi.bean;

/**
 * One advert's settings.
 */
public class AdvertListBean {
    private final String advertId;
    private final int productId;

    public AdvertListBean(String advertId, int productId) {
        this.advertId = advertId;
        this.productId = productId;
    }

    public String getAdvertId() {
        return advertId;
    }

    public int getProductId() {
        return productId;
    }
}
