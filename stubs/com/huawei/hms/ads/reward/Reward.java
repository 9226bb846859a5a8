/* Stand-in for Huawei's Ads Kit, which no registry here serves: the reward a watched ad earns. */
package com.huawei.hms.ads.reward;

public class Reward {
}
