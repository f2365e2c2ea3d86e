/*
 * Runs the sections screen end to end: starting from the launcher through splash, interstitial ad
 * and onboarding, switching sections by tab, drawer and finger drag, pulling a front to refresh,
 * recovering from an offline start, and setting views up a second time. The tests share state
 * through PreferencesManager's static preferences, which the @Before clears, and through the log,
 * which logged() scans to count requests and tracking calls. Helpers walk the view tree: find
 * matches text ignoring spaces, visible returns a shown view with an id, sees and shown check
 * visibility after drawing a frame, sectionAds counts filled ad containers, and drag replays a
 * finger gesture from the root view. Most checks poll with host.waitFor because loading, scrolling
 * and ads move on over time.
 */
package com.selrator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrator.AppHost;
import com.selrator.AppRunner;
import com.selrator.R;
import com.selrator.adapters.ListPageAdapter;
import com.selrator.api.models.User;
import com.selrator.fragments.SectionFragment;
import com.selrator.models.SectionFront;
import com.selrator.utils.ArticleImageLoader;
import com.selrator.utils.ImageLoaderFactory;
import com.selrator.utils.Logger;
import com.selrator.utils.PreferencesManager;
import com.selrator.views.ArticleJobsTest;
import com.selrator.views.MostPopularTableView;
import com.selrator.views.SectionAdContainer;
import com.selrator.views.SectionsActionBar;
import com.squareup.otto.Bus;
import com.melmeza.models.NavigationResponse;
import com.melmeza.network.TgamApiService;
import com.melmeza.network.TgamContentApi;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import roboguice.RoboGuice;
import retrofit.Callback;
import retrofit.RetrofitError;

/** Jobs 1, 2, 3, 5, 17, 24 and 25: starting the app and reading, switching (tab, drawer, drag) and refreshing section fronts. */
@RunWith(AppRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SectionsActivityTest {
    private static final String TOP_HEADLINE = "City council approves new riverside park";
    private static final String BUSINESS_HEADLINE = "Port strike ends after tentative deal";
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void logRequestsAndStartAsNewInstall() throws Exception {
        // Turns the app's logger on, so the request and tracking messages that logged() counts
        // reach ShadowLog.
        Logger.setup(true, "TGAM");
        // PreferencesManager keeps the preferences of the first test's application in a static.
        Field preferences = PreferencesManager.class.getDeclaredField("sharedPreferences");
        // The field is private and static, so it is opened by reflection and read with a null
        // instance.
        preferences.setAccessible(true);
        ((SharedPreferences) preferences.get(null)).edit().clear().commit();
    }

    @Test
    public void firstRunShowsSplashThenFrontWithHeadlinesAndOffersOnboarding() {
        // The splash counts real time up to the navigation's arrival, then waits on the looper's clock.
        long start = System.currentTimeMillis();
        long looperStart = SystemClock.uptimeMillis();
        // The launch intent from the package manager opens the splash screen.
        assertTrue(host.launch(launcher()) instanceof SplashActivity);
        assertTrue(host.waitFor(() -> host.top() instanceof SectionsActivity, 20000));
        long shown = System.currentTimeMillis() - start + SystemClock.uptimeMillis() - looperStart;
        assertTrue("splash shown for at least 2 s", shown >= 2000);
        // The first page becomes visible before the fragment is injected; it must still load.
        assertTrue(host.waitFor(() -> host.texts().contains(TOP_HEADLINE) && host.texts().contains("Most Popular"), 20000));
        // Onboarding follows because the cleared preferences leave it not done.
        assertTrue(host.waitFor(() -> host.top() instanceof OnboardingActivity, 20000));
    }

    @Test
    public void returningUserSeesInterstitialThenSwitchesAndRefreshesSections() {
        // A verified reader with onboarding done skips onboarding; the splash then shows an ad
        // dialog.
        PreferencesManager.setUser(new User(User.Status.VERIFIED));
        PreferencesManager.setOnboardingDone();
        host.launch(launcher());
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(host.top() instanceof SplashActivity);
        // Taps the view reading "Ad" inside the dialog; the test then waits for the sections
        // screen.
        find(ad.getWindow().getDecorView(), "Ad").performClick();
        // Job 25: the section view was handed to the analytics helper.
        assertTrue(host.waitFor(() -> host.top() instanceof SectionsActivity && host.texts().contains(TOP_HEADLINE)
                && logged("trackState section") > 0, 20000));
        // Job 24: article pages carry an ad slot filled by the stand-in.
        assertTrue(host.waitFor(() -> host.top().findViewById(R.id.full_article_adview_holder) != null
                && find(host.top().findViewById(R.id.full_article_adview_holder), "Ad") != null, 10000));

        // Job 3: action-bar tab, then drawer.
        find(host.top().findViewById(R.id.horizontal_scroll_menu_items), "Business").performClick();
        // sees draws a frame on each poll, which lets the tab's scroll go on until the Business
        // headline is on screen.
        assertTrue(host.waitFor(() -> sees(BUSINESS_HEADLINE), 20000));
        // Job 24: moving on loads the ads of the next section and of the one left, which the stand-in fills.
        ViewPager pager = host.top().findViewById(R.id.view_pager);
        // instantiateItem on the pager's adapter gives the fragment at position 2, Arts in the tab
        // order set up below.
        SectionFragment artsFront = (SectionFragment) pager.getAdapter().instantiateItem(pager, 2);
        // Exactly two section ad containers in the window must report an ad.
        assertTrue(host.waitFor(() -> artsFront.hasAd() && sectionAds(host.top().getWindow().getDecorView()) == 2, 10000));
        DrawerLayout drawer = host.top().findViewById(R.id.drawer_menu);
        ListView menu = host.top().findViewById(R.id.drawer_menu_list_view);
        // Opened without animation, so the menu rows can be clicked at once.
        drawer.openDrawer(menu, false);
        View arts = find(menu, "Arts");
        // The position comes from the row's view, so the click selects the Arts row wherever it
        // sits in the list.
        menu.performItemClick(arts, menu.getPositionForView(arts), 0);
        // scrollX equal to twice the width means the pager has settled on page 2; e.g. a width of
        // 480 gives 960.
        assertTrue(host.waitFor(() -> sees("Inside the reopened city museum") && pager.getScrollX() == 2 * pager.getWidth(), 20000));
        // That ad covers Arts; a drag swipes it away. Then by finger: a sideways drag moves to the
        // next section and back, from a front and from an article.
        drag(pager, -400, 0);
        assertTrue(host.waitFor(() -> !artsFront.hasAd(), 10000));
        // The second leftward drag moves on to page 3.
        drag(pager, -400, 0);
        // Job 24: leaving Arts loads an ad for it.
        assertTrue(host.waitFor(() -> sees("Province expands rural broadband program") && pager.getScrollX() == 3 * pager.getWidth()
                && artsFront.hasAd(), 20000));
        // Technology's ad, loaded on the way to Arts, covers it; a drag swipes it away.
        SectionFragment technologyFront = (SectionFragment) pager.getAdapter().instantiateItem(pager, 3);
        // A positive dx moves the finger right, back towards Arts; this drag only removes
        // Technology's ad.
        drag(pager, 400, 0);
        assertTrue(host.waitFor(() -> !technologyFront.hasAd(), 10000));
        drag(pager, 400, 0);
        // A count above 1 means the front's article pages have loaded behind it.
        ViewPager articles = artsFront.getView().findViewById(R.id.vertical_pager);
        assertTrue(host.waitFor(() -> sees("Inside the reopened city museum") && pager.getScrollX() == 2 * pager.getWidth()
                && articles.getAdapter().getCount() > 1, 20000));
        // The ad now covers Arts; a drag swipes it away.
        drag(pager, 400, 0);
        assertTrue(host.waitFor(() -> !artsFront.hasAd() && pager.getScrollX() == 2 * pager.getWidth(), 10000));
        // Clicks the headline inside the front container that is on screen, not one in an
        // offscreen page.
        ArticleJobsTest.click(find(visible(host.top().getWindow().getDecorView(), R.id.section_front_content_container), "Inside the reopened city museum"));
        // The reader drags once the article has slid into place.
        assertTrue(host.waitFor(() -> sees("Inside the reopened city museum") && articles.getCurrentItem() > 0
                && articles.getScrollX() == articles.getCurrentItem() * articles.getWidth(), 20000));
        // Dragging right from an article moves the sections pager back one page, to Business at
        // one width.
        drag(pager, 400, 0);
        assertTrue(host.waitFor(() -> sees(BUSINESS_HEADLINE) && pager.getScrollX() == pager.getWidth(), 20000));

        // Job 5: pulling the front down fetches it again (a pull while the front is still loading is
        // ignored, so the reader pulls again).
        int fronts = logged("/news/content/");
        View front = visible(host.top().getWindow().getDecorView(), R.id.section_front_content_container);
        // The drag is inside the poll, so each poll pulls again until a new content request is
        // logged.
        assertTrue(host.waitFor(() -> {
            drag(front, 0, 400);
            return logged("/news/content/") > fronts;
        }, 10000));
    }

    @Test
    public void offlineStartShowsLoadFailedDialogAndReloadRetries() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back before Reload.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the screen start as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SectionsActivity.class));
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message must be the network error string.
        assertEquals(host.top().getString(R.string.error_load_message_network_error), shadowOf(dialog).getMessage().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, the positive button retries and the front loads.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> host.texts().contains(TOP_HEADLINE), 20000));
    }

    /** Front views set again keep one most popular table, and a restored tab strip highlights the restored tab alone. */
    @Test
    public void frontViewsSetAgain() {
        PreferencesManager.setUser(new User(User.Status.VERIFIED));
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SectionsActivity.class));
        assertTrue(host.waitFor(() -> host.texts().contains("Most Popular"), 20000));
        MostPopularTableView popular = host.top().findViewById(R.id.most_popular_table_widget);
        ViewGroup rows = popular.findViewById(R.id.most_popular_table_container);
        // Baseline row count; setting the table up again from the front's first item must leave it
        // unchanged.
        int shown = rows.getChildCount();
        // The current fragment's vertical pager holds a ListPageAdapter whose item 0 is the
        // section front.
        ListPageAdapter front = (ListPageAdapter) ((ViewPager) ((SectionsActivity) host.top()).getCurrentFragment().getView().findViewById(R.id.vertical_pager)).getAdapter();
        popular.setupMostPopular(RoboGuice.getInjector(host.top()).getInstance(Bus.class),
                new ArticleImageLoader(ImageLoaderFactory.generateImageLoader(host.top())), (SectionFront) front.getItem(0));
        assertEquals(shown, rows.getChildCount());

        SectionsActionBar tabs = host.top().findViewById(R.id.horizontal_scroll_menu_items);
        // Tab 2 is selected before the state is saved, so the restored strip starts from it.
        tabs.setPosition(2);
        SparseArray<Parcelable> state = new SparseArray<>();
        tabs.saveHierarchyState(state);
        // A fresh header is inflated with no parent to stand in for a recreated strip.
        SectionsActionBar again = host.top().getLayoutInflater().inflate(R.layout.sections_actionbar_header, null).findViewById(R.id.horizontal_scroll_menu_items);
        // The names are set before the state is restored, so the tabs exist to receive it.
        again.setSectionsNames(new ArrayList<>(Arrays.asList("Top Stories", "Business", "Arts", "Technology")));
        again.restoreHierarchyState(state);
        // After restoring position 2, selecting 1 must leave tab 1 alone in the highlight colour.
        again.setPosition(1);
        ViewGroup items = again.findViewById(R.id.horizontal_scroll_menu_items_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            int color = ((TextView) items.getChildAt(i).findViewById(R.id.horizontal_scroll_text_field)).getCurrentTextColor();
            // Each tab is checked: index 1 must have the first colour, every other index the
            // second.
            assertEquals("tab " + i, i == 1 ? 0xFF333333 : 0xFF777777, color);
        }
    }

    /** Job 5: a refresh whose meter navigation fails leaves the next pull free; a navigation answer after leaving is dropped. */
    @Test
    public void refreshAfterFailedNavigationAndNavigationAnswerAfterLeaving() throws Exception {
        PreferencesManager.setUser(new User(User.Status.VERIFIED));
        PreferencesManager.setOnboardingDone();
        TgamContentApi server = TgamApiService.getContentApi();
        List<Callback<NavigationResponse>> held = new ArrayList<>();
        // A one-element array lets the lambda read the mode that the loop changes: 0 passes the
        // call to the real API, 1 fails at once, 2 holds the callback unanswered.
        int[] mode = {0};
        Field api = TgamApiService.class.getDeclaredField("sTgamContentApi");
        api.setAccessible(true);
        // Replaces the static content API with a lambda that routes navigation calls by mode.
        api.set(null, (TgamContentApi) cb -> {
            if (mode[0] == 0) server.getNavigation(cb);
            else if (mode[0] == 1) cb.failure(RetrofitError.networkError("nav", new IOException("down")));
            else held.add(cb);
        });
        // The finally block puts the real API back even when an assertion fails.
        try {
            host.launch(new Intent(RuntimeEnvironment.getApplication(), SectionsActivity.class));
            assertTrue(host.waitFor(() -> sees(TOP_HEADLINE), 20000));
            View front = visible(host.top().getWindow().getDecorView(), R.id.section_front_content_container);
            // The first pull's navigation fails, the second one's is held until the screen is gone.
            for (mode[0] = 1; mode[0] <= 2; mode[0]++) {
                int fronts = logged("/news/content/");
                // The second pull must still fetch the front, which shows the failed navigation
                // did not leave the refresh blocked.
                assertTrue("pull " + mode[0], host.waitFor(() -> {
                    drag(front, 0, 400);
                    return logged("/news/content/") > fronts;
                }, 10000));
                // Lets each refresh finish before the next pull or the finish.
                host.settle(1000);
            }
            host.top().finish();
            // The screen must be gone and at least one navigation callback held.
            assertTrue(host.waitFor(() -> host.top() == null && !held.isEmpty(), 5000));
            // Answers the held call after the screen has finished; the settle gives the answer
            // time to run, and any exception fails the test.
            server.getNavigation(held.get(0));
            host.settle(2000);
        } finally {
            api.set(null, server);
        }
    }

    /** True when the text is on screen; draws a frame first, as the display would, so scrolls and drawer moves go on. */
    private boolean sees(String text) {
        View decor = host.top().getWindow().getDecorView();
        // Bitmap.createBitmap throws when the decor's width or height is 0, so this is only called
        // on a laid-out screen.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return shown(decor, text);
    }

    private static boolean shown(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            // A match answers for the whole search without looking further; getGlobalVisibleRect
            // is false for a view entirely outside the window, such as one on an offscreen page.
            return view.isShown() && view.getGlobalVisibleRect(new Rect());
        }
        // The instanceof check in the loop condition makes leaf views skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shown(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.selrator");
    }

    private static int logged(String part) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Entries with a null message are skipped; each matching entry counts once, however
            // often the part appears in it.
            if (item.msg != null && item.msg.contains(part)) {
                n++;
            }
        }
        return n;
    }

    /** Drags the view by dx, dy pixels from near its top middle, as a finger would. */
    private void drag(View view, int dx, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch starts in the horizontal middle, 50 pixels below the view's top edge.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 50;
        // Every event shares down time t; ten moves 20 ms apart each add a tenth of the distance,
        // e.g. dx -400 steps x by -40, and the up comes at t+220 at the full offset.
        long t = SystemClock.uptimeMillis();
        // Sent from the root so parents such as the pager can intercept the touch, as with a real
        // finger.
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static int sectionAds(View view) {
        // This view counts 1 if it is a section ad container holding an ad; the children's counts
        // are added below.
        int ads = view instanceof SectionAdContainer && ((SectionAdContainer) view).hasAd() ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ads += sectionAds(((ViewGroup) view).getChildAt(i));
        }
        return ads;
    }

    private static View find(View view, String text) {
        // Spaces are removed on both sides, so a label drawn as "A d" matches "Ad"; the search is
        // depth-first and returns the first match.
        if (view instanceof TextView && ((TextView) view).getText().toString().replace(" ", "").equals(text.replace(" ", ""))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View visible(View view, int id) {
        // A hidden or fully offscreen view ends its branch, so among several views with the same
        // id only one on screen is returned.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visible(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
