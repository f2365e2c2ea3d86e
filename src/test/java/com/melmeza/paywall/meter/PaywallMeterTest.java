/*
 * Tests PaywallMeter directly, built from a MeterInfo that Gson parses from inline JSON: news is
 * the metered type, the ceiling is two, and each of the four colours maps one section. The meter
 * also takes a starting count and a subscriber flag, and its listener appends each new count to
 * changes, so a test can check which reads were counted.
 */
package com.melmeza.paywall.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.melmeza.paywall.models.ArticleInfo;
import com.melmeza.paywall.models.MeterInfo;
import com.selrator.AppRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class PaywallMeterTest {
    /**
     * Each count the meter reports, in order, shared by the meter a test builds.
     */
    private final List<Integer> changes = new ArrayList<>();

    /**
     * The state is spliced in unquoted, like the other values in this lenient JSON.
     */
    private PaywallMeter meter(String state, int count, boolean subscriber) {
        MeterInfo info = new Gson().fromJson("{metered_article_type:[news], meter_ceiling:2, meter_state:" + state
                + ", section_color_map:{green:[arts], mellow:[life], yellow:[business], red:[opinion]}}", MeterInfo.class);
        return new PaywallMeter(info, count, subscriber, changes::add);
    }

    private static ArticleInfo article(String type, String home, String nav) {
        return new ArticleInfo(1, type, home, nav);
    }

    @Test
    public void coloursFollowHomeThenNavPrecedence() {
        PaywallMeter meter = meter("on", 0, false);
        // The home section's colour wins over the nav section's.
        assertEquals("red", meter.getColour(article("news", "opinion", "arts")));
        assertEquals("green", meter.getColour(article("news", "arts", "opinion")));
        // An unmapped home section falls back to the nav section.
        assertEquals("yellow", meter.getColour(article("news", "nowhere", "business")));
        // Types that aren't metered are green whatever their sections.
        assertEquals("green", meter.getColour(article("video", "opinion", "opinion")));
    }

    @Test
    public void yellowArticlesAreCountedUpToTheCeilingThenBlocked() {
        PaywallMeter meter = meter("on", 0, false);
        ArticleInfo yellow = article("news", "business", "business");
        // With a ceiling of 2, this first read makes the count 1.
        assertTrue(meter.applyPaywallToArticle(yellow));
        // A dry run answers without counting, so the count stays at 1.
        assertTrue(meter.applyPaywallToArticleDryRun(yellow));
        assertTrue(meter.applyPaywallToArticle(yellow));
        // The count is now 2, at the ceiling, so a further yellow read is refused.
        assertFalse(meter.applyPaywallToArticleDryRun(yellow));
        assertFalse(meter.applyPaywallToArticle(yellow));
        // Red is blocked even though it adds nothing to the count.
        assertFalse(meter.applyPaywallToArticle(article("news", "opinion", "arts")));
        // Mellow still passes above the ceiling and is counted, making 3.
        assertTrue(meter.applyPaywallToArticle(article("news", "life", "life")));
        assertEquals(3, meter.getMeterCount());
        assertEquals(List.of(1, 2, 3), changes);
        // A subscriber reads yellow past the ceiling.
        meter.setSubscriber(true);
        assertTrue(meter.applyPaywallToArticle(yellow));
    }

    @Test
    public void meterOffLetsEverythingThroughUncounted() {
        // A meter that is off starts here at 5 and lets even red through without counting.
        PaywallMeter meter = meter("off", 5, false);
        assertTrue(meter.applyPaywallToArticle(article("news", "opinion", "opinion")));
        assertEquals(5, meter.getMeterCount());
    }
}
