package com.selrator.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brightcove.player.view.BrightcoveVideoView;
import com.selrator.AppHost;
import com.selrator.AppRunner;
import com.selrator.R;
import com.selrator.activities.FavoritesActivity;
import com.selrator.activities.SectionsActivity;
import com.selrator.activities.SpotLightActivity;
import com.selrator.activities.VideoPlayerActivity;
import com.selrator.adapters.DrawerMenuAdapter;
import com.selrator.adapters.ListPageAdapter;
import com.selrator.api.models.Article;
import com.selrator.api.models.User;
import com.selrator.utils.Logger;
import com.selrator.utils.PreferencesManager;
import com.selrator.utils.UrlUtils;
import com.selrator.views.articles.BaseArticleView;
import com.selrator.views.vo.ArticleInfo;

import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 4, 6, 7, 9, 10, 11, 12: articles opened, paged, shared, saved and shown in each article type. */
@RunWith(AppRunner.class)
public class ArticleJobsTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Builds the same link form that UrlUtils.handleArticleLinkTags writes into article bodies.
     */
    private Activity open(String articleId) {
        return open(Uri.parse("tgamtablet://article/" + articleId));
    }

    private Activity open(Uri link) {
        host.launch(new Intent(Intent.ACTION_VIEW, link));
        // launch returns before the article has loaded, so this waits until a shown
        // ArticleContainerView is on the top activity before returning it.
        assertTrue(host.waitFor(() -> find(host.top(), v -> v instanceof ArticleContainerView && v.isShown()) != null, 20000));
        return host.top();
    }

    private static View find(Object root, Predicate<View> p) {
        // Takes an Activity, starting at its decor view, or a View. The search is depth-first in
        // child order and returns the first match, or null when none match.
        View view = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
        if (p.test(view)) {
            return view;
        }
        // The ViewGroup check sits in the loop condition, so for a leaf view the loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View text(Object root, String text) {
        // Matches only shown TextViews whose whole text equals the given string, so hidden copies
        // of a headline are skipped.
        return find(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text));
    }

    /** Clicks the view, or the nearest parent that takes clicks. */
    public static void click(View view) {
        // Climbs to the first ancestor that has a click listener; the view or one of its parents
        // must have one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private ViewPager articles() {
        // Looked up again on each call because the current fragment changes as the section pager
        // moves.
        return (ViewPager) ((SectionsActivity) host.top()).getCurrentFragment().getView().findViewById(R.id.vertical_pager);
    }

    private View page() {
        // Position 3, for example, is looked up as R.layout.full_article + 3; this is null while
        // that page has not been built.
        return articles().findViewById(R.layout.full_article + articles().getCurrentItem());
    }

    private Activity startSections() {
        // A verified user is stored before SectionsActivity starts.
        PreferencesManager.setUser(new User(User.Status.VERIFIED));
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SectionsActivity.class));
        // The pager needs more than one page, the front plus at least one article, before a
        // headline can be opened.
        assertTrue(host.waitFor(() -> text(host.top(), "City council approves new riverside park") != null
                && articles().getAdapter() != null && articles().getAdapter().getCount() > 1, 20000));
        return host.top();
    }

    private void openHeadline(Activity sections) {
        click(text(sections, "City council approves new riverside park"));
        // Opening a headline moves the article pager off the front page, 0, to the article's page.
        assertTrue(host.waitFor(() -> articles().getCurrentItem() > 0 && page() != null
                && text(page(), "City council approves new riverside park") != null, 5000));
    }

    @Test
    public void openAndPageArticles() {
        Activity sections = startSections();
        openHeadline(sections);
        int first = articles().getCurrentItem();
        // The next-article footer names the following article, so its text is the headline the
        // next page must show.
        String second = ((TextView) page().findViewById(R.id.full_article_next_footer_text)).getText().toString();

        // Sidebar next, sidebar previous and the footer text each move the pager by exactly one
        // page.
        page().findViewById(R.id.full_article_sidebar_next_button).performClick();
        assertTrue(host.waitFor(() -> articles().getCurrentItem() == first + 1 && page() != null && text(page(), second) != null, 5000));
        page().findViewById(R.id.full_article_sidebar_previous_button).performClick();
        assertTrue(host.waitFor(() -> articles().getCurrentItem() == first, 5000));
        page().findViewById(R.id.full_article_next_footer_text).performClick();
        assertTrue(host.waitFor(() -> articles().getCurrentItem() == first + 1, 5000));

        // The last article of Arts (the last Top Stories article is a Business one behind the paywall) leads to Technology.
        ViewPager front = (ViewPager) sections.findViewById(R.id.view_pager);
        front.setCurrentItem(2);
        // The new section's article pager must have pages before jumping to its last one.
        assertTrue(host.waitFor(() -> articles().getAdapter() != null && articles().getAdapter().getCount() > 1, 20000));
        articles().setCurrentItem(articles().getAdapter().getCount() - 1);
        assertTrue(host.waitFor(() -> page() != null && text(page().findViewById(R.id.full_article_next_footer_container), "Technology") != null, 5000));
        page().findViewById(R.id.full_article_next_footer_text).performClick();
        // The footer on a section's last article moves the section pager on by one, from 2 to 3.
        assertTrue(host.waitFor(() -> front.getCurrentItem() == 3, 5000));
    }

    @Test
    public void shareArticle() {
        Activity article = open("1002");
        article.findViewById(R.id.full_article_sidebar_share_button).performClick();
        // Sharing leaves the app, so the chooser is read from the first intent in host.outside.
        assertTrue(host.waitFor(() -> !host.outside.isEmpty(), 5000));
        Intent chooser = host.outside.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent under EXTRA_INTENT, and its text must carry both the
        // headline and the story's page path.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Transit fares to hold steady through next year") && text.contains("/stubfiles/story/1002.html"));
    }

    @Test
    public void favourites() {
        Activity sections = startSections();
        openHeadline(sections);
        page().findViewById(R.id.full_article_sidebar_favorite_button).performClick();
        // The opened headline is article 1001, so the star must save that id.
        assertTrue(PreferencesManager.isArticleInFavorites("1001"));

        // The drawer's "Favourites" row starts the list once the drawer has closed (the slide is stepped by computeScroll).
        ListView rows = (ListView) sections.findViewById(R.id.drawer_menu_list_view);
        DrawerLayout drawer = (DrawerLayout) sections.findViewById(R.id.drawer_menu);
        // The drawer is opened without animation, and the short settle lets it lay out its rows
        // before one is clicked.
        drawer.openDrawer(rows, false);
        host.settle(200);
        // FAVOURITES is passed as the child index, the position and the id.
        rows.performItemClick(rows.getChildAt(DrawerMenuAdapter.FAVOURITES), DrawerMenuAdapter.FAVOURITES, DrawerMenuAdapter.FAVOURITES);
        assertTrue(host.waitFor(() -> {
            drawer.computeScroll();
            return host.top() instanceof FavoritesActivity && text(host.top(), "City council approves new riverside park") != null;
        }, 20000));
        ListView list = (ListView) host.top().findViewById(R.id.collapsed_articles_list);
        // The first row of the favourites list opens that article.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(host.waitFor(() -> find(host.top(), v -> v instanceof ArticleContainerView && v.isShown()) != null, 10000));

        View star = host.top().findViewById(R.id.full_article_sidebar_favorite_button);
        // The star is pressed again on the favourite before going back. The wait then expects the
        // list view gone and the favourites fragment container filled.
        star.performClick();
        host.top().onBackPressed();
        assertTrue(host.waitFor(() -> host.top().findViewById(R.id.collapsed_articles_list) == null
                && find(host.top(), v -> v.getId() == R.id.favorites_fragment_container && ((ViewGroup) v).getChildCount() > 0) != null, 10000));
    }

    /** Favourites load in pages of 20 as the list scrolls: exactly 20 load once, a 21st comes with the next page. */
    @Test
    public void favouritePages() {
        // Ids 1001 to 1021 are added one at a time. The list is opened only after 1020 and after
        // 1021 are added, so the expected counts are 20, then 21.
        for (int id = 1001; id <= 1021; id++) {
            PreferencesManager.addArticleToFavorites(String.valueOf(id));
            if (id >= 1020) {
                host.launch(new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class));
                assertTrue(host.waitFor(() -> host.top().findViewById(R.id.collapsed_articles_list) != null, 20000));
                ListView shown = (ListView) host.top().findViewById(R.id.collapsed_articles_list);
                // Selecting row 15 scrolls toward the end of the list, which is what asks for the
                // next page.
                shown.setSelection(15);
                int expected = id - 1000;
                assertTrue(host.waitFor(() -> ((HeaderViewListAdapter) shown.getAdapter()).getWrappedAdapter().getCount() >= expected, 20000));
                // waitFor only checks for at least the expected count. After the settle, the exact
                // check shows that no extra page came.
                host.settle(2000);
                assertEquals(expected, ((HeaderViewListAdapter) shown.getAdapter()).getWrappedAdapter().getCount());
                // The activity is finished and settled so that the next round launches a fresh
                // list.
                host.top().finish();
                host.settle(500);
            }
        }
    }

    /** A link in an article's body, rewritten by UrlUtils, opens the linked article with its parent chain. */
    @Test
    public void relatedArticleAndDeepLink() {
        ArticleInfo parent = new ArticleInfo();
        // The headline holds '&', '%', '/' and '?' to check that it survives encoding in the link
        // and decoding in the header.
        parent.parentArticleHeadline = "Parks & rec: 50% / more?";
        parent.parentArticleIds.add("1005");
        String html = UrlUtils.handleArticleLinkTags("<a href=\"http://www.news.example/news/article1001/\">park</a>", parent);
        // The rewritten tag keeps the input's double quotes, so the href lies between the first
        // and the last '"'.
        String link = html.substring(html.indexOf('"') + 1, html.lastIndexOf('"'));

        Activity article = open(Uri.parse(link));
        assertEquals("Parks & rec: 50% / more?", ((TextView) article.getActionBar().getCustomView().findViewById(R.id.relative_article_header_headline)).getText().toString());
        View related = article.findViewById(R.id.full_article_related_headline);
        assertTrue(host.waitFor(() -> related.isShown() && "Transit fares to hold steady through next year".equals(((TextView) related).getText().toString()), 10000));
        related.performClick();
        // Clicking the related headline opens a new activity whose header still shows the chain's
        // first headline.
        assertTrue(host.waitFor(() -> host.top() != article && text(host.top(), "Transit fares to hold steady through next year") != null, 20000));
        assertEquals("Parks & rec: 50% / more?", ((TextView) host.top().getActionBar().getCustomView().findViewById(R.id.relative_article_header_headline)).getText().toString());
        // 1002 relates back to 1001, which is already in the chain.
        host.settle(2000);
        assertFalse(host.top().findViewById(R.id.full_article_related_headline).isShown());
    }

    @Test
    public void fullScreenPhoto() {
        open("1001").findViewById(R.id.full_article_image).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof SpotLightActivity
                && !((TextView) host.top().findViewById(R.id.spotlight_text)).getText().toString().isEmpty()
                && !((TextView) host.top().findViewById(R.id.spotlight_copyright)).getText().toString().isEmpty(), 20000));
        assertEquals("City council approves new riverside park (photo 1)", ((TextView) host.top().findViewById(R.id.spotlight_text)).getText().toString());
        assertTrue(((TextView) host.top().findViewById(R.id.spotlight_copyright)).getText().toString().contains("Stand-in Photo Desk"));
    }

    /** A video plays inline, then full screen; back from there, only its own view takes the playback back. */
    @Test
    public void video() {
        // Logger is set up before any article opens, because played counts the app's log lines.
        Logger.setup(true, "TGAM");
        // 1014 is opened before 1004; the final check finds no player started for 1014's video.
        open("1014");
        Activity article = open("1004");
        // The placeholder image may not take clicks itself, so click climbs to the parent that
        // does.
        click(article.findViewById(R.id.placeholder_image));
        VideoAdControllerView ad = (VideoAdControllerView) article.findViewById(R.id.video_ad_controller);
        // The ad must play before the video player starts and its controller shows.
        assertTrue(host.waitFor(ad::isPlayingAd, 10000));
        BrightcoveVideoView player = (BrightcoveVideoView) article.findViewById(R.id.brightcove_video_view);
        assertTrue(host.waitFor(() -> player.isPlaying() && article.findViewById(R.id.video_controller).isShown(), 20000));

        article.findViewById(R.id.video_controller_full_screen).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof VideoPlayerActivity
                && ((BrightcoveVideoView) host.top().findViewById(R.id.brightcove_video_view)).isPlaying(), 20000));
        host.top().onBackPressed();
        // Back from full screen must return to the same article activity, with its player view
        // still in place.
        assertTrue(host.waitFor(() -> host.top() == article && article.findViewById(R.id.brightcove_video_view) != null, 10000));
        assertEquals(0, played("1014"));
    }

    /** In its section, a video back from full screen plays on after each later pause and resume of the section. */
    @Test
    public void videoInSectionAfterFullScreen() {
        Activity sections = startSections();
        // The video article is opened from its headline on the section's front page.
        click(text(sections, "Watch: volunteers rebuild a flooded library"));
        assertTrue(host.waitFor(() -> page() != null && page().findViewById(R.id.placeholder_image) != null, 10000));
        click(page().findViewById(R.id.placeholder_image));
        assertTrue(host.waitFor(() -> page().findViewById(R.id.video_controller) != null && page().findViewById(R.id.video_controller).isShown(), 20000));
        page().findViewById(R.id.video_controller_full_screen).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof VideoPlayerActivity
                && ((BrightcoveVideoView) host.top().findViewById(R.id.brightcove_video_view)).isPlaying(), 20000));
        host.top().onBackPressed();
        assertTrue(host.waitFor(() -> host.top() == sections && page().findViewById(R.id.brightcove_video_view) != null, 10000));
        // Each round opens another article and goes back, pausing and resuming the section. Two
        // rounds check that playback resumes every time, not only once.
        for (int i = 0; i < 2; i++) {
            open("1001").onBackPressed();
            assertTrue(host.waitFor(() -> host.top() == sections && page().findViewById(R.id.brightcove_video_view) != null
                    && ((BrightcoveVideoView) page().findViewById(R.id.brightcove_video_view)).isPlaying(), 10000));
        }
    }

    /** How many times the app started a player on the article's video, by its log. */
    private static long played(String articleId) {
        // Counts log messages that start with "Playing " and end with "/<id>.mp4".
        return ShadowLog.getLogs().stream().filter(item -> item.msg != null && item.msg.startsWith("Playing ") && item.msg.endsWith("/" + articleId + ".mp4")).count();
    }

    /** An article view attached again (twice, before its ad has come) shows the ad it is handed, and only that one. */
    @Test
    public void adOfArticleAttachedAgain() {
        Activity article = open("1001");
        // The first BaseArticleView found is detached and attached again at the same index, twice,
        // before its ad arrives.
        View view = find(article, v -> v instanceof BaseArticleView);
        ViewGroup parent = (ViewGroup) view.getParent();
        int at = parent.indexOfChild(view);
        for (int i = 0; i < 2; i++) {
            parent.removeViewAt(at);
            parent.addView(view, at);
        }
        ViewGroup holder = (ViewGroup) article.findViewById(R.id.full_article_adview_holder);
        assertTrue(host.waitFor(() -> text(holder, "Ad") != null, 5000));
        host.settle(500);
        // After the settle, the holder must have exactly one child, so the extra attachments add
        // no second ad.
        assertEquals(1, holder.getChildCount());
    }

    @Test
    public void embeddedContent() {
        WebView web = (WebView) open("1011").findViewById(R.id.full_article_embedded_view);
        // Waits for the web view's first loadData call, since the embedded content is loaded after
        // the article opens.
        assertTrue(host.waitFor(() -> shadowOf(web).getLastLoadData() != null, 5000));
        // Read as a WebView reads its data URL: base64, or else escaped text that ends at a '#'.
        ShadowWebView.LoadData page = shadowOf(web).getLastLoadData();
        // Data is base64-decoded when the encoding says so; otherwise it is URI-decoded, and
        // anything after '#' is dropped first.
        String html = "base64".equals(page.encoding) ? new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8) : Uri.decode(page.data.split("#")[0]);
        assertTrue(html, html.contains("<h3>Grocery prices, change this year</h3>") && html.contains("<td>+14%</td>"));
    }

    /** Paging away from an embedded article in its section destroys its web view, which the page builds again on return. */
    @Test
    public void embeddedContentPagedAway() {
        ViewPager front = (ViewPager) startSections().findViewById(R.id.view_pager);
        front.setCurrentItem(1);
        assertTrue(host.waitFor(() -> front.getCurrentItem() == 1 && articles().getAdapter() != null && articles().getAdapter().getCount() > 5, 20000));
        // The search starts at 1 because page 0 is the front; it walks the adapter's items until
        // it finds article 1011.
        int at = 1;
        while (!"1011".equals(((Article) ((ListPageAdapter) articles().getAdapter()).getItem(at)).id)) {
            at++;
        }
        articles().setCurrentItem(at);
        assertTrue(host.waitFor(() -> page() != null && page().findViewById(R.id.full_article_embedded_view) != null, 10000));
        // The web view is kept so its destroy call can be checked after the page is left.
        WebView web = (WebView) page().findViewById(R.id.full_article_embedded_view);
        articles().setCurrentItem(at - 1);
        // Moving back by one page is enough for the embedded view to be destroyed.
        assertTrue(host.waitFor(() -> shadowOf(web).wasDestroyCalled(), 5000));
        articles().setCurrentItem(at);
        // On return the page must have an embedded view again, built anew.
        assertTrue(host.waitFor(() -> page() != null && page().findViewById(R.id.full_article_embedded_view) != null, 5000));
    }
}
