/*
 * Robolectric tests of the subscribers-only gate, driven through `AppHost`, which launches
 * activities, reports the top one and polls conditions. A shared helper opens the gate signed out
 * and signs in through `LoginActivity`. The tests then follow the subscribe page, a subscriber
 * passing the gate, and a subscription whose check is answered after the gate has closed. A last
 * test checks that each account screen keeps one attached fragment after recreation. The accounts
 * server's subscriber flag is flipped by reflection and restored in `finally` blocks.
 */
package com.melmeza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melmeza.LoginManager;
import com.melmeza.R;
import com.melmeza.fragments.LoginFragmentTest;
import com.selrator.AppHost;
import com.selrator.AppRunner;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Job 22: the subscribers-only gate offers sign-in, then the subscribe page; a subscriber passes it. */
@RunWith(AppRunner.class)
public class SubscribersOnlyActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void signedOut() throws Exception {
        // Each test starts without a cached `LoginManager`, so no session from an earlier test
        // carries over.
        AppHost.clearStatics(LoginManager.class, "instance");
    }

    /** Opens the gate as a signed-out reader and signs in through its prompt. */
    private Activity signInAtTheGate(String email, String password) {
        // The extra tells the gate the reader is signed out, so it shows the sign-in button.
        Activity gate = host.launch(new Intent(context, SubscribersOnlyActivity.class)
                .putExtra(SubscribersOnlyActivity.EXTRA_KEY_USER_IS_LOGGED_IN, false));
        gate.findViewById(R.id.btn_login_in).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof LoginActivity, 5000));
        Activity login = host.top();
        LoginFragmentTest.signIn(login, email, password);
        // The login screen leaving the top means the sign-in went through and that screen closed.
        assertTrue(host.waitFor(() -> host.top() != login, 5000));
        return gate;
    }

    @Test
    public void aReaderSignsInAtTheGateAndIsOfferedTheSubscribePage() {
        Activity gate = signInAtTheGate("reader@stand.in", "Reader_2025");
        // The sign-in button disappearing shows the gate has switched to its signed-in state.
        assertTrue(host.waitFor(() -> gate.findViewById(R.id.btn_login_in) == null, 5000));
        gate.findViewById(R.id.btn_ua).performClick();
        // Waits both for the signup screen and for its web view to report the subscription page as
        // last loaded. `findWebView` may return null while that screen is still building its
        // views.
        assertTrue(host.waitFor(() -> host.top() instanceof SubscribersSignupActivity && findWebView(host.top()) != null
                && "https://sec.news.example/subscription/?intcmp=GAMunlimited_sub".equals(shadowOf(findWebView(host.top())).getLastLoadedUrl()), 5000));
        Activity signup = host.top();
        signup.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        // The server still knows the reader as no subscriber, so the gate stays.
        assertTrue(host.waitFor(() -> host.top() == gate, 5000));
        // Gives the gate time to act on the subscription check, so a late `finish` would be caught
        // by the next assertion.
        host.settle(1000);
        assertFalse(gate.isFinishing());
        assertNull(gate.findViewById(R.id.btn_login_in));
    }

    @Test
    public void aSubscriberSigningInPassesTheGate() throws Exception {
        // The server answers unpaid for every account; only this test makes the reader a subscriber.
        setSubscriber("reader@stand.in", true);
        try {
            Activity gate = signInAtTheGate("reader@stand.in", "Reader_2025");
            assertTrue(host.waitFor(gate::isFinishing, 5000));
        } finally {
            setSubscriber("reader@stand.in", false);
        }
    }

    @Test
    public void aReaderWhoSubscribesThenLeavesBeforeTheCheckAnswersIsKnownAsSubscriber() throws Exception {
        Activity gate = signInAtTheGate("reader@stand.in", "Reader_2025");
        assertTrue(host.waitFor(() -> gate.findViewById(R.id.btn_login_in) == null, 5000));
        gate.findViewById(R.id.btn_ua).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof SubscribersSignupActivity, 5000));
        setSubscriber("reader@stand.in", true);
        try {
            // While this thread holds the lock, the done action, the return to the gate and the
            // gate's `finish` all happen. The check's answer therefore reaches a finished gate,
            // and the test confirms `LoginManager` still records the subscription.
            synchronized (AppHost.server("accounts")) { // the server answers the check only once the gate is gone
                host.top().onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
                assertTrue(host.waitFor(() -> host.top() == gate, 5000));
                gate.finish();
                host.settle(300);
            }
            assertTrue(host.waitFor(() -> LoginManager.getInstance(context).isUserGuSubscriber(), 5000));
        } finally {
            setSubscriber("reader@stand.in", false);
        }
    }

    @Test
    public void eachAccountScreenShowsOneFragmentAfterARotation() {
        for (Class<? extends AppCompatActivity> type : Arrays.asList(ForgotPasswordActivity.class, SubscribersOnlyActivity.class,
                SubscribersOnlyGetStartedActivity.class, SubscribersSignupActivity.class)) {
            // `setup()` runs create, start and resume. `recreate()` then destroys and rebuilds the
            // activity as a configuration change would.
            ActivityController<? extends AppCompatActivity> screen = Robolectric.buildActivity(type, new Intent(context, type)).setup().recreate();
            List<Fragment> shown = screen.get().getSupportFragmentManager().getFragments();
            assertEquals(type.getSimpleName(), 1, shown.size());
            // A fragment whose view has a parent is attached to the layout, not only held by the
            // fragment manager.
            assertNotNull(type.getSimpleName(), shown.get(0).getView().getParent());
            // Each screen is torn down before the next type is built.
            screen.pause().stop().destroy();
        }
    }

    /** Sets the subscriber flag of the replacement server's account. */
    private static void setSubscriber(String email, boolean subscriber) throws ReflectiveOperationException {
        // Reads the accounts server's private `users` map and takes the entry keyed by email. A
        // missing account leaves `user` null and fails on `getClass`.
        Object user = ((Map<?, ?>) AppHost.field(AppHost.server("accounts"), "users")).get(email);
        Field flag = user.getClass().getDeclaredField("subscriber");
        flag.setAccessible(true);
        flag.setBoolean(user, subscriber);
    }

    private static WebView findWebView(Activity activity) {
        // Breadth-first walk of the window's view tree. It returns the first `WebView` met, or
        // null if there is none.
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof WebView) {
                return (WebView) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }
}
