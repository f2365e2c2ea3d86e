/*
 * Shows an article's embeddable HTML, or its URL, in a WebView placed under the news fields. The
 * WebView is inflated into a container during view setup, then set up and loaded from
 * populateFields. Bus events tear it down when another page is selected or the section pauses, and
 * rebuild and reload it when this article's page is selected or its section resumes. Link taps
 * stay in the WebView for interactive and link articles and go to an outside viewer for all other
 * types. When a page finishes, the view-loaded listener is told.
 */
package com.selrator.views.articles;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.crittercism.app.Crittercism;
import com.squareup.otto.Subscribe;
import com.selrator.R;
import com.selrator.activities.SettingsActivity;
import com.selrator.api.models.ArticleType;
import com.selrator.fragments.SectionFragment;
import com.selrator.utils.Logger;
import com.selrator.utils.UrlUtils;

import java.nio.charset.Charset;

/**
 * An Article View that displays an embedded WebView.
 */
public class EmbeddableArticleView extends NewsArticleView {

    private LinearLayout embeddedWebViewContainer;

    private ProgressBar progressBar;
    /**
     * Null between clearWebView and the next ensureViewsAreSetup. setupWebView needs it to be
     * non-null.
     */
    private WebView embeddedWebView;

    public EmbeddableArticleView(Context context) {
        super(context);
    }

    public EmbeddableArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmbeddableArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void release() {
        // super.release unregisters from the bus first, so no page or resume event can rebuild the
        // WebView while it is being torn down.
        super.release();
        clearWebView();
    }

    /**
     * Stops, pauses, destroys and drops the WebView. The next ensureViewsAreSetup inflates a fresh
     * one.
     * progressBar is nulled so the old WebView's callbacks skip it.
     */
    protected void clearWebView() {
        if (embeddedWebView != null) {
            embeddedWebView.stopLoading();
            try {
                // WebView.onPause is called through reflection. Any failure is logged as a handled
                // exception, and teardown carries on.
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(embeddedWebView, (Object[]) null);

            } catch(Throwable e) {
                Crittercism.logHandledException(e);
            }
            // The inflated view leaves the container before destroy, so the container is empty
            // when ensureViewsAreSetup adds a new one.
            embeddedWebViewContainer.removeAllViews();
            embeddedWebView.destroy();
            embeddedWebView = null;
            progressBar = null;
        }
    }

    @Override
    public void populateFields() {
        super.populateFields();
        setupWebView();

        CharSequence bodyText = body.getText();
        // A body shorter than 10 characters after trimming is hidden. For example, " n/a " trims
        // to 3 characters and is hidden.
        if (bodyText == null || bodyText.toString().trim().length() < 10) {
            body.setVisibility(View.GONE);
        }
    }

    /**
     * Needs embeddedWebView from ensureViewsAreSetup. It is called again on each restore, so the
     * settings and clients are applied to each new WebView.
     */
    protected void setupWebView() {
        final WebSettings settings = embeddedWebView.getSettings();
        settings.setLoadWithOverviewMode(false);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        settings.setSupportZoom(true);

        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);

        embeddedWebView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView webView, int progress) {
                // clearWebView nulls progressBar, so callbacks from a torn-down WebView skip it.
                if(progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }

        });

        embeddedWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if(progressBar != null) {
                    progressBar.setVisibility(GONE);
                }

                invokeViewLoadedListener();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // For interactive embeddables and links, let the webview load the url itself.
                if (article.type.equals(ArticleType.INTERACTIVE) || article.type.equals(ArticleType.LINK)) {
                    webview.loadUrl(url);
                    return false;
                }
                // For embeddables, start the intent so the user selects the preferred browser.
                else {
                    // If no app can open the URL, the error is logged and the tap is still
                    // consumed.
                    Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        getContext().startActivity(newIntent);
                    } catch (ActivityNotFoundException e) {
                        Logger.e(e.toString());
                        Crittercism.logHandledException(e);
                    }
                    return true;
                }
            }
        });

        // Interactive and link articles load their URL directly. Other types load the embeddable
        // HTML after its src and link tags are rewritten, in base64 so that a '#' or '%' in it
        // stays text.
        if (article.type.equals(ArticleType.INTERACTIVE) || article.type.equals(ArticleType.LINK)) {
            embeddedWebView.getSettings().setUserAgentString("Android");
            embeddedWebView.loadUrl(article.url);
        } else {
            // An initial scale of 100 shows the HTML at 100 percent.
            embeddedWebView.setInitialScale(100);
            String embeddableHtml = UrlUtils.handleSrcTags(article.getEmbeddableCode());
            embeddableHtml = UrlUtils.handleArticleLinkTags(embeddableHtml, articleInfo);
            embeddedWebView.loadData(Base64.encodeToString(embeddableHtml.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64");
        }
    }

    /**
     * The container is found and emptied only once. A WebView with its progress bar is inflated
     * only when none exists, so repeated calls never add a second one and a call after
     * clearWebView adds a fresh one.
     */
    protected void ensureViewsAreSetup() {
        super.ensureViewsAreSetup();

        if (embeddedWebViewContainer == null) {
            embeddedWebViewContainer = (LinearLayout) findViewById(R.id.embedded_article_view_web_view_container);
            embeddedWebViewContainer.removeAllViews();
        }

        if (embeddedWebView == null) {
            // Inflated with no parent and then added to the container by hand.
            View view = inflate(getContext(), R.layout.tgam_web_view, null);
            embeddedWebView = (WebView) view.findViewById(R.id.full_article_embedded_view);
            progressBar = (ProgressBar) view.findViewById(R.id.webview_progress_bar);
            embeddedWebViewContainer.addView(view);
        }
    }

    /**
     * Rebuilds the WebView if clearWebView dropped it, then applies settings and loads the content
     * again.
     */
    private void restoreWebView() {
        ensureViewsAreSetup();
        setupWebView();
    }

    @Subscribe
    public void onPageSelected(SectionFragment.PageSelectedEvent event) {
        if (event.matchesArticle(articleInfo)) {
            dismissAdMessage();
            restoreWebView();
        } else {
            clearWebView();
        }
    }

    @Subscribe
    public void onArticleFontSizeChangedEvent(SettingsActivity.ArticleFontSizeChangedEvent articleFontSizeChangedEvent) {
        resetTextSize();
    }

    @Subscribe
    public void onSectionPaused(SectionFragment.SectionPausedEvent event) {
        clearWebView();
    }

    @Subscribe
    public void onSectionResumed(SectionFragment.SectionResumedEvent event) {
        if (event.matchesArticle(articleInfo)) {
            restoreWebView();
        }
    }

}
