/*
 * Supplies the rows of the home-screen list widgets and keeps their header controls current. The
 * system gets one WidgetRemoteViewsFactory per widget from onGetViewFactory. That factory's
 * onCreate and onDataSetChanged both go through setWidgetData, which throttles and then calls
 * fetchWidgetArticles. That method shows a spinner and asks the injected Api for articles. On
 * success, updateRemoteViews stores them in the factory, wires row clicks and the refresh button,
 * and pushes partial updates. getViewAt then builds each row from the stored list, picking a
 * layout by widget type and position and caching Picasso bitmaps per article id.
 */
package com.selrator.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.squareup.picasso.Picasso;
import com.selrator.R;
import com.selrator.activities.SplashActivity;
import com.selrator.api.Api;
import com.selrator.api.ApiException;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;
import com.selrator.api.ApiNotificationInfo;
import com.selrator.api.models.Article;
import com.selrator.api.models.ArticleImage;
import com.selrator.api.models.ImageSize;
import com.selrator.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import roboguice.RoboGuice;

public class WidgetListService extends RemoteViewsService {

    /**
     * Minimum gap in milliseconds between two fetches for one widget. setWidgetData ignores any
     * call that comes within this window of the last one accepted for the same widget.
     */
    public static final int MIN_WIDGET_UPDATE_INTERVAL = 10000;
    /**
     * Prints text such as "Monday 03:15:42 PM"; only setLastUpdatedTime reads it.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("EEEE hh:mm:ss a");
    /**
     * Shared by every factory; reset on each onGetViewFactory call, which comes before any factory
     * exists to call back into the fetch path.
     */
    private AppWidgetManager appWidgetManager;
    /**
     * Filled by RoboGuice; setWidgetData injects members on first use while it is still null.
     */
    @Inject
    private Api api;

    /**
     * Always reports itself active, and discarded notifications are ignored.
     */
    private ApiInvoker apiInvoker = new ApiInvoker() {
        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public String getApiInvokerName() {
            return getClass().getSimpleName();
        }

        @Override
        public void discardedApiNotification(ApiNotificationInfo apiNotificationInfo) {
            // NO-OP
        }
    };

    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        // The intent carries the widget id and the type ordinal that the factory reads in its
        // constructor.
        return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
    }

    /**
     * Throttles each widget's fetches. Its factory's timeStamp starts at 0, so the first call always
     * passes. With a call accepted at t = 50000, any call before t = 60001 is dropped, whether
     * forced or not. updateRemoteViews starts the window again when the articles land, which ends
     * the loop where it triggers onDataSetChanged, which calls back here, however long the fetch
     * took.
     */
    private void setWidgetData(final WidgetRemoteViewsFactory remoteViewsFactory, final boolean forceUpdate) {
        long currentTimeStamp = System.currentTimeMillis();
        boolean isAllowedToUpdate = currentTimeStamp - remoteViewsFactory.timeStamp > MIN_WIDGET_UPDATE_INTERVAL;

        if (isAllowedToUpdate) {
            // Stamped before the fetch starts, so calls that arrive while the request is running
            // are dropped too.
            remoteViewsFactory.timeStamp = currentTimeStamp;
            if (api == null) {
                RoboGuice.injectMembers(getApplicationContext(), this);
            }
            fetchWidgetArticles(remoteViewsFactory, forceUpdate);
        }

    }

    private RemoteViews getRootRemoteView() {
        final String packageName = getApplicationContext().getPackageName();
        return new RemoteViews(packageName, R.layout.widget_layout);
    }

    private void fetchWidgetArticles(final WidgetRemoteViewsFactory remoteViewsFactory, final boolean forceUpdate) {
        // One RemoteViews per fetch collects the spinner state, the click template and the refresh
        // button, so each partial update sent with it reapplies the actions set on it so far.
        final RemoteViews remoteViews = getRootRemoteView();
        enableLoadingIndicator(remoteViewsFactory.appWidgetId, remoteViews);
        // forceUpdate passes through unchanged: false from onCreate, true from onDataSetChanged.
        api.fetchWidgetArticles(forceUpdate, new ApiListener<List<Article>>() {


            @Override
            public void onSuccess(List<Article> articles) {
                Logger.d("setWidgetData articles.size: " + articles.size());
                updateRemoteViews(remoteViewsFactory, articles, remoteViews);


            }

            // On failure the stored list and rows stay as they were; the spinner is restored only
            // in onFinish.
            @Override
            public void onFailure(ApiException e) {
                // NO-OP
            }

            @Override
            public void onFinish() {
                disableLoadingIndicator(remoteViewsFactory.appWidgetId, remoteViews);
            }

            @Override
            public ApiInvoker getApiInvoker() {
                return apiInvoker;
            }
        });
    }

    private void updateRemoteViews(final WidgetRemoteViewsFactory remoteViewsFactory, final List<Article> articles,
                                   final RemoteViews remoteViews) {
        setIntentTemplateForList(remoteViewsFactory.appWidgetId, remoteViews);
        enableRefreshButton(remoteViewsFactory.widgetType, remoteViews);
        // setData also clears the bitmap cache, so rows of the new list load their images again.
        remoteViewsFactory.setData(articles);
        remoteViewsFactory.timeStamp = System.currentTimeMillis();
        remoteViewsFactory.onDataSetChanged();
        // Makes the host re-read rows through getCount and getViewAt.
        appWidgetManager.notifyAppWidgetViewDataChanged(remoteViewsFactory.appWidgetId, R.id.widget_list_view);
        // A partial update keeps the list adapter that the provider set, while adding the
        // template, refresh button and spinner changes.
        appWidgetManager.partiallyUpdateAppWidget(remoteViewsFactory.appWidgetId, remoteViews);
    }

    @SuppressWarnings("UnusedDeclaration")
    private void setLastUpdatedTime(final RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.widget_last_updated, "Last Updated: " +
                DATE_TIME_FORMATTER.print(System.currentTimeMillis()));
    }

    /*
     * Sets the pending intent template for the list view. Item clicks fill in this
     * template and start the app from the splash screen.
     */
    private void setIntentTemplateForList(final int appWidgetId, final RemoteViews remoteViews) {
        final Intent appStartIntent = new Intent(this, SplashActivity.class);
        appStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The widget id as request code gives each widget its own PendingIntent; the flags start
        // the splash screen in a fresh task.
        final PendingIntent articleClickedPendingIntent = PendingIntent.getActivity(this, appWidgetId, appStartIntent, 0);
        remoteViews.setPendingIntentTemplate(R.id.widget_list_view, articleClickedPendingIntent);
    }

    private void enableRefreshButton(final WidgetType widgetType, final RemoteViews remoteViews) {
        // Filling a broadcast intent so that it can reach the AppWidgetProvider
        final Intent refreshWidgetIntent = new Intent(this, widgetType.clazz);
        refreshWidgetIntent.setAction(WidgetProvider.ACTION_REFRESH_WIDGET);
        // Request code 0 and an intent with no extras mean all widgets of one type share one
        // broadcast PendingIntent; the provider then refreshes all of its widget ids.
        final PendingIntent refreshWidgetPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                refreshWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_refresh, refreshWidgetPendingIntent);
    }

    private void enableLoadingIndicator(final int appWidgetId, final RemoteViews remoteViews) {
        // The refresh button is hidden while the spinner shows, so it cannot be tapped mid-fetch.
        remoteViews.setViewVisibility(R.id.widget_refresh, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_refresh_spinner, View.VISIBLE);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    private void disableLoadingIndicator(final int appWidgetId, final RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.widget_refresh_spinner, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_refresh, View.VISIBLE);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Supplies one widget's list rows from its latest fetched articles; its intent gives the
     * widget's id and type. Bitmaps are cached per article id until the next setData.
     */
    private class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

        private Context context;
        private final int appWidgetId;
        private final WidgetType widgetType;
        /**
         * Time of the last accepted fetch or of the last landed result; 0 lets the first call
         * pass.
         */
        private long timeStamp = 0;
        /**
         * Null until the first fetch succeeds, so getCount reports 0 and getViewAt returns
         * unfilled rows.
         */
        private List<Article> data;
        // This hashmap is keyed by article's id
        private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

        public WidgetRemoteViewsFactory(final Context applicationContext,
                                        final Intent intent) {
            this.context = applicationContext;
            // A missing extra yields INVALID_APPWIDGET_ID.
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // A missing type extra yields ordinal 0, which is SLIM.
            widgetType = WidgetType.getType(intent.getIntExtra(WidgetProvider.EXTRA_WIDGET_TYPE, 0));
        }

        public void setData(final List<Article> data) {
            this.data = data;
            // Replacing the map drops all cached bitmaps at once.
            bitmaps = new HashMap<String, Bitmap>();
        }

        @Override
        public void onCreate() {
            // Unforced fetch when the factory is created; onDataSetChanged forces one.
            setWidgetData(this, false);
        }

        @Override
        public void onDataSetChanged() {
            Logger.d("onDataSetChanged");
            // The host calls this after notifyAppWidgetViewDataChanged, for example after the
            // provider's refresh broadcast.
            setWidgetData(this, true);
        }

        @Override
        public void onDestroy() {
            // NO-OP
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public RemoteViews getViewAt(final int position) {

            // The layout is picked before the data check, so even an unfilled row uses the layout
            // for its position.
            final int layoutId = getLayoutIdForPosition(position);
            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    layoutId);
            // setData swaps the list in from the main thread, so the list is read once here.
            final List<Article> data = this.data;
            if (data == null || position < 0 || position >= data.size()) {
                // If data is null or position is not in range, it can still return ok remoteviews
                return remoteViews;
            }
            final Article article = data.get(position);
            remoteViews.setTextViewText(R.id.widget_headline, article.headline);

            /*
             * The list view has a pending intent template (see setIntentTemplateForList).
             *
             * The fillInIntent adds the data of the clicked item (the id of the article)
             * to that pending intent template.
             */
            final Intent fillInIntent = new Intent();
            // Merged into the list's template intent, so the launched activity receives the
            // clicked article's id under this key.
            fillInIntent.putExtra("KEY_ARTICLE_ID", article.id);
            remoteViews.setOnClickFillInIntent(R.id.widget_list_item, fillInIntent);
            setListItemImage(layoutId, remoteViews, article);
            return remoteViews;
        }

        private void setListItemImage(final int layoutId, final RemoteViews remoteViews, final Article article) {
            // Base width for choosing the image; featured rows raise it.
            int widthToMatch = ImageSize.CL_4.width;
            switch (layoutId) {
                // No break: featured rows take the wider CL_8 width, then share the image code
                // below.
                case R.layout.widget_featured:
                    widthToMatch = ImageSize.CL_8.width;
                case R.layout.widget_headline_with_image:
                    final Bitmap articleImageBitmap = bitmaps.get(article.id);
                    // On a cache miss the placeholder is set first and the image is then loaded
                    // within this same call.
                    if (articleImageBitmap == null) {
                        remoteViews.setImageViewResource(R.id.widget_headline_image,
                                R.drawable.small_default_thumbnail);
                        // Picks the article image for the wanted width; if there is none, the
                        // placeholder stays.
                        ArticleImage img = article.getImage(widthToMatch);
                        if (img != null)
                            fetchListArticleImage(remoteViews, img, article.id);
                    } else {
                        remoteViews.setImageViewBitmap(R.id.widget_headline_image, articleImageBitmap);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * @return The RemoteViews to use for the loading view. If null, a default loading
         * view will
         * be used.
         */
        @Override
        public RemoteViews getLoadingView() {
            RemoteViews remoteViews;
            if (widgetType == WidgetType.WIDE) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_headline_with_image);
                remoteViews.setImageViewResource(R.id.widget_headline_image, R.drawable.small_default_thumbnail);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_headline_small);
            }

            remoteViews.setTextViewText(R.id.widget_headline, "Loading... ");
            return remoteViews;
        }

        @Override
        public int getViewTypeCount() {
            // SLIM gives 3, WIDE 2 and SHORT 0, as set in WidgetType.
            return widgetType.countListViewTypes;
        }

        @Override
        public long getItemId(final int position) {
            // The position serves as the id, in line with hasStableIds returning false, since ids
            // shift whenever the list is replaced.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        private void fetchListArticleImage(final RemoteViews remoteViews, final ArticleImage articleImg,
                                           final String articleId) {
            final Context applicationContext = getApplicationContext();
            try {
                final String imageUrl = articleImg.url;
                // Picasso's get() loads synchronously on the calling thread, so the bitmap is set
                // before getViewAt returns.
                final Bitmap articleImageBitmap = Picasso.with(applicationContext)
                        .load(imageUrl)
                        .get();
                remoteViews.setImageViewBitmap(R.id.widget_headline_image, articleImageBitmap);
                // Cached under the article id, so later getViewAt calls for that article skip the
                // download until setData clears the map.
                bitmaps.put(articleId, articleImageBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private int getLayoutIdForPosition(final int position) {
            if (widgetType == WidgetType.SLIM) {
                return getLayoutIdForSlimWidgetPosition(position);
            } else {
                // For example, position 0 of a WIDE widget gives widget_featured and position 4
                // gives widget_headline_with_image.
                return position == 0 ? R.layout.widget_featured : R.layout.widget_headline_with_image;
            }
        }

        private int getLayoutIdForSlimWidgetPosition(final int position) {
            int layoutId = R.layout.widget_headline_small;
            // Row 0 is featured, row 1 is the big headline, and row 2 and beyond are small; case 2
            // and default give the same layout.
            switch (position) {
                case 0:
                    layoutId = R.layout.widget_featured;
                    break;

                case 1:
                    layoutId = R.layout.widget_headline_big;
                    break;

                case 2:
                    layoutId = R.layout.widget_headline_small;
                    break;

                default:
                    break;
            }
            return layoutId;
        }
    }

}
