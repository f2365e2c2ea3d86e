/*
 * Drives IntentReceiver with a notification-opened broadcast built by open, then watches the
 * activity stack through AppHost. A usable deep link ends with RelatedArticleActivity showing the
 * article. A link too short to use gives a failure toast and no activity. A link to an unknown
 * article opens SectionsActivity with no article id kept. The last test sets the static
 * openedFromPush flag by reflection and checks that SectionsActivity clears it while leaving its
 * window touchable.
 */
package com.selrator.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.selrator.AppHost;
import com.selrator.AppRunner;
import com.selrator.activities.RelatedArticleActivity;
import com.selrator.activities.SectionsActivity;
import com.selrator.api.models.User;
import com.selrator.utils.PreferencesManager;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 16: opening a push notification fetches its article and opens it from SectionsActivity. */
@RunWith(AppRunner.class)
public class IntentReceiverTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void openedNotificationOpensItsArticle() {
        PreferencesManager.setUser(new User(User.Status.VERIFIED));
        open("news/topstories/story/1002");
        assertTrue(host.waitFor(() -> host.top() instanceof RelatedArticleActivity
                && host.texts().contains("Transit fares to hold steady through next year"), 30000));
    }

    @Test
    public void unusablePushesShowTheFailureToast() {
        PreferencesManager.setUser(new User(User.Status.VERIFIED));
        open("too/short");
        // A fixed wait is used because the expected outcome is that nothing opens, so there is no
        // condition to wait for.
        host.settle(1000);
        assertNull(host.top());
        assertEquals("Failed to download Breaking News", ShadowToast.getTextOfLatestToast());

        open("news/none/story/999999");
        assertTrue(host.waitFor(() -> host.top() instanceof SectionsActivity, 20000));
        // The first push already showed one toast, so the total must be two: the unknown article
        // adds exactly one more.
        assertEquals(1, ShadowToast.shownToastCount() - 1);
        assertNull(host.top().getIntent().getStringExtra("KEY_ARTICLE_ID"));
        // Neither the launched intent nor the receiver's static state keeps the unknown article's
        // id.
        assertNull(IntentReceiver.getPushArticleID());
    }

    /** A front's articles that arrive while the opened push's article is still on its way leave the screen touchable. */
    @Test
    public void articlesBeforeThePushArticleLeaveTheScreenTouchable() throws Exception {
        PreferencesManager.setUser(new User(User.Status.VERIFIED));
        Field opened = IntentReceiver.class.getDeclaredField("openedFromPush");
        opened.setAccessible(true);
        // The static flag is set directly, so SectionsActivity starts as if opened from a push
        // without a real notification.
        opened.set(null, true);
        try {
            Activity sections = host.launch(new Intent(RuntimeEnvironment.getApplication(), SectionsActivity.class));
            assertTrue(host.waitFor(() -> !IntentReceiver.wasLaunchedFromPush(), 20000));
            // Masking isolates the FLAG_NOT_TOUCHABLE bit from the window's other flags; zero
            // means it is cleared.
            assertEquals(0, sections.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } finally {
            // Runs in finally so the static launch state never carries over to later tests in the
            // same JVM.
            IntentReceiver.clearLaunchMethod();
        }
    }

    /** Delivers the push service's broadcast to the receiver the manifest declares, as the system does. */
    private static void open(String deepLink) {
        Bundle actions = new Bundle();
        // The deep link goes under the "^d" key of the actions bundle, which is nested in the push
        // bundle under EXTRA_ACTIONS.
        actions.putString("^d", deepLink);
        Bundle push = new Bundle();
        push.putString(PushMessage.EXTRA_ALERT, "Breaking news");
        push.putBundle(PushMessage.EXTRA_ACTIONS, actions);
        // onReceive is called directly on a new receiver. The intent carries the package, the push
        // bundle and a notification id, as a delivered broadcast does.
        new IntentReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(BaseIntentReceiver.ACTION_NOTIFICATION_OPENED)
                .setPackage("com.selrator").putExtra(BaseIntentReceiver.EXTRA_PUSH_MESSAGE_BUNDLE, push)
                .putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_ID, 7));
    }
}
