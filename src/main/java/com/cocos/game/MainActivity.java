package com.cocos.game;

import android.app.Activity;

/**
 * The game's activity, which the Android host launches. RewardAdManager.showReward sets hasAdShowed
 * when an ad is about to show.
 */
public class MainActivity extends Activity {
    public static boolean hasAdShowed;
}
