/*
 * Robolectric tests that create home-screen widgets through the shadow AppWidgetManager and then
 * poll the host until the widgets show the expected headline. Short widgets are filled by a
 * service, which the test starts itself with the intent that widget creation queued. Slim and wide
 * widgets get their rows from a RemoteViewsFactory, bound by an intent that carries the widget id
 * and the WidgetType ordinal. host.waitFor polls a condition up to a timeout given in
 * milliseconds.
 */
package com.selrator.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.selrator.AppHost;
import com.selrator.AppRunner;
import com.selrator.R;
import com.selrator.activities.RelatedArticleActivity;
import com.selrator.api.models.User;
import com.selrator.utils.PreferencesManager;

import java.util.function.Supplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Job 15: the home-screen widgets list the first section's headlines; a tap opens the article. */
@RunWith(AppRunner.class)
public class WidgetTest {
    private static final String FIRST = "City council approves new riverside park";
    @Rule
    public final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void shortWidgetShowsHeadlinesAndATapOpensTheArticle() {
        PreferencesManager.setUser(new User(User.Status.VERIFIED));
        // Creating the widget queues a start intent for the short widget service, which the next
        // line takes.
        int id = widgets.createWidget(ShortWidgetProvider.class, R.layout.widget_short_layout);
        // Robolectric only records started services, so the queued intent is fed into a service
        // built by hand.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ShortWidgetService.class, started).create().startCommand(0, 1);
        // The view is looked up again on each poll, so a later update of the widget's views is
        // seen.
        Supplier<TextView> headline = () -> (TextView) widgets.getViewFor(id).findViewById(R.id.widget_headline);
        assertTrue(host.waitFor(() -> FIRST.equals(headline.get().getText().toString()), 20000));

        // The click goes through the pending intent that the widget's views set on the headline.
        headline.get().performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof RelatedArticleActivity && host.texts().contains(FIRST), 30000));
    }

    @Test
    public void shortWidgetsStartedTogetherEachShowTheHeadline() {
        int[] ids = widgets.createWidgets(ShortWidgetProvider.class, R.layout.widget_short_layout, 2);
        // A single service instance receives both queued intents, with start ids 1 and 2, so one
        // service must serve both widgets.
        Robolectric.buildService(ShortWidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1)
                .withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(host.waitFor(() -> FIRST.equals(headline(ids[0])) && FIRST.equals(headline(ids[1])), 20000));
    }

    private String headline(int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_headline)).getText().toString();
    }

    @Test
    public void wideWidgetListServiceServesHeadlineRowsForTheSplashScreen() throws Exception {
        int id = widgets.createWidget(WideWidgetProvider.class, R.layout.widget_layout);
        Intent bind = new Intent(app, WidgetListService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(WidgetProvider.EXTRA_WIDGET_TYPE, WidgetType.WIDE.ordinal());
        // onGetViewFactory reads the widget id and type from the bind intent, and onCreate begins
        // loading the rows.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetListService.class).onGetViewFactory(bind);
        factory.onCreate();
        assertTrue(host.waitFor(() -> factory.getCount() > 1, 20000));
        // The host asks for rows off the main thread.
        RemoteViews[] row = new RemoteViews[1];
        // join waits for the thread, so row[0] is filled before it is applied.
        Thread binder = new Thread(() -> row[0] = factory.getViewAt(0));
        binder.start();
        binder.join();
        // apply inflates the row into real views, using a throwaway parent.
        TextView text = row[0].apply(app, new FrameLayout(app)).findViewById(R.id.widget_headline);
        assertEquals(FIRST, text.getText().toString());
    }

    @Test
    public void slimAndWideWidgetsEachKeepTheirTypeAndGetHeadlines() {
        WidgetListService service = Robolectric.setupService(WidgetListService.class);
        RemoteViewsService.RemoteViewsFactory slim = service.onGetViewFactory(bind(widgets.createWidget(SlimWidgetProvider.class, R.layout.widget_layout), WidgetType.SLIM));
        RemoteViewsService.RemoteViewsFactory wide = service.onGetViewFactory(bind(widgets.createWidget(WideWidgetProvider.class, R.layout.widget_layout), WidgetType.WIDE));
        slim.onCreate();
        wide.onCreate();
        // This is checked right after onCreate, before any rows arrive, so the count depends only
        // on the widget type.
        assertEquals(WidgetType.SLIM.countListViewTypes, slim.getViewTypeCount());
        assertTrue(host.waitFor(() -> slim.getCount() > 1 && wide.getCount() > 1, 20000));
    }

    @Test
    public void aFetchSlowerThanTheThrottleDoesNotStartAnother() throws Exception {
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetListService.class)
                .onGetViewFactory(bind(widgets.createWidget(WideWidgetProvider.class, R.layout.widget_layout), WidgetType.WIDE));
        factory.onCreate();
        // The main looper stands still, so the fetched articles land only after the interval.
        Thread.sleep(WidgetListService.MIN_WIDGET_UPDATE_INTERVAL + 500);
        // Runs what the fetch posted to the main looper, which delivers the articles to the
        // factory.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(factory.getCount() > 1);
        // For about two seconds (40 × 50 ms) nothing new may be posted to the main looper, as a
        // second fetch would post its result there.
        for (int i = 0; i < 40; i++, Thread.sleep(50)) {
            assertTrue("fetched again", shadowOf(Looper.getMainLooper()).isIdle());
        }
    }

    /**
     * Same extras as the test above builds inline: the widget id and the type ordinal the factory
     * reads.
     */
    private Intent bind(int id, WidgetType type) {
        return new Intent(app, WidgetListService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(WidgetProvider.EXTRA_WIDGET_TYPE, type.ordinal());
    }
}
