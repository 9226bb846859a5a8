package com.cocos.game.utils;

import com.huawei.hms.ads.AdParam;

public class ErrorUtils {

    /**
     * The text of an Ads Kit load error code, as it goes into the reports.
     */
    public static String getErrorDescription(int errorCode) {
        switch (errorCode) {
            case AdParam.ErrorCode.INNER:
                return "内部错误";
            case AdParam.ErrorCode.INVALID_REQUEST:
                return "无效请求";
            case AdParam.ErrorCode.NETWORK_ERROR:
                return "网络错误";
            case AdParam.ErrorCode.NO_AD:
                return "无广告";
            case AdParam.ErrorCode.AD_LOADING:
                return "广告正在加载中";
            case AdParam.ErrorCode.LOW_API:
                return "API版本不支持";
            default:
                return "未知原因 " + errorCode;
        }
    }
}
