package com.selrator.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.melmeza.LoginManager;
import com.melmeza.activities.LoginActivity;
import com.melmeza.fragments.LoginFragmentTest;
import com.melmeza.fragments.SubscribersOnlyFragment;
import com.selrator.AppHost;
import com.selrator.AppRunner;
import com.selrator.R;
import com.selrator.activities.SectionsActivity;
import com.selrator.api.models.User;
import com.selrator.fragments.SectionFragmentsAdapter;
import com.selrator.utils.PreferencesManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Jobs 22-23 in the section pager: a blocked article's page shows the paywall that fits the reader. */
@RunWith(AppRunner.class)
public class SectionPageAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void aSignedInReaderIsOfferedTheSubscribePageEachTimeABlockedPageIsBuilt() throws Exception {
        AppHost.clearStatics(LoginManager.class, "instance");
        PreferencesManager.setUser(new User(User.Status.VERIFIED));
        Activity login = host.launch(new Intent(context, LoginActivity.class));
        LoginFragmentTest.signIn(login, "reader@stand.in", "Reader_2025");
        assertTrue(host.waitFor(() -> host.top() == null, 5000));

        Activity sections = host.launch(new Intent(context, SectionsActivity.class));
        ViewPager sectionPager = sections.findViewById(R.id.view_pager);
        assertTrue(host.waitFor(() -> sectionPager.getAdapter() != null, 30000));
        // Business is red in the server's meter colours: its articles are for subscribers only.
        sectionPager.setCurrentItem(1);
        ViewPager articles = ((SectionFragmentsAdapter) sectionPager.getAdapter()).getFragment(1).getView().findViewById(R.id.vertical_pager);
        assertTrue(host.waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getCount() > 4, 10000));
        // The front is page 0, so the last page holds the last article.
        SectionPageAdapter pages = (SectionPageAdapter) articles.getAdapter();
        assertEquals(pages.getArticleCount() - 1, pages.getArticlePosition(pages.getCount() - 1));
        FragmentManager fm = ((SectionsActivity) sections).getSupportFragmentManager();
        String pageOne = "com.selrator.adaptersSectionPageAdapter.fragment.transaction." + (R.layout.full_article + 1) + 1;
        assertTrue(host.waitFor(() -> fm.findFragmentByTag(pageOne) != null, 5000));
        Fragment first = fm.findFragmentByTag(pageOne);
        articles.setCurrentItem(4, false);
        host.settle(500);
        articles.setCurrentItem(1, false);
        // Built again, the page gets a new subscribe page in place of the first, and no page holds two.
        assertTrue(host.waitFor(() -> fm.findFragmentByTag(pageOne) != first, 5000));
        assertEquals(Collections.singleton(1), new HashSet<>(gatesBuilt(sections).values()));
    }

    /** How many paywall fragments each blocked page holds, by tag; each must be the subscribe page. */
    private static Map<String, Integer> gatesBuilt(Activity sections) {
        Map<String, Integer> builds = new HashMap<>();
        for (Fragment f : ((SectionsActivity) sections).getSupportFragmentManager().getFragments()) {
            if (f instanceof SubscribersOnlyFragment) {
                assertEquals(f.getTag(), SubscribersOnlyFragment.class, f.getClass());
                builds.merge(f.getTag(), 1, Integer::sum);
            }
        }
        return builds;
    }
}
