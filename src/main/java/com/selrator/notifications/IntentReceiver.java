/*
 * Handles push-notification events from the Urban Airship receiver base class. Most callbacks only
 * log. A tapped notification works differently: the receiver takes an article ID from the
 * message's "^d" action, fetches that article through the injected Api, and then starts
 * SectionsActivity. The result is kept in static fields (launch flag, article ID, fetched article,
 * invoker). Other code reads these through the static getters and resets them with
 * clearPushArticle and clearLaunchMethod. The receiver also serves as the ApiInvoker that the
 * fetch listener hands back.
 */
package com.selrator.notifications;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.inject.Inject;
import com.selrator.activities.SectionsActivity;
import com.selrator.api.Api;
import com.selrator.api.ApiException;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;
import com.selrator.api.ApiNotificationInfo;
import com.selrator.api.models.Article;
import com.selrator.utils.TrackingHelper;
import com.urbanairship.actions.ActionValue;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import roboguice.RoboGuice;

public class IntentReceiver extends BaseIntentReceiver implements ApiInvoker {

	public static final String PUSH_GREEN = "PUSH_GREEN";

	private static final String TAG = "IntentReceiver";

	@Inject
	protected Api api;

	/**
	 * These fields are static, so they outlive the receiver instance that sets them.
	 * openedFromPush stays false until a notification is opened.
	 */
	private static boolean openedFromPush = false;
	private static String articleID = null;
	private static Article pushArticle = null;
	/**
	 * Set to the receiver that most recently handled a push or a tap; the fetch listener's
	 * getApiInvoker returns it.
	 */
	private static ApiInvoker invoker = null;

	public static boolean wasLaunchedFromPush() {
		return openedFromPush;
	}

	public static String getPushArticleID() {
		return articleID;
	}

	public static Article getPushArticle() {
		return pushArticle;
	}

	@Override
	protected void onChannelRegistrationSucceeded(Context context, String channelId) {
		Log.i(TAG, "Channel registration updated. Channel Id:" + channelId + ".");
	}

	@Override
	protected void onChannelRegistrationFailed(Context context) {
		Log.i(TAG, "Channel registration failed.");
	}

	/**
	 * PushMessage messages are received. This will inject api into IntentReceiver
	 */
	@Override
	protected void onPushReceived(Context context, PushMessage message, int notificationId) {
		Log.i(TAG, "Received push notification. Alert: " + message.getAlert() + ". Notification ID: "
				+ notificationId);

		invoker = this;
		// Injection fills the @Inject api field; onNotificationOpened injects again only when api
		// is still null.
		RoboGuice.injectMembers(context, this);
	}

	/**
	 * Background push notifications.
	 */
	@Override
	protected void onBackgroundPushReceived(Context context, PushMessage message) {
		Log.i(TAG, "Received background push message: " + message);
	}

	/**
	 * User has clicked the notification. Download article and launch the app.
	 */
	@Override
	protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {

		invoker = this;
		try {

			if (api == null) {
				RoboGuice.injectMembers(context, this);
			}

			TrackingHelper.getInstance().trackNotification();

			Log.i(TAG, "User clicked notification. Alert: " + message.getAlert());
			openedFromPush = true;
			articleID = ((ActionValue) message.getActions().get("^d")).getString().split("/")[3];
			downloadArticle(articleID, context);
		} catch (Exception e) {
			Log.e(TAG, "error opening Notification doing nothing.");
			Toast.makeText(context, "Failed to download Breaking News", Toast.LENGTH_LONG).show();
		}

		return false;
	}

	/**
	 * Called when the user clicks a notification button.
	 */
	@Override
	protected boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId,
			String buttonId, boolean isForeground) {
		Log.i(TAG, "User clicked notification button. Button ID: " + buttonId + " Alert: " + message.getAlert());

		return false;
	}

	@Override
	protected void onNotificationDismissed(Context context, PushMessage message, int notificationId) {
		Log.i(TAG, "Notification dismissed. Alert: " + message.getAlert() + ". Notification ID: " + notificationId);
	}

	/**
	 * The fetch is asynchronous. On success the article is stored and SectionsActivity is opened
	 * with its ID. On failure the static state is cleared and the activity is opened with a null
	 * ID. FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an Activity.
	 */
	private void downloadArticle(final String articleId, final Context context) {
		api.fetchArticle(articleId, new ApiListener<Article>() {
			@Override
			public void onSuccess(Article article) {
				pushArticle = article;
				// Tags the fetched article with the push colour constant.
				pushArticle.colour = PUSH_GREEN;
				openedFromPush = true;
				Intent i = new Intent(context, SectionsActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("KEY_ARTICLE_ID", articleId);
				context.startActivity(i);

			}

			@Override
			public void onFailure(ApiException e) {
				clearPushArticle();
				clearLaunchMethod();
				Toast.makeText(context, "Failed to download Breaking News", Toast.LENGTH_LONG).show();
				Intent i = new Intent(context, SectionsActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The cast selects the String overload, so the key is present but carries no
				// article.
				i.putExtra("KEY_ARTICLE_ID", (String) null);
				context.startActivity(i);
			}

			@Override
			public ApiInvoker getApiInvoker() {
				// Returns the static invoker, i.e. whichever receiver set it last, not necessarily
				// this one.
				return invoker;
			}
		});
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public String getApiInvokerName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void discardedApiNotification(ApiNotificationInfo apiNotificationInfo) {
		// Not used in this case
	}

	/**
	 * Resets the article and its ID but leaves the launch flag, which clearLaunchMethod resets
	 * separately.
	 */
	public static void clearPushArticle() {
		pushArticle = null;
		articleID = null;
	}

	public static void clearLaunchMethod() {
		openedFromPush = false;
	}
}
