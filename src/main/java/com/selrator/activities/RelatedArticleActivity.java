/*
 * Shows one article that was opened from another article's related list or from a deep link. It
 * fetches the article through the api and then either renders it in an ArticleContainerView or,
 * when the paywall meter forbids viewing, hands off to the subscribers-only screen. onCreate reads
 * the article id, parent headline and parent id set from intent extras or URI path segments,
 * builds the layout and custom action bar, then starts the fetch. A static exiting flag, set on
 * back press, makes each instance finish in onCreate or onResume, so a stack of related articles
 * unwinds at once until clearExitingActivity resets it.
 */
package com.selrator.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.collect.Sets;
import com.squareup.otto.Subscribe;
import com.selrator.R;
import com.selrator.api.ApiException;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;
import com.selrator.api.models.Article;
import com.selrator.utils.ArticleTrackingInfo;
import com.selrator.utils.ImageLoaderFactory;
import com.selrator.utils.TrackingHelper;
import com.selrator.utils.Utils;
import com.selrator.utils.ViewUtils;
import com.selrator.views.ArticleContainerView;
import com.selrator.views.LoadFailedDialog;
import com.selrator.views.RelatedArticleView;
import com.melmeza.LoginManager;
import com.melmeza.activities.SubscribersOnlyActivity;
import com.melmeza.paywall.meter.PaywallManager;
import com.melmeza.paywall.models.ArticleInfo;
import com.melmeza.utils.ScreenUtils;
import com.xtremelabs.imageutils.ImageLoader;

import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RelatedArticleActivity extends BaseActivity {

    /**
     * Keys for the intent extras built by the two factory methods and read back in processIntent.
     */
    public interface Constants {
        String KEY_ARTICLE_ID = "KEY_ARTICLE_ID";
        String KEY_PARENT_ARTICLE_HEADLINE = "KEY_PARENT_ARTICLE_HEADLINE";
        String KEY_PARENT_ARTICLE_IDS = "KEY_PARENT_ARTICLE_IDS";
        String KEY_FEATURED_ARTICLE_ID = "KEY_FEATURED_ARTICLE_ID";
    }

    // Set on back press so that every related article activity still in the stack finishes as well.
    private static boolean exitingActivity = false;

    private String articleId;
    /**
     * Ids of the articles already in the chain; generateArticleInfo hands this same set to the
     * view and adds the current article's id to it.
     */
    private HashSet<String> parentArticleIds = new HashSet<String>();
    private String parentArticleHeadline = "";
    private ImageLoader imageLoader;

    private ArticleContainerView articleContainerView;
    private ProgressBar progressBar;

    public static Intent generateIntent(Activity activity, RelatedArticleView.ShowRelatedArticleEvent event) {
        Intent intent = new Intent(activity, RelatedArticleActivity.class);
        intent.putExtra(Constants.KEY_ARTICLE_ID, event.articleId);
        intent.putExtra(Constants.KEY_PARENT_ARTICLE_HEADLINE, event.parentArticleHeadline);
        intent.putExtra(Constants.KEY_PARENT_ARTICLE_IDS, event.parentArticleIds);
        return intent;
    }

    /**
     * A deep link starts a fresh chain, so the parent set is empty and the header shows a fixed
     * label instead of a parent headline.
     */
    public static Intent startForDeepLinkArticle(Activity activity, String articleId) {
        Intent intent = new Intent(activity, RelatedArticleActivity.class);
        intent.putExtra(Constants.KEY_ARTICLE_ID, articleId);
        intent.putExtra(Constants.KEY_PARENT_ARTICLE_HEADLINE, "Home screen");
        intent.putExtra(Constants.KEY_PARENT_ARTICLE_IDS, new HashSet<String>());
        return intent;
    }

    /**
     * The flag is static, so one instance setting it affects every RelatedArticleActivity in the
     * process.
     */
    private static synchronized void setExitingActivity(boolean val) {
        exitingActivity = val;
    }

    public static void clearExitingActivity() {
        setExitingActivity(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the stack is unwinding, the activity finishes before inflating anything, so
        // articleContainerView is still null and finish skips release.
        if (exitingActivity) {
            finish();
        } else {
            imageLoader = ImageLoaderFactory.generateImageLoader(this);
            // processIntent must run first because the header text and the fetch both read the
            // fields it fills; loadArticle comes last because showArticle needs the views that
            // setContentView finds.
            processIntent();
            setContentView();
            customizeActionBar();
            setArticleHeadlineAsTitle();
            loadArticle();
        }
    }

    private void processIntent() {
        Intent intent = getIntent();
        // URIs with this custom scheme carry their data in path segments rather than in extras.
        if ("tgamtablet".equals(intent.getScheme())) {
            handleDeepLink(intent);
        } else {
            articleId = getIntent().getStringExtra(Constants.KEY_ARTICLE_ID);
            parentArticleHeadline = getIntent().getStringExtra(Constants.KEY_PARENT_ARTICLE_HEADLINE);
            parentArticleIds = (HashSet<String>) getIntent().getSerializableExtra(Constants.KEY_PARENT_ARTICLE_IDS);
        }
    }

    private void setContentView() {
        View view = getLayoutInflater().inflate(R.layout.related_article_activity, null);

        progressBar = (ProgressBar) view.findViewById(R.id.related_article_progress_bar);
        // Only the progress bar is visible until the fetch succeeds and showArticle swaps the two
        // views.
        progressBar.setVisibility(View.VISIBLE);

        articleContainerView = (ArticleContainerView) view.findViewById(R.id.article_container);
        articleContainerView.setVisibility(View.GONE);

        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Catches instances that were already created and resume after a newer one set the flag on
        // back press.
        if (exitingActivity) {
            finish();
        }
    }

    @Subscribe
    public void onRelatedArticleClicked(RelatedArticleView.ShowRelatedArticleEvent event) {
        // The current activity finishes before the next one starts, so tapping related articles
        // replaces this screen instead of stacking on it; the slide animation is set after both
        // calls.
        finish();
        startActivity(generateIntent(this, event));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set after the superclass handles back, so instances lower in the stack
        // finish when they are resumed or recreated.
        setExitingActivity(true);
        animateExit();
    }

    @Override
    public void finish() {
        super.finish();
        if (articleContainerView != null) {
            // Releases the container's resources whenever this activity finishes, whether through
            // back, a related tap or the paywall.
            articleContainerView.release();
        }
        animateExit();
    }

    private void handleDeepLink(Intent intent) {
        Uri uri = intent.getData();
        // Segment 0 must exist and is the article id; segment 1 is an encoded headline and segment
        // 2 an encoded comma-separated id list, for example segments "123", a headline and "45,67"
        // give articleId "123" and parents {"45","67"}.
        List<String> params = uri.getPathSegments();
        articleId = params.get(0);
        handleParentArticleHeadline(params);
        handleParentArticleIds(params);
    }

    private void handleParentArticleHeadline(List<String> params) {
        // Without a second segment the headline keeps its default empty string.
        boolean hasParentArticleHeadline = params.size() > 1;
        if (hasParentArticleHeadline) {
            parentArticleHeadline = Utils.decode(params.get(1), true);
        }
    }

    private void handleParentArticleIds(List<String> params) {
        boolean hasParentArticleIds = params.size() > 2;
        if (hasParentArticleIds) {
            // StringUtils.split drops empty tokens, so "45,,67" still yields {"45","67"}; without
            // a third segment the initial empty set is kept.
            parentArticleIds = Sets.newHashSet(StringUtils.split(Utils.decode(params.get(2)), ","));
        }
    }

    private void customizeActionBar() {
        final View customView = getLayoutInflater().inflate(R.layout.related_article_action_bar_header, null);
        // Layout params exist only once the view is attached to the action bar, so the width is
        // set on the first global layout, and the listener removes itself so it runs only once.
        customView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth(RelatedArticleActivity.this);
                customView.setLayoutParams(layoutParams);

                ViewUtils.removeOnGlobalLayoutListener(customView, this);
            }
        });

        ActionBar actionBar = ScreenUtils.customizeActionBar(this, customView);
        // The home icon and up affordance are hidden because the whole custom header acts as the
        // back control.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        enableBackOnActionBarClick();
    }

    private void enableBackOnActionBarClick() {
        getActionBar().getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so a header tap also sets the exiting flag and
                // unwinds the whole chain.
                onBackPressed();
            }
        });
    }

    private void setArticleHeadlineAsTitle() {
        TextView headlineView = (TextView) getActionBar().getCustomView().findViewById(R.id.relative_article_header_headline);
        // The headline extra can be absent, leaving the field null, so an empty string is shown
        // instead.
        headlineView.setText(parentArticleHeadline == null ? "" : parentArticleHeadline);
    }

    private void loadArticle() {
        api.fetchArticle(articleId, new ApiListener<Article>() {
            @Override
            public ApiInvoker getApiInvoker() {
                return RelatedArticleActivity.this;
            }

            @Override
            public void onSuccess(final Article article) {
                LoginManager loginManager = LoginManager.getInstance(RelatedArticleActivity.this);
                // The paywall needs a numeric id, so Long.parseLong throws NumberFormatException
                // for an article id that is not a number.
                ArticleInfo baseInfo = new ArticleInfo(Long.parseLong(article.id), article.type.value,
                        article.getHomeSectionUniqueName(), article.getNavSectionUniqueName());
                // The paywall colour is used only once meter info exists; otherwise the article
                // keeps the colour it came with.
                article.colour = PaywallManager.getLastMeterInfo() != null
                        ? PaywallManager.getInstance(RelatedArticleActivity.this).getColour(baseInfo) : article.colour;

                // With no meter info the article is always shown; the paywall appears only when
                // meter info exists and rejects this article.
                if (PaywallManager.getLastMeterInfo() != null
                        && !PaywallManager.getInstance(RelatedArticleActivity.this).isArticleViewable(baseInfo)) {
                    PaywallManager paywallManager = PaywallManager.getInstance(RelatedArticleActivity.this);
                    RelatedArticleActivity.this.displayPaywall();
                    TrackingHelper.getInstance().trackPaywall(article, article.colour, paywallManager.getEncounteredCount(),
                            paywallManager.getMeterCount());
                } else {
                    RelatedArticleActivity.this.showArticle(article);
                    // The meter count is reported as 0 when no meter info exists and is sent as a
                    // string.
                    int meterCount = PaywallManager.getLastMeterInfo() != null
                            ? PaywallManager.getInstance(RelatedArticleActivity.this).getMeterCount() : 0;
                    TrackingHelper.getInstance().trackArticleAndUser(article,
                            new ArticleTrackingInfo("related", null, "related"),
                            loginManager.getUserGuid(), loginManager.getAccountType(), loginManager.getLoginType(),
                            loginManager.getUserCountryName(), loginManager.getPrizmCode(), loginManager.isUserLoggedIn(),
                            Integer.toString(meterCount));
                }
            }

            @Override
            public void onFailure(ApiException e) {
                new LoadFailedDialog(RelatedArticleActivity.this, new LoadFailedDialog.LoadFailedDialogListener() {
                    @Override
                    public void onReloadClicked() {
                        // Reload retries the same articleId, and each further failure opens a new
                        // dialog.
                        loadArticle();
                    }
                }).show(e);
            }
        });
    }

    private void displayPaywall() {
        // Finishing first keeps the blocked article out of the back stack beneath the
        // subscribers-only screen.
        finish();
        boolean userIsLoggedIn = LoginManager.getInstance(this).isUserLoggedIn();
        Intent intent = new Intent(this, SubscribersOnlyActivity.class);
        intent.putExtra("com.melmeza.activities.EXTRA_KEY_USER_IS_LOGGED_IN", userIsLoggedIn);
        startActivity(intent);
    }

    private void showArticle(Article article) {
        articleContainerView.setArticle(generateArticleInfo(article));
        articleContainerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private com.selrator.views.vo.ArticleInfo generateArticleInfo(Article article) {
        com.selrator.views.vo.ArticleInfo articleInfo = new com.selrator.views.vo.ArticleInfo();
        articleInfo.apiInvoker = this;
        articleInfo.article = article;
        articleInfo.nextSection = null;
        articleInfo.imageLoader = imageLoader;
        articleInfo.adZone = article.getZoneId();
        articleInfo.parentArticleIds = parentArticleIds;
        // The set is assigned, not copied, so this add also changes this activity's own
        // parentArticleIds; parents {"45"} with article "123" become {"45","123"}.
        articleInfo.parentArticleIds.add(article.id);
        articleInfo.parentArticleHeadline = parentArticleHeadline;
        articleInfo.viewPagerPosition = 0;
        articleInfo.forceAdMessageDismissOnAdLoad = true;

        return articleInfo;
    }
}
