/* Stand-in for Huawei's Ads Kit, which no registry here serves: only the members this project calls. */
package com.huawei.hms.ads;

public class AdParam {
    /** Codes of a failed ad request. */
    public interface ErrorCode {
        int INNER = 0;
        int INVALID_REQUEST = 1;
        int NETWORK_ERROR = 2;
        int NO_AD = 3;
        int AD_LOADING = 4;
        int LOW_API = 5;
    }

    public static class Builder {
        /** The stand-in answers at once, so the time limit is not kept. */
        public Builder setTMax(int tMax) {
            return this;
        }

        public AdParam build() {
            return new AdParam();
        }
    }
}
