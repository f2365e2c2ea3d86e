/*
 * Each start reads a widget id, and setWidgetData throttles by id before asking Api for widget
 * articles. On success it builds a RemoteViews with the time of the update, the refresh button,
 * the first article as featured with deep links and an image, and up to four more headlines, then
 * pushes it to that widget. The featured image loads on a separate thread, which pushes the same
 * RemoteViews a second time once a bitmap or the fallback image is set. Api is injected through
 * RoboGuice on every non-null start, and injected again if it is still null.
 */
package com.selrator.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.google.inject.Inject;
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
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import roboguice.RoboGuice;

/**
 * Fills the short widget layout with fetched articles. appWidgetId holds the id from the latest
 * start; each fetch hands the id it was started for to its callbacks.
 */
public class ShortWidgetService extends Service {

	/**
	 * 1000 * 10 ms = 10 seconds. setWidgetData calls within this time of the last call accepted
	 * for the same widget id are ignored.
	 */
	public static final int MIN_WIDGET_UPDATE_INTERVAL = 1000 * 10;
	
	/**
	 * Prints the weekday name and a 12-hour time with seconds and AM/PM marker, in the default
	 * locale and time zone.
	 */
	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("EEEE hh:mm:ss a");
	
	@Inject
	private Api api;
	
	private int appWidgetId;
	
	/**
	 * Holds the last accepted time per widget id in this service instance only; it starts empty
	 * whenever a new instance is created.
	 */
	private SparseArray<Long> timeStamps = new SparseArray<Long>();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// The default Service result restarts the service as sticky, and such a restart may
		// deliver a null intent, hence the check below.
		int returnValue = super.onStartCommand(intent, flags, startId);
		
		if (intent == null) {
			Logger.d("intent was null");
		}
		else {
			Logger.d("started widget service");
			
			RoboGuice.injectMembers(getApplicationContext(), this);
			// A missing extra yields 0, which is then used as an ordinary throttle key.
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			Logger.d("started widget service. appWidgetId: " + appWidgetId);				
			setWidgetData(false);
		}
		
		return returnValue;
	}
	
	private void setWidgetData(boolean shouldForceFetch) {
		long timeStamp = System.currentTimeMillis();		
		// Example: with the last call accepted at 100000 and now at 105000, 5000 is not above
		// 10000, so the call is ignored; at 110001 it passes. A first call per id compares against
		// 0 and always passes. The timestamp is stored before fetching, so a failed fetch still
		// blocks retries for ten seconds.
		if (timeStamp - timeStamps.get(appWidgetId, 0L) > MIN_WIDGET_UPDATE_INTERVAL) {
			timeStamps.put(appWidgetId, timeStamp);			
			if (api == null) {
				RoboGuice.injectMembers(getApplicationContext(), this);						
			}
			fetchWidgetArticles(appWidgetId, shouldForceFetch);
		}		
	}
    
    /**
     * The parameter shadows the field, so the callbacks keep this call's id even if a later start
     * changes the field.
     */
    private void fetchWidgetArticles(final int appWidgetId, boolean shouldForceFetch) {
        api.fetchWidgetArticles(shouldForceFetch, new ApiListener<List<Article>>() {
					
			@Override
			public void onSuccess(List<Article> articles) {					
				Logger.d("setWidgetData articles.size: " + articles.size());
				updateRemoteViews(appWidgetId, articles);
			}
			
			@Override
			public void onFailure(ApiException exception) {					
			}
			
			@Override
			public ApiInvoker getApiInvoker() {
				// Returns the field declared at the end of the class, whose isActive always
				// returns true.
				return apiInvoker;
			}
		});
    }
    
    private void updateRemoteViews(int appWidgetId, List<Article> articles) {
    	RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_short_layout);
    	
    	// Last updated indicator
    	remoteViews.setTextViewText(R.id.widget_last_updated, "Last Updated: " + DATE_TIME_FORMATTER.print(System.currentTimeMillis()));
    	
    	// Refresh button
    	enableRefreshButton(remoteViews);
    	
    	int articlesCount = articles.size();
    	// An empty list still pushes the layout with the update time and the refresh button, but
    	// no featured article.
    	if (articlesCount > 0) {
    		// Featured article
    		updateFeaturedRemoteView(appWidgetId, remoteViews, articles.get(0));
    	}

    	updateArticlesPanel(remoteViews, articles);
    	updateAppWidget(appWidgetId, remoteViews);
    }
    
    private void updateFeaturedRemoteView(int appWidgetId, RemoteViews remoteViews, Article article) {
		remoteViews.setTextViewText(R.id.widget_headline, article.headline);
		remoteViews.setViewVisibility(R.id.widget_divider, View.GONE);
		enableArticleDeepLinking(appWidgetId, remoteViews, R.id.widget_headline, article);
		enableArticleDeepLinking(appWidgetId, remoteViews, R.id.widget_headline_image, article);
		// Asks for the image at the CL_8 width; when it is null the layout's own image stays.
		ArticleImage image = article.getImage(ImageSize.CL_8.width);
		if (image != null) {
			setImageForRemoteView(appWidgetId, remoteViews, R.id.widget_headline_image, image.url);
		}
    }
    
    private void updateArticlesPanel(RemoteViews remoteViews, List<Article> articles) {
    	int articlesCount = articles.size();
    	// The first article is featured, so the panel lists the next ones, at most four. Example:
    	// 7 articles give min(4, 6) = 4, which shows indexes 1 to 4; 3 articles give 2, which
    	// shows indexes 1 and 2. With one article the panel is left untouched.
    	if (articlesCount > 1) {
	    	// Articles panel
	    	remoteViews.removeAllViews(R.id.widget_short_articles_panel);
	    	String packageName = getApplicationContext().getPackageName();
	    	int displayArticlesCount = Math.min(4, articlesCount - 1);
	    	for (int i=0; i<displayArticlesCount; i++) {
	    		Article article = articles.get(i + 1);
	        	RemoteViews remoteArticleView = new RemoteViews(packageName, R.layout.widget_headline_small);    	
	        	remoteArticleView.setTextViewText(R.id.widget_headline, article.headline);
	        	remoteViews.addView(R.id.widget_short_articles_panel, remoteArticleView);
	        	// Hides the divider of the final row only, so no line is drawn below the last
	        	// headline.
	        	boolean isLastArticle = i == displayArticlesCount - 1;
	        	if (isLastArticle) {        		
	        		remoteArticleView.setViewVisibility(R.id.widget_divider, View.GONE);
	        	}
			}					
    	} 
	}
    
    private void enableArticleDeepLinking(int appWidgetId, RemoteViews remoteArticleView, final int viewId, Article article) {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// An action unique to each article keeps the PendingIntents apart, because intents that
		// differ only in extras are treated as equal. The request code is the widget id, so the
		// same article in two widgets gets two PendingIntents. With flags 0 an existing matching
		// PendingIntent is reused as it is.
		intent.setAction(getApplicationContext().getPackageName() + "." + article.id);
		intent.putExtra("KEY_ARTICLE_ID", article.id);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, appWidgetId, intent, 0); 			
		remoteArticleView.setOnClickPendingIntent(viewId, pendingIntent);
	}
    
    private void enableRefreshButton(RemoteViews remoteViews) {
    	Intent refreshWidgetIntent = new Intent(this, ShortWidgetProvider.class);
    	refreshWidgetIntent.setAction(ShortWidgetProvider.ACTION_REFRESH_WIDGET);
    	// Request code 0 with FLAG_UPDATE_CURRENT gives one broadcast shared by all widget
    	// instances, which fits the provider refreshing every id.
    	PendingIntent refreshWidgetPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, refreshWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	remoteViews.setOnClickPendingIntent(R.id.widget_refresh, refreshWidgetPendingIntent);
    }
    
    private void setImageForRemoteView(final int appWidgetId, final RemoteViews remoteViews, final int imageViewId, final String imageUrl) {
    	// Picasso's get() loads synchronously and may not run on the main thread, so the load runs
    	// on a new thread.
    	Thread thread = new Thread() {
			
			@Override
			public void run() {
				try {
					Bitmap bitmap = Picasso.with(getApplicationContext()).load(imageUrl).get();
					remoteViews.setImageViewBitmap(imageViewId, bitmap);
				} catch (IOException e) {
					Logger.e(e.toString());
					// On an IOException the default thumbnail is shown instead.
					remoteViews.setImageViewResource(imageViewId, R.drawable.small_default_thumbnail);
				}
				finally {					
					// Runs after either branch and pushes the whole RemoteViews again, so the
					// widget is updated a second time, now carrying the image.
					updateAppWidget(appWidgetId, remoteViews);
				}
			}
		};
		
		thread.start();
    }
    
    private void updateAppWidget(int appWidgetId, RemoteViews remoteViews) {
    	AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(appWidgetId, remoteViews);
    }
    
    /**
     * Reports itself as always active, and discarded API notifications are ignored.
     */
    private ApiInvoker apiInvoker = new ApiInvoker() {

		@Override
		public void discardedApiNotification(ApiNotificationInfo notificationInfo) {			
		}

		@Override
		public String getApiInvokerName() {
			return this.getClass().getSimpleName();
		}

		@Override
		public boolean isActive() {
			return true;
		}
	};
}
