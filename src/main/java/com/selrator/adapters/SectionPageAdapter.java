/*
 * Backs a view pager in which position 0 shows a section front and every later position shows one
 * article. The item list starts with the initial SectionFront, and addArticles and removeArticles
 * grow it or reset it around that header. For each page, inflateViewForPosition picks a layout
 * through idLayoutResourceForPosition and wraps the header in a scroll container. initView then
 * fills the page: the header is bound once and cached in sectionFrontViewContainer, while an
 * article goes through a paywall check when meterInfo is set. ShowFirstArticleEvent is posted on
 * the injected bus when the first-article indicator is tapped, or when loading ends after a push
 * launch.
 */
package com.selrator.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.selrator.R;
import com.selrator.api.ApiInvoker;
import com.selrator.api.models.Article;
import com.selrator.models.SectionFront;
import com.selrator.notifications.IntentReceiver;
import com.selrator.views.ArticleContainerView;
import com.selrator.views.CustomTextView;
import com.selrator.views.SectionFrontScrollView;
import com.selrator.views.SectionFrontView;
import com.melmeza.LoginManager;
import com.melmeza.fragments.SubscribersOnlyFragment;
import com.melmeza.fragments.SubscribersOnlyLoginFragment;
import com.melmeza.models.Section;
import com.melmeza.paywall.meter.PaywallManager;
import com.melmeza.paywall.models.ArticleInfo;
import com.melmeza.paywall.models.MeterInfo;
import com.melmeza.paywall.utils.ArticleDisplayStatusManager;
import com.xtremelabs.imageutils.ImageLoader;

import java.util.List;

import roboguice.RoboGuice;

/**
 * Adapter for article view pager.
 */
public class SectionPageAdapter extends ListPageAdapter {

    private static final String TAG = SectionPageAdapter.class.getSimpleName();
    private SectionFront sectionFront;
    private Section nextSection;
    private View sectionFrontViewContainer;
    private SectionFrontScrollView sectionFrontScrollView;
    private ImageLoader imageLoader;
    private MeterInfo meterInfo;
    private FragmentActivity activity;
    private com.melmeza.paywall.utils.ArticleDisplayStatusManager articleDisplayStatusManager;

    /** Notifies the view when we need to load the first article in the list */
    @Inject private Bus bus;


    private ApiInvoker apiInvoker;

    /**
     * Placing initialSectionFront as the only item puts it at index 0, where getHeaderPosition
     * expects it; injectMembers then fills the bus field, which the click listener and
     * setLoadingArticles post to.
     */
    public SectionPageAdapter(FragmentActivity context, ApiInvoker apiInvoker, ImageLoader imageLoader,
                              SectionFront initialSectionFront, Section nextSection, MeterInfo meterInfo,
                              ArticleDisplayStatusManager articleDisplayStatusManager) {
        super(context, Lists.newArrayList(initialSectionFront));
        this.activity = context;
        this.apiInvoker = apiInvoker;
        this.imageLoader = imageLoader;
        this.sectionFront = initialSectionFront;
        this.nextSection = nextSection;
        this.meterInfo = meterInfo;
        this.articleDisplayStatusManager = articleDisplayStatusManager;
        RoboGuice.injectMembers(context, this);
    }

    /**
     * @param newArticles The new articles being added to the view
     * Adds a list of new articles to the current view
     */
    public void addArticles(List<Article> newArticles) {
        this.addAll(newArticles);
        notifyDataSetChanged();
    }

    public void removeArticles() {
        this.items.clear();
        // Re-adding the section front at index 0 keeps getItem(getHeaderPosition()) a
        // SectionFront, which idLayoutResourceForPosition casts.
        this.items.add(0, sectionFront);
        notifyDataSetChanged();
    }

    @Override
    public View inflateViewForPosition(int position) {
        int idResource = idLayoutResourceForPosition(position);
        View convertView = inflater.inflate(idResource, null);
        // Ids differ per position for the same layout, e.g. the article at position 3 gets the
        // full_article id plus 3; displayPaywall uses this id as its fragment container.
        convertView.setId(idResource + position);

        if (position == getHeaderPosition()) {
            // The first header inflation is wrapped; later ones throw away the fresh view and
            // return the container cached by setSectionFront, so the bound header is reused.
            if (sectionFrontViewContainer == null) {
                convertView = wrapWithSectionContainer(convertView);
            } else {
                convertView = sectionFrontViewContainer;
            }
        }

        return convertView;
    }

    /**
     * The template becomes the ScrollView's first child, which setSectionFrontView reads back as
     * child 0; this local shadows the field, which is only set in initView.
     */
    private View wrapWithSectionContainer(View sectionFrontView) {
        View sectionFrontViewContainer = inflater.inflate(R.layout.section_front_container, null);
        ScrollView scrollContentContainer = (ScrollView) sectionFrontViewContainer.findViewById(R.id.section_front_content_container);
        scrollContentContainer.addView(sectionFrontView);
        return sectionFrontViewContainer;
    }

    public int idLayoutResourceForPosition(int position){
        int resource;
        if(position == getHeaderPosition()) {
            SectionFront sectionFront = (SectionFront)this.getItem(position);
            // Arts and business templates get their own layouts; any other template falls back to
            // the top-stories layout.
            switch(sectionFront.template) {
                case ARTS_TEMPLATE:
                    resource = R.layout.section_template_arts;
                    break;
                case BUSINESS_TEMPLATE:
                    resource = R.layout.section_template_business;
                    break;
                default:
                    resource = R.layout.section_template_top_stories;
                    break;
            }
        } else {
            resource = R.layout.full_article;
        }
        return resource;
    }

    @Override
    public void initView(View v, Object o, int position) {
        if (position == getHeaderPosition()) {
            setSectionFront(v, o);
        } else {
            setArticleView(v, o, position);
        }
    }

    /** The Header template should display the page container and the template view itself*/
    private void setSectionFront(View v, Object o) {
        // Contents are bound only the first time; later calls just record v as the container.
        if(sectionFrontViewContainer == null) {
            setSectionFrontView(v, o);
        }
        sectionFrontViewContainer = v;
    }

    private void displayPaywall(View v, Object o, int position) {
        // An earlier fragment under the same tag is removed in the same transaction that adds the
        // new one. Logged-in users get the subscribers-only fragment, others the login fragment.
        // After a push launch, commitAllowingStateLoss is used, because commit throws
        // IllegalStateException once the activity's state has been saved.
        final FragmentManager fm = activity.getSupportFragmentManager();
        // The tag ties the fragment to this page's view id and position, so the fragment of an
        // earlier build of the page can be found again and replaced.
        String fragmentTag = "com.selrator.adapters" + this.getClass().getSimpleName() + ".fragment.transaction." + v.getId() + position;
        Fragment f = fm.findFragmentByTag(fragmentTag);
        FragmentTransaction fragTrans = fm.beginTransaction();
        if (f != null) {
            fragTrans.remove(f);
        }
        if(LoginManager.getInstance(context).isUserLoggedIn()) {
            f = SubscribersOnlyFragment.newInstance();
        } else {
            f = SubscribersOnlyLoginFragment.newInstanceForTablet();
        }

        fragTrans.add(v.getId(), f, fragmentTag);
        if(IntentReceiver.wasLaunchedFromPush()) {
            fragTrans.commitAllowingStateLoss();
        } else {
            fragTrans.commit();
        }
    }

    private void setArticleView(View v, Object o, int position) {
        // The base info is built before meterInfo is checked, so Long.valueOf runs on the article
        // id even when no meter is set.
        ArticleInfo baseInfo = this.generateBaseArticleInfoFromPosition(position);
        if(meterInfo != null) {
            setContentViewWithMeterInfo(meterInfo, baseInfo, v, o, position);
        } else {
            initArticleView(v, o, position);
        }
    }

    private void initSectionFrontView(View v, Object o) {
        if(sectionFrontViewContainer == null) {
            setSectionFrontView(v, o);
        }
        sectionFrontViewContainer = v;
    }

    /**
     * Access is granted when the paywall manager's dry-run check passes for articleInfo or when
     * the article's colour is "PUSH_GREEN"; otherwise the paywall fragment fills the page.
     */
    private void setContentViewWithMeterInfo(MeterInfo meter, ArticleInfo articleInfo, View v, Object o, int position) {
        com.selrator.views.vo.ArticleInfo article = this.generateArticleInfo(position);

        // A null colour becomes "", so the equals check below cannot throw.
        String articlePushRunType = article.article.colour != null? article.article.colour : "";
        boolean isArticleAllowedToBeViewed = false;

        PaywallManager paywallManager = PaywallManager.getInstance(context, meter);

        // Push articles flagged green bypass the paywall
        if (paywallManager.isArticleViewableDryRun(articleInfo) || articlePushRunType.equals("PUSH_GREEN")) {
            isArticleAllowedToBeViewed = true;
        }

        if (isArticleAllowedToBeViewed) {
            displayArticleOrSectionFront(v, o, position);
        } else {
            displayPaywall(v, o, position);

            long articleViewId = Long.valueOf(article.article.id);
        }
    }

    /**
     * The header branch reuses the cache-once logic of initSectionFrontView; every other position
     * binds an article.
     */
    private void displayArticleOrSectionFront(View v, Object o, int position) {
        if (position == getHeaderPosition()) {
            initSectionFrontView(v, o);
        } else {
            initArticleView(v, o, position);
        }
    }


    @Override
    protected void onItemDestroyed(View v, int position) {
        super.onItemDestroyed(v, position);

        // Only pages that are an ArticleContainerView are released, after the superclass has
        // handled the removal.
        if (v instanceof ArticleContainerView) {
            ((ArticleContainerView) v).release();
        }
    }

    public void scrollSectionFrontToTop() {
        // Nothing happens until setSectionFrontView has stored the scroll view.
        if (sectionFrontScrollView != null) {
            sectionFrontScrollView.setScrollY(0);
        }
    }

    private void setSectionFrontView(View v, Object o) {
        // v must be the container from wrapWithSectionContainer. The section id comes from the
        // field, but the displayed content comes from o, the item at the header position.
        sectionFrontScrollView = (SectionFrontScrollView) v.findViewById(R.id.section_front_content_container);
        SectionFrontView sectionFrontView = (SectionFrontView) sectionFrontScrollView.getChildAt(0);
        sectionFrontScrollView.setSectionId(sectionFront.sectionId);
        TextView pullToRefreshTextView = (TextView) v.findViewById(R.id.section_front_pull_to_refresh_text);
        sectionFrontScrollView.setPullToRefreshTextView(pullToRefreshTextView);
        SectionFront sectionFront = (SectionFront) o;
        sectionFrontView.setSectionFront(sectionFront, imageLoader);

        setFirstArticleIndicatorOnClick(v);
    }

    /**
     * Carries no data; bus subscribers react to its type alone.
     */
    public class ShowFirstArticleEvent {

    }

    private void setFirstArticleIndicatorOnClick(View v) {
        v.findViewById(R.id.section_front_first_article_indicator).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                bus.post(new ShowFirstArticleEvent());
            }
        });
    }


    /**
     * Initialize the articleContainerView given an articleInfo.
     */
    private void initArticleView(View v, Object o, int position) {

        // The full_article layout's root must be an ArticleContainerView, or this cast throws
        // ClassCastException.
        ArticleContainerView articleContainerView = (ArticleContainerView) v;
        articleContainerView.setArticle(generateArticleInfo(position));
    }

    public int getHeaderPosition() {
        return 0;
    }

    /**
     * @return the total number of articles on this page
     */
    public int getArticleCount() {
        // The header is subtracted, so a list holding only the section front reports 0.
        return getCount() - 1;
    }

    public int getArticlePosition(int pagerPosition) {
        // Pager position 3 maps to article index 2.
        return pagerPosition - 1;
    }



    public void setLoadingArticles(boolean isLoading){
        // This does nothing until the header has been initialized. While loading, the spinner
        // shows and the first-article indicator hides, and the reverse happens when loading ends.
        if(sectionFrontViewContainer != null) {
            sectionFrontViewContainer.findViewById(R.id.section_front_progress).setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
            sectionFrontViewContainer.findViewById(R.id.section_front_first_article_indicator).setVisibility(!isLoading ? View.VISIBLE : View.INVISIBLE);
            CustomTextView loadingArticlesTextView = (CustomTextView) sectionFrontViewContainer.findViewById(R.id.loading_articles_text_view);
            // After a push launch, touches are blocked while loading. When loading ends, touch is
            // restored and ShowFirstArticleEvent opens the first article. The launch method is
            // then cleared, so this branch runs once per push.
            if(IntentReceiver.wasLaunchedFromPush() && isLoading) {
                loadingArticlesTextView.setText(R.string.breaking_news_article_loading);
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }else if(IntentReceiver.wasLaunchedFromPush() && !isLoading) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                loadingArticlesTextView.setText(R.string.loading_articles);
                bus.post(new ShowFirstArticleEvent());
                IntentReceiver.clearLaunchMethod();
            }
        }
    }

    public com.selrator.views.vo.ArticleInfo generateArticleInfo(int position) {
        com.selrator.views.vo.ArticleInfo info = new com.selrator.views.vo.ArticleInfo();
        info.apiInvoker = apiInvoker;
        info.article = (Article)getItem(position);
        info.disablePreviousArticleIndicator = position == 0;
        // nextArticle is left unset for the last page, e.g. with a count of 5 (header plus 4
        // articles), position 4 gets none.
        if (position < getCount() - 1) {
            info.nextArticle = (Article)getItem(position + 1);
        }
        info.adZone = sectionFront.getAdZone();
        info.imageLoader = imageLoader;
        info.viewPagerPosition = position;
        info.parentSectionId = String.valueOf(sectionFront.sectionId);
        info.nextSection = nextSection;
        // The article's own id is appended to parentArticleIds, and its headline becomes the
        // parent headline.
        info.parentArticleIds.add(info.article.id);
        info.parentArticleHeadline = info.article.headline;
        return info;
    }

    public void setMeterInfo(MeterInfo meterInfo) {
        // Takes effect the next time setArticleView runs; a null value skips the paywall check.
        this.meterInfo = meterInfo;
    }


    /**
     * Copies the article's id parsed as a long (e.g. "12345" becomes 12345L), its type value, and
     * its home and navigation section names into the paywall's ArticleInfo.
     */
    public ArticleInfo generateBaseArticleInfoFromPosition(int position) {
        com.selrator.views.vo.ArticleInfo article = this.generateArticleInfo(position);
        String articleType = article.article.type.value;
        String articleHomeSectionName = article.article.getSectionUniqueName();
        String articleNavSectioName = article.article.getNavSectionUniqueName();
        long articleViewId = Long.valueOf(article.article.id);

        return new ArticleInfo(articleViewId, articleType, articleHomeSectionName, articleNavSectioName);
    }
}
