/*
 * Tests RewardAdManager under Robolectric. RewardAd here loads only while the shadowed
 * connectivity manager has a connected network, and its show calls opened, rewarded and closed in
 * that order. Each test records listener callbacks in a Recorder and reads report lines back from
 * the AdReportManager log tag; events takes each line's first word and field takes a name=value.
 * setUp clears the manager's static state before each test, so results don't depend on test order.
 */
package com.ad.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cocos.game.MainActivity;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdStatusListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RewardAdManagerTest {
    /** The reward advert of ad_config.properties. */
    private static final String AD_ID = "testx9dtjwj8hp";

    /**
     * JUnit builds a new test instance for each test, so events starts empty every time.
     */
    private final Recorder listener = new Recorder();
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can serve as both the
        // Context and the show host.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A test sets this static flag to true, so it is cleared before the next test.
        RewardAdManager.hasAdShowed = false;
        // A failed preload drops the ad that an earlier test cached.
        NetworkInfo network = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        setNetwork(null);
        RewardAdManager.preLoadReward(activity, 0);
        // Puts back the network as it was, so the test's own loads can succeed.
        setNetwork(network);
        // Drops the preload's failed-request report, so reports() sees only the test's own lines.
        ShadowLog.reset();
    }

    @Test
    public void loadRewardHandsBackThePreloadWithoutANewRequest() {
        // This preload caches an ad. The load with moment 8 must hand that ad back: there is one
        // report (the preload's request), and loadEnd carries that report's uniqueId with code 0.
        RewardAdManager.preLoadReward(activity, 7);
        RewardAdManager.loadReward(activity, 8, listener);

        List<String> reports = reports();
        assertEquals(1, reports.size());
        assertEquals(List.of("loadEnd " + AD_ID + " " + field(reports.get(0), "uniqueId") + " 0", "loaded " + AD_ID), listener.events);
        assertTrue(listener.ad.isLoaded());
    }

    @Test
    public void loadRewardLoadsAndReportsTheRequest() {
        RewardAdManager.loadReward(activity, 5, listener);

        String report = reports().get(0);
        // The regex fixes both field order and values: status 1 for a loaded ad, productId 1001
        // from the configured reward advert, empty extra and error, and adType 1.
        assertTrue(report, report.matches("request uniqueId=\\S+ extra= status=1 interval=\\d+ productId=1001 momentId=5 error= adType=1"));
        assertEquals(List.of("loadEnd " + AD_ID + " " + field(report, "uniqueId") + " 0", "loaded " + AD_ID), listener.events);
        assertTrue(listener.ad.isLoaded());
    }

    @Test
    public void loadShowRewardShowsThenPreloadsTheNext() {
        // With no cached ad, the call requests, shows, and then preloads on close. The show shares
        // the first request's uniqueId, and the fourth report is the preload's request, which
        // succeeds.
        RewardAdManager.loadShowReward(activity, 3, listener);

        List<String> reports = reports();
        assertEquals(List.of("opened", "rewarded", "closed", "showEnd"), listener.events);
        assertEquals(List.of("request", "preShow", "show", "request"), events(reports));
        assertEquals(field(reports.get(0), "uniqueId"), field(reports.get(2), "uniqueId"));
        assertEquals("1", field(reports.get(3), "status"));
        assertFalse(RewardAdManager.hasAdShowed);

        // The preload that the close started is shown at once.
        RewardAdManager.loadShowReward(activity, 3, listener);
        // The snapshot in reports predates this second call, so index 3 still names the preload.
        // Its uniqueId must reappear in the second preShow, with no request in between.
        assertEquals(List.of("preShow", "show", "request"), events(reports().subList(4, 7)));
        assertEquals(field(reports.get(3), "uniqueId"), field(reports().get(4), "uniqueId"));
    }

    @Test
    public void showReportsCarryThePreviousShowTimeOfTheAdId() {
        // A random id has no earlier show, so the first preShow and show carry lastShowTime=null.
        String adId = UUID.randomUUID().toString();
        RewardAdManager.loadReward(activity, 1, listener);
        // before and after bracket the first show; the stored time must fall between them. For
        // example, if before is 1000 and after is 1003, a stamp of 1001 passes.
        long before = System.currentTimeMillis();
        RewardAdManager.showReward(activity, adId, 9, "first", listener.ad);
        long after = System.currentTimeMillis();
        RewardAdManager.loadReward(activity, 1, listener);
        // This is the other overload, taking the ad before the uniqueId and a listener. Only
        // preShow and show lines are kept below, so the request lines don't shift the indexes.
        RewardAdManager.showReward(activity, adId, 9, listener.ad, "second", listener);

        List<String> times = new ArrayList<>();
        for (String report : reports()) {
            if (report.matches("(preShow|show) .*")) {
                times.add(field(report, "lastShowTime"));
            }
        }
        assertEquals(List.of("null", "null"), times.subList(0, 2));
        assertEquals(times.get(2), times.get(3));
        long last = Long.parseLong(times.get(2));
        assertTrue(before <= last && last <= after);
    }

    @Test
    public void failedLoadsAreReportedAndEndTheShow() {
        // The first preload caches an ad. With no network, the second preload fails and drops it
        // (setUp relies on the same thing), so both later calls must request, and each fails with
        // NETWORK_ERROR (2).
        RewardAdManager.preLoadReward(activity, 1);
        setNetwork(null);
        RewardAdManager.preLoadReward(activity, 1);
        RewardAdManager.loadReward(activity, 2, listener);
        RewardAdManager.loadShowReward(activity, 3, listener);

        // On a failed load, loadEnd gets an empty uniqueId, so its line has two spaces before the
        // code.
        assertEquals(List.of("failedToLoad 2", "loadEnd " + AD_ID + "  2", "showEnd", "failedToLoad 2", "showEnd"), listener.events);
        List<String> reports = reports();
        // Four reports: the first preload's successful request, then three failed requests. Each
        // failed one has status 0 and the NETWORK_ERROR text that ErrorUtils gives.
        assertEquals(4, reports.size());
        for (String report : reports.subList(1, 4)) {
            assertTrue(report, report.contains(" status=0 ") && report.contains(" error=网络错误 "));
        }
        assertFalse(RewardAdManager.hasAdShowed);
    }

    @Test
    public void refusalsEndTheShowThenFailWithMinusOne() {
        // The refusals are a null ad, an unloaded RewardAd, and a loaded ad shown while
        // hasAdShowed is true. The loads below also run with the flag still set.
        RewardAdManager.showReward(activity, AD_ID, 1, null, "", listener);
        RewardAdManager.showReward(activity, AD_ID, 1, new RewardAd(activity, AD_ID), "", listener);
        RewardAdManager.hasAdShowed = true;
        RewardAdManager.showReward(activity, AD_ID, 1, adThat(RewardAdStatusListener::onRewardAdOpened), "", listener);
        RewardAdManager.loadReward(activity, 1, listener);
        RewardAdManager.loadShowReward(activity, 1, listener);

        assertEquals(List.of("showEnd", "failedToLoad -1", "showEnd", "failedToLoad -1", "showEnd", "failedToLoad -1",
                "loadEnd   -1", "failedToLoad -1", "failedToLoad -1", "showEnd"), listener.events);
        // No report at all is expected, not even a preShow. The expected events include no opened
        // and an empty adId and uniqueId in loadEnd.
        assertEquals(List.of(), reports());
    }

    @Test
    public void failedShowsAreReportedWithTheirReason() {
        // Shows fail first with code 3, then with a close before any reward. Each showFail keeps
        // its own uniqueId, u1 or u2.
        RewardAdManager.showReward(activity, AD_ID, 4, adThat(status -> status.onRewardAdFailedToShow(3)), "u1", listener);
        RewardAdManager.showReward(activity, AD_ID, 4, adThat(RewardAdStatusListener::onRewardAdClosed), "u2", listener);

        List<String> fails = new ArrayList<>();
        for (String report : reports()) {
            if (report.startsWith("showFail ")) {
                fails.add(field(report, "uniqueId") + " " + field(report, "reason"));
            }
        }
        // field stops at whitespace, so the second reason keeps only the text before the first
        // space of its value.
        assertEquals(List.of("u1 3", "u2 未知原因"), fails);
        // Each failed show starts the next preload, as a close does.
        assertEquals(List.of("preShow", "request", "showFail", "preShow", "request", "showFail"), events(reports()));
        assertEquals(List.of("failedToShow 3", "showEnd", "closed", "showEnd"), listener.events);
        assertFalse(RewardAdManager.hasAdShowed);

        // The closed ad is destroyed one second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("destroyed", listener.events.get(4));
    }

    /** A loaded ad whose show does what the test says. */
    private RewardAd adThat(Consumer<RewardAdStatusListener> show) {
        // Returns a subclass that is always loaded, runs the given callbacks in place of a real
        // show, and records destroy so the test can see the delayed call.
        return new RewardAd(activity, AD_ID) {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show(Activity activity, RewardAdStatusListener statusListener) {
                // The consumer gets the manager's status listener, so each test picks which
                // callbacks fire and in what order; no others fire.
                show.accept(statusListener);
            }

            @Override
            public void destroy() {
                listener.record("destroyed");
            }
        };
    }

    private void setNetwork(NetworkInfo network) {
        // A null active network makes the next RewardAd.loadAd fail with NETWORK_ERROR, because it
        // requires a non-null, connected network.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    private static List<String> reports() {
        List<String> lines = new ArrayList<>();
        // The tag matches AdReportManager's TAG, its class simple name. Lines come back in logging
        // order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdReportManager")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static List<String> events(List<String> reports) {
        List<String> events = new ArrayList<>();
        for (String report : reports) {
            // The event is the text before the first space; every report call passes fields, so
            // each line has one.
            events.add(report.substring(0, report.indexOf(' ')));
        }
        return events;
    }

    private static String field(String report, String name) {
        // A leading space stops a name from matching the tail of a longer one. \S* allows an empty
        // value, so extra= gives "". For example, field("request uniqueId=ab status=1", "status")
        // returns "1".
        Matcher matcher = Pattern.compile(" " + name + "=(\\S*)").matcher(report);
        // Fails the test, with the whole report as the message, when the field is missing.
        assertTrue(report, matcher.find());
        return matcher.group(1);
    }

    /** Records each callback as a word and its values. */
    static class Recorder extends RewardAdManager.RewardAdListener {
        final List<String> events = new ArrayList<>();
        RewardAd ad;

        /**
         * Package-private so that RewardAdExample can override it to print; events then stays
         * empty.
         */
        void record(String event) {
            events.add(event);
        }

        @Override
        public void onRewardAdOpened() {
            record("opened");
        }

        @Override
        public void onRewardAdClosed() {
            record("closed");
        }

        @Override
        public void onRewardAdFailedToShow(int errorCode) {
            record("failedToShow " + errorCode);
        }

        @Override
        public void onRewarded(Reward reward) {
            record("rewarded");
        }

        @Override
        public void onRewardAdShowEnd() {
            record("showEnd");
        }

        @Override
        public void onRewardAdFailedToLoad(int errorCode) {
            record("failedToLoad " + errorCode);
        }

        @Override
        public void onRewardedLoadEnd(String adId, RewardAd rewardAd, String uniqueId, int errorCode) {
            // Keeps the handed-back ad, which the latest loadEnd replaces, so tests can check
            // isLoaded or pass it to showReward.
            ad = rewardAd;
            record("loadEnd " + adId + " " + uniqueId + " " + errorCode);
        }

        @Override
        public void onRewardedLoaded(String adId, RewardAd rewardAd) {
            record("loaded " + adId);
        }
    }
}
