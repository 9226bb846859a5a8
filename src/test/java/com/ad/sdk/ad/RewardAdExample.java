package com.ad.sdk.ad;

import com.cocos.game.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * What the game's scripts do: load and show a reward ad, then take the preload that its close started.
 * It prints the callbacks and the log; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardAdExample {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RewardAdManager.RewardAdListener listener = new RewardAdManagerTest.Recorder() {
            @Override
            void record(String event) {
                System.out.println("callback: " + event);
            }
        };
        RewardAdManager.loadShowReward(activity, 1, listener);
        RewardAdManager.loadReward(activity, 2, listener);
    }
}
