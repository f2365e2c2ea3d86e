/*
 * Builds the main screen from a section list fetched over the API. When the fetch succeeds and the
 * activity is still active, it creates a drawer menu, a view pager with one fragment per section,
 * and an action bar of section names, all indexed in the same order. A separate user fetch runs at
 * the same time and, by status, opens a deep-linked article, shows an activation growl or starts
 * onboarding, which waits until the sections have arrived. Page changes close search, move the
 * action bar, clear the page left, set swipe interception, post a bus event, track the section and
 * schedule ad loads on a Timer thread that hands back to the UI thread. Back presses pass through
 * the drawer, search, the current fragment and then the pager.
 */
package com.selrator.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.selrator.R;
import com.selrator.adapters.DrawerMenuAdapter;
import com.selrator.api.ApiException;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;
import com.selrator.api.models.User;
import com.selrator.fragments.ArticleProvider;
import com.selrator.fragments.CollapsedArticlesFragment;
import com.selrator.fragments.SectionFragment;
import com.selrator.fragments.SectionFragmentsAdapter;
import com.selrator.utils.Logger;
import com.selrator.utils.PreferencesManager;
import com.selrator.utils.TrackingHelper;
import com.selrator.utils.Utils;
import com.selrator.views.ActivationGrowl;
import com.selrator.views.ArticleContainerView;
import com.selrator.views.LoadFailedDialog;
import com.selrator.views.RelatedArticleView;
import com.selrator.views.SectionAdContainer;
import com.selrator.views.SectionViewPager;
import com.selrator.views.SectionsActionBar;
import com.selrator.views.SectionsDrawerMenu;
import com.melmeza.LoginManager;
import com.melmeza.activities.LoginActivity;
import com.melmeza.models.Section;
import com.melmeza.paywall.utils.ArticleDisplayStatusManager;
import com.melmeza.paywall.utils.SimpleArticleDisplayStatusManager;
import com.melmeza.utils.ScreenUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

public class SectionsActivity extends BaseActivity implements SectionsDrawerMenu.SectionsDrawerMenuListener, ArticleProviderActivity, ArticleDisplayStatusManager {
    private static final int AD_FREQUENCY = 5;
    /**
     * Delay before a scheduled ad task runs. A page change inside this window cancels the task
     * still waiting and schedules a new one.
     */
    public static final int AD_SCHEDULE_DELAY_MILLISECONDS = 250;

    @InjectView(R.id.view_pager)
    private SectionViewPager viewPager;

    @InjectView(R.id.activation_growl)
    private ActivationGrowl activationGrowl;

    /**
     * Null until the section fetch succeeds. Its list index is the pager page, the action bar
     * position and the fragment index.
     */
    private List<Section> sections;

    private SectionsActionBar sectionsActionBar;

    private ViewPager.SimpleOnPageChangeListener onPageChangeListener;
    private SectionFragmentsAdapter sectionFragmentAdapter;

    private SearchHandler searchHandler;
    /**
     * Starts at 0 because the pager opens on the first page. onPageSelected uses it to skip repeat
     * selections and to find the page just left.
     */
    private int previousPagePosition = 0;
    /**
     * Runs the ad tasks on its own background thread. onDestroy cancels it, which discards any
     * task still pending.
     */
    private Timer timer = new Timer();
    private SectionsDrawerMenu drawerMenu;
    /**
     * Holds the most recent ad task so that the next scheduleAd call can cancel it.
     */
    private TimerTask timerTask;
    /**
     * Set when the user fetch asks for onboarding before the sections have loaded. The section
     * success callback clears it and starts onboarding.
     */
    boolean pendingOnboardingActivity = false;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sections_activity);
        // Both fetches are asynchronous and either can finish first. That is why
        // startOnboardingActivity may defer itself until sections exist.
        loadSections();
        launchOnboardingSequenceIfRequired();
        searchHandler = new SearchHandler(this);
    }

    private void launchOnboardingSequenceIfRequired() {
        api.fetchUser(new ApiListener<User>() {
            @Override
            public ApiInvoker getApiInvoker() {
                return SectionsActivity.this;
            }

            @Override
            public void onSuccess(User user) {
                // REGISTERED opens a deep link if the intent has one and shows the growl
                // otherwise. UNREGISTERED starts onboarding. VERIFIED only tries the deep link.
                // Any other status does nothing.
                switch (user.status) {
                    case REGISTERED:
                        boolean deepLinkStarted = startDeepLinkIfRequired();
                        if (!deepLinkStarted) {
                            activationGrowl.showGrowl(SectionsActivity.this);
                        }
                        break;
                    case UNREGISTERED:
                        startOnboardingActivity();
                        break;
                    case VERIFIED:
                        startDeepLinkIfRequired();
                        break;
                }
            }

            @Override
            public void onFailure(final ApiException e) {
                // The dialog's reload button repeats the whole user fetch and status dispatch.
                handleOnboardingSequenceFailed(e);
            }
        }, LoginManager.getInstance(this));
    }

    protected void startOnboardingActivity() {
        // A non-null section list means the pager already exists. Onboarding then opens 2000 ms
        // later with request code 0. Otherwise the flag is set and loadSections starts onboarding
        // once sections arrive.
        if (sections != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Intent intent = new Intent(SectionsActivity.this, OnboardingActivity.class);
                    startActivityForResult(intent, 0);
                }
            }, 2000);
        } else {
            pendingOnboardingActivity = true;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is examined, so any child activity returning these codes is treated
        // the same way. ONBOARDING_FAILED finishes this activity, and every other code leaves it
        // running.
        switch (resultCode) {
            case OnboardingActivity.ONBOARDING_FAILED:
                Logger.d("ONBOARDING_FAILED");
                finish();
                break;
            case OnboardingActivity.ONBOARDING_SUCCEEDED:
                Logger.d("ONBOARDING_SUCCEEDED");
                break;
            default:
                // NOOP
        }
    }

    private void loadSections() {
        // Without connectivity no request is made and the error dialog appears instead. Its reload
        // button re-enters this method, so the connectivity check runs again on each retry.
        if (Utils.isNetworkConnectivityAvailable()) {
            api.fetchSections(new ApiListener<List<Section>>() {
                @Override
                public ApiInvoker getApiInvoker() {
                    return SectionsActivity.this;
                }

                @Override
                public void onSuccess(final List<Section> sections) {
                    // Results that arrive after the activity is no longer active are dropped. The
                    // field must be set first because setupViewPager and setupCustomActionBar both
                    // read it. The drawer must exist before a later onboarding or menu call uses
                    // it.
                    if (isActive()) {
                        SectionsActivity.this.sections = sections;
                        drawerMenu = new SectionsDrawerMenu(SectionsActivity.this, sections, SectionsActivity.this);
                        setupViewPager();
                        setupCustomActionBar();
                        if (pendingOnboardingActivity) {
                            pendingOnboardingActivity = false;
                            startOnboardingActivity();
                        }
                    }
                }

                @Override
                public void onFailure(final ApiException e) {
                    // The reload button calls loadSections again, which repeats the connectivity
                    // check before fetching.
                    new LoadFailedDialog(SectionsActivity.this, new LoadFailedDialog.LoadFailedDialogListener() {
                        @Override
                        public void onReloadClicked() {
                            loadSections();
                        }
                    }).show(e);
                }
            });
        } else {
            showNetworkErrorDialog();
        }
    }

    private void showNetworkErrorDialog() {
        // The dialog appears after 1000 ms. The IOException is wrapped as an ApiException network
        // error so the same dialog can show it as it shows API failures.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new LoadFailedDialog(SectionsActivity.this, new LoadFailedDialog.LoadFailedDialogListener() {
                    @Override
                    public void onReloadClicked() {
                        loadSections();
                    }
                }).show(ApiException.generateNetworkError(new IOException("Network unavailable")));
            }
        }, 1000);
    }

    private void handleOnboardingSequenceFailed(final ApiException e) {
        // Reload repeats only the user and onboarding step, not the section fetch.
        new LoadFailedDialog(SectionsActivity.this, true, new LoadFailedDialog.LoadFailedDialogListener() {
            @Override
            public void onReloadClicked() {
                launchOnboardingSequenceIfRequired();
            }
        }).show(e);
    }

    @Override
    public ArticleProvider getArticleProvider() {
        // The search handler serves fragments both as their article provider and as their
        // collapsed-article click listener.
        return searchHandler;
    }

    public void closeDrawer() {
        if (drawerMenu != null) {
            drawerMenu.closeDrawer();
        }
    }

    @Override
    public CollapsedArticlesFragment.OnCollapsedArticleClickListener getOnCollapsedArticleClickListener() {
        return searchHandler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        RelatedArticleActivity.clearExitingActivity();

        // The drawer exists only after sections load. Its adapter is refreshed on each resume, the
        // same refresh the logout branch of onDrawerMenuSelected does.
        if (drawerMenu != null) {
            drawerMenu.getDrawerMenuAdapter().refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before super so that no pending ad task is left to post loadAd
        // after destruction.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The call is forwarded only if the drawer already exists. A drawer built later by the
        // section callback does not receive it.
        if (drawerMenu != null) {
            drawerMenu.onPostCreate(savedInstanceState);
        }
    }

    public void onToggleSearch(final View view) {
        searchHandler.onToggleSearch(view);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerMenu != null) {
            drawerMenu.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // Each handler in turn may consume the press: drawer, then search, then the current
        // fragment. Only an unconsumed press reaches the pager logic below.
        if (drawerMenu != null && drawerMenu.onBackPressed()) {
            return;
        }

        if (searchHandler != null && searchHandler.onBackPressed()) {
            return;
        }

        SectionFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            boolean consumed = currentFragment.onBackPressed();
            if (consumed) {
                return;
            }
        }

        // On the first page the default back behaviour runs. On any other page the pager scrolls
        // to page 0, so leaving from page 3 takes two presses.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(0, true);
        }
    }

    @Subscribe
    public void onSectionAdDismissed(final SectionAdContainer.SectionAdDismissedEvent event) {
        // Restores pager swiping that onPageSelected disabled when it showed a page with an ad.
        viewPager.enableTouchInterception();
    }

    @Subscribe
    public void onRelatedArticleClicked(final RelatedArticleView.ShowRelatedArticleEvent event) {
        startActivity(RelatedArticleActivity.generateIntent(this, event));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Subscribe
    public void onNextSectionClicked(final ArticleContainerView.NextSectionClickedEvent event) {
        // The index is found by list lookup. If the event's section is not in the list, indexOf
        // gives -1 and that value reaches setCurrentItem.
        int index = sections.indexOf(event.nextSection);
        viewPager.setCurrentItem(index, true);
    }

    @Subscribe
    public void onSectionScrollStartedEvent(final SectionFragment.SectionScrollStartedEvent event) {
        // Scrolling in any section closes an open search.
        if (searchHandler.isSearchActivated()) {
            searchHandler.deactivateSearch();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // An open search is closed before any menu item is handled. The drawer gets the item first
        // and super sees it only if the drawer does not process it.
        cancelSearch();

        boolean processed = drawerMenu.onOptionsItemSelected(item);
        if (!processed) {
            processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    @Override
    public void saveArticleStatus(final long articleId, final int evaluationStatus) {
        // Statuses are stored in the shared singleton rather than in this activity, so every user
        // of that manager sees the same values.
        SimpleArticleDisplayStatusManager.getInstance().saveArticleStatus(articleId, evaluationStatus);
    }

    @Override
    public int getArticleStatus(final long articleId) {
        return SimpleArticleDisplayStatusManager.getInstance().getArticleStatus(articleId);
    }

    @Override
    public void onDrawerMenuSelected(final int selection) {
        // Only these three constants are special. Any other selection value is treated as a
        // section page index.
        if (selection == DrawerMenuAdapter.FAVOURITES) {
            startActivity(new Intent(this, FavoritesActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (selection == DrawerMenuAdapter.SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (selection == DrawerMenuAdapter.LOGIN) {
            final LoginManager loginManager = LoginManager.getInstance(SectionsActivity.this);
            // A logged-in user is logged out: stored user info is deleted, a toast is shown and
            // the drawer is refreshed. Otherwise LoginActivity opens with CLEAR_TOP and
            // SINGLE_TOP, so an existing instance in the task is brought forward instead of
            // stacked.
            if (loginManager.isUserLoggedIn()) {
                loginManager.clearLogin();
                PreferencesManager.deleteUserInfo();
                Toast.makeText(SectionsActivity.this, R.string.logout_confirmation, Toast.LENGTH_SHORT).show();
                drawerMenu.getDrawerMenuAdapter().refresh();
            } else {
                final Intent intent = new Intent(SectionsActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                SectionsActivity.this.startActivity(intent);
            }
        } else {
            selectSectionPage(selection);
        }
    }

    private void cancelSearch() {
        if (searchHandler.isSearchActivated()) {
            searchHandler.deactivateSearch();
        }
    }

    protected void setupCustomActionBar() {
        // The header is inflated without a parent and then handed to ScreenUtils to become the
        // action bar's custom view.
        final View customView = getLayoutInflater().inflate(R.layout.sections_actionbar_header, null);

        sectionsActionBar = (SectionsActionBar) customView.findViewById(R.id.horizontal_scroll_menu_items);
        sectionsActionBar.setSectionsNames(getSectionNames());
        sectionsActionBar.setListener(generateSectionsActionBarListener());

        ScreenUtils.customizeActionBar(this, customView);
    }

    private SectionsActionBar.SectionActionBarListener generateSectionsActionBarListener() {
        return new SectionsActionBar.SectionActionBarListener() {
            @Override
            public void setCurrentItem(final int position) {
                selectSectionPage(position);
            }
        };
    }

    private void selectSectionPage(final int position) {
        // For example, on page 2 with search closed, tapping section 2 resets that fragment's
        // scroll and tapping section 3 moves the pager. With search open, the pager is set even
        // for the current page.
        boolean searchActivated = deactivateSearch();
        closeDrawer();
        if (searchActivated || position != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(position, true);
        } else {
            SectionFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.resetScroll(true);
            }
        }
    }

    private boolean deactivateSearch() {
        // Returns whether search was open before this call. selectSectionPage uses that to decide
        // between moving the pager and resetting scroll.
        boolean searchActivated = searchHandler.isSearchActivated();
        if (searchActivated) {
            searchHandler.deactivateSearch();
        }
        return searchActivated;
    }

    private ArrayList<String> getSectionNames() {
        // Names follow the list order, so action bar position n matches pager page n.
        ArrayList<String> sectionNames = new ArrayList<String>();
        for (final Section section : sections) {
            sectionNames.add(section.name);
        }
        return sectionNames;
    }

    private void enableScrollingForAllSections() {
        // Every fragment whose scrolling was turned off gets it back on each page selection.
        List<SectionFragment> sectionFragments = sectionFragmentAdapter.getFragments();
        for (SectionFragment fragment : sectionFragments) {
            if (!fragment.isScrollingEnabled()) {
                fragment.enableScrolling();
            }
        }
    }

    private void setupViewPager() {
        final List<SectionFragment> sectionFragments = generateSectionFragments();

        sectionFragmentAdapter = new SectionFragmentsAdapter(getSupportFragmentManager(), sectionFragments);
        onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                // These two steps run on every selection, including a repeat of the same index.
                // The rest runs only when the page actually changes.
                deactivateSearch();
                enableScrollingForAllSections();

                if (previousPagePosition != position) {
                    sectionsActionBar.setPosition(position);

                    // The fragment for the page just left has its article views removed. Because
                    // the offscreen limit keeps all fragments, that fragment object still exists.
                    final SectionFragment previousSectionFragment = sectionFragmentAdapter.getItem(previousPagePosition);
                    previousSectionFragment.removeAllArticleViews();

                    final SectionFragment currentFragment = sectionFragmentAdapter.getItem(position);
                    // A page with an ad stops the pager from intercepting touches.
                    // SectionAdDismissedEvent turns interception back on.
                    if (currentFragment.hasAd()) {
                        viewPager.disableTouchInterception();
                    } else {
                        viewPager.enableTouchInterception();
                    }

                    Section newlySelectedSection = sections.get(position);
                    bus.post(new SectionFragment.PageSelectedEvent(newlySelectedSection.id, 0));

                    final LoginManager loginManager = LoginManager.getInstance(SectionsActivity.this);
                    TrackingHelper.getInstance().trackSectionAndUser(
                            newlySelectedSection,
                            loginManager.getUserGuid(),
                            loginManager.getAccountType(),
                            loginManager.getLoginType(),
                            loginManager.getUserCountryName(),
                            loginManager.getPrizmCode(),
                            loginManager.isUserLoggedIn());

                    // Worked example: moving from page 2 to 3 targets the ad on page 4, and moving
                    // from 3 to 2 targets page 1. The page just left gets an ad too.
                    boolean movingForward = position > previousPagePosition;
                    int adPosition = position + (movingForward ? 1 : -1);
                    // Moving from page 1 to page 0 gives adPosition -1, which the range check in
                    // scheduleAd drops, so only page 1 loads an ad.
                    scheduleAd(adPosition, previousPagePosition);
                    // Updated after scheduling, so the next change compares against and clears
                    // this page.
                    previousPagePosition = position;
                }
            }
        };

        // The offscreen limit equals the section count, so every section fragment stays attached
        // while the user swipes.
        viewPager.setOffscreenPageLimit(sections.size());
        viewPager.setAdapter(sectionFragmentAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);

        // The listener reports only later changes, so the starting page 0 is tracked here. The
        // size check skips tracking for an empty list.
        if (sections.size() > 0) {
            final LoginManager loginManager = LoginManager.getInstance(SectionsActivity.this);
            TrackingHelper.getInstance().trackSectionAndUser(
                    sections.get(0),
                    loginManager.getUserGuid(),
                    loginManager.getAccountType(),
                    loginManager.getLoginType(),
                    loginManager.getUserCountryName(),
                    loginManager.getPrizmCode(),
                    loginManager.isUserLoggedIn());
        }
    }

    /**
     * Only one task is ever pending, loading the ads of one page change. Each call cancels the
     * previous task first, even when the new positions turn out to be out of range.
     */
    private void scheduleAd(final int... adPositions) {
        if (timerTask != null) {
            // Cancelling only stops a task that has not yet run. A task already running finishes
            // its loop.
            timerTask.cancel();
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                for (final int adPosition : adPositions) {
                    // The bounds are checked when the task runs, on the Timer thread, against the
                    // current list size.
                    if (adPosition >= 0 && adPosition < sections.size()) {
                        loadAd(adPosition);
                    }
                }
            }
        };

        // Runs once, 250 ms after scheduling, with no repetition.
        timer.schedule(timerTask, AD_SCHEDULE_DELAY_MILLISECONDS);
    }

    private void loadAd(final int adPosition) {
        // The Timer thread hands off to the UI thread here before any fragment is touched.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SectionFragment nextSectionFragment = sectionFragmentAdapter.getItem(adPosition);
                nextSectionFragment.loadAd();
            }
        });
    }

    private List<SectionFragment> generateSectionFragments() {
        List<SectionFragment> sectionFragments = new ArrayList<SectionFragment>();
        // Each fragment gets its own section and the one after it. With three sections the pairs
        // are (0,1), (1,2) and (2,null).
        int countSections = sections.size();
        for (int i = 0; i < countSections; i++) {
            final Section section = sections.get(i);
            Section nextSection = null;
            if (i + 1 < countSections) {
                nextSection = sections.get(i + 1);
            }
            final SectionFragment sectionFragment = new SectionFragment();
            sectionFragment.setSection(section, nextSection);

            sectionFragments.add(sectionFragment);
        }

        return sectionFragments;
    }

    public SectionFragment getCurrentFragment() {
        // Returns null before sections load, because the adapter is created only in
        // setupViewPager. Callers check for null.
        SectionFragment fragment = null;

        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if (sectionFragmentAdapter != null) {
                fragment = sectionFragmentAdapter.getItem(currentItem);
            }
        }

        return fragment;
    }

    private boolean startDeepLinkIfRequired() {
        String initiatingArticleId = getIntent().getStringExtra("KEY_ARTICLE_ID");
        boolean started;
        // An empty extra counts as absent. The returned flag tells the REGISTERED branch whether
        // to skip the growl.
        if (initiatingArticleId != null && initiatingArticleId.length() > 0) {
            startActivity(RelatedArticleActivity.startForDeepLinkArticle(this, initiatingArticleId));
            started = true;
        } else {
            started = false;
        }
        return started;
    }
}
