package com.melmeza.paywall.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmeza.LoginManager;
import com.melmeza.models.NavigationResponse;
import com.melmeza.network.TgamApiService;
import com.melmeza.paywall.models.ArticleInfo;
import com.melmeza.paywall.models.MeterInfo;
import com.melmeza.paywall.utils.SimpleArticleDisplayStatusManager;
import com.selrator.AppHost;
import com.selrator.AppRunner;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Job 23: the paywall meter with the meter info the server sends, kept across restarts and reset monthly. */
@RunWith(AppRunner.class)
public class PaywallManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences meterPrefs = context.getSharedPreferences("com.melmeza.meter.METER_STATE", Context.MODE_PRIVATE);
    private long nextId = 1;

    /** The process-wide singletons outlive a test's application; a new test starts as a new process would. */
    @Before
    public void freshProcess() throws Exception {
        AppHost.clearStatics(PaywallManager.class, "sPaywallManager", "sLastMeterInfo");
        AppHost.clearStatics(LoginManager.class, "instance");
        AppHost.clearStatics(SimpleArticleDisplayStatusManager.class, "instance");
    }

    /** The meter info as SectionFragment.initializeMeterInfo gets it. */
    private MeterInfo serverMeterInfo() {
        AtomicReference<MeterInfo> info = new AtomicReference<>();
        TgamApiService.getContentApi().getNavigation(new Callback<NavigationResponse>() {
            @Override
            public void success(NavigationResponse navigation, Response response) {
                info.set(navigation.getDefaultMeterInfo());
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        assertTrue(new AppHost().waitFor(() -> info.get() != null, 10000));
        return info.get();
    }

    /** A new news article of the "arts" home section, which the server's colour map makes yellow (blocked at the ceiling). */
    private boolean readNewArticle() {
        return PaywallManager.getInstance(context).isArticleViewable(new ArticleInfo(nextId++, "news", "arts", "arts"));
    }

    private void readUpToTheCeiling(int ceiling) {
        for (int i = 0; i < ceiling; i++) {
            assertTrue("article " + (i + 1), readNewArticle());
        }
        assertFalse(readNewArticle());
    }

    @Test
    public void meteredArticlesAreCountedAndBlockedAtTheCeilingAcrossRestarts() throws Exception {
        MeterInfo info = serverMeterInfo();
        assertEquals(10, info.getMeterLimit());
        PaywallManager.getInstance(context, info);
        readUpToTheCeiling(10);
        PaywallManager manager = PaywallManager.getInstance(context);
        assertTrue(manager.isArticleViewable(new ArticleInfo(1, "news", "arts", "arts")));
        assertFalse(manager.isArticleViewableDryRun(new ArticleInfo(nextId, "news", "arts", "arts")));
        assertTrue(manager.isArticleViewable(new ArticleInfo(nextId, "video", "arts", "arts")));
        assertEquals(1, manager.getEncounteredCount());
        // The recycle date is kept from the first article on: local midnight of the next month's first day.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(meterPrefs.getLong("METER_RECYCLE_DATE", 0));
        assertEquals(next.get(Calendar.YEAR) * 12 + next.get(Calendar.MONTH), stored.get(Calendar.YEAR) * 12 + stored.get(Calendar.MONTH));
        assertEquals(1, stored.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, stored.get(Calendar.HOUR_OF_DAY));

        freshProcess();
        manager = PaywallManager.getInstance(context);
        assertEquals(10, manager.getMeterCount());
        assertFalse(readNewArticle());
    }

    @Test
    public void aNewMonthResetsTheMeterOnce() {
        PaywallManager.getInstance(context, serverMeterInfo());
        readUpToTheCeiling(10);
        // The month ends: the recycle date kept from the first article has passed.
        meterPrefs.edit().putLong("METER_RECYCLE_DATE", System.currentTimeMillis() - 1000).commit();
        readUpToTheCeiling(10);
        assertEquals(10, PaywallManager.getInstance(context).getMeterCount());
    }
}
