/*
 * Drives onboarding through AppHost against the replacement server. The accounts server prints
 * activation codes to standard output, so the first test captures System.out into a buffer and
 * waits for those lines. The tests cover registration followed by the growl's resend on the next
 * start, verification with no stored user, and the marketing carousel when one of its images fails
 * to load.
 */
package com.selrator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selrator.AppHost;
import com.selrator.AppRunner;
import com.selrator.R;
import com.selrator.api.ApiException;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;
import com.selrator.api.TgamApi;
import com.selrator.utils.PreferencesManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 14: first start offers onboarding; registering stores the user on the accounts server; the growl resends the code. */
@RunWith(AppRunner.class)
public class OnboardingActivityTest {
    /**
     * After each test, the rule settles the app and finishes any screens still open.
     */
    @Rule
    public final AppHost host = new AppHost();
    /** The accounts server "mails" activation codes to standard output. */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Kept so the capture can be undone.
     */
    private final PrintStream stdout = System.out;

    @After
    public void restoreOut() {
        // Without this, later tests would keep printing into this test's buffer.
        System.setOut(stdout);
    }

    @Test
    public void firstStartRegistersThenTheGrowlResendsTheCode() {
        // Autoflush, so each code line is in the buffer as soon as it is printed.
        System.setOut(new PrintStream(out, true));
        // With no stored user, the launcher's path leads to onboarding.
        PreferencesManager.deleteUserInfo();
        // The server lives for the whole JVM, so a unique address keeps repeated runs apart.
        String email = "ada" + System.nanoTime() + "@stand.in";
        host.launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.selrator"));
        assertTrue(host.waitFor(() -> host.top() instanceof OnboardingActivity, 30000));
        Activity onboarding = host.top();
        text(onboarding, R.id.onboarding_first_name, "Ada");
        text(onboarding, R.id.onboarding_last_name, "L");
        text(onboarding, R.id.onboarding_email, email);
        text(onboarding, R.id.onboarding_postal_code, "M5V 2T6");

        // A one-letter last name is refused before anything is sent.
        onboarding.findViewById(R.id.onboarding_submit_button).performClick();
        // Settling first gives any request a chance to go out before the checks.
        host.settle(1000);
        assertFalse(onboarding.isFinishing());
        assertFalse(out.toString().contains(email));

        text(onboarding, R.id.onboarding_last_name, "Lovelace");
        onboarding.findViewById(R.id.onboarding_submit_button).performClick();
        // Both must hold: the move to the sections screen and the printed code for this address.
        assertTrue(host.waitFor(() -> host.top() instanceof SectionsActivity && out.toString().contains("activation code for " + email), 20000));
        assertTrue(PreferencesManager.isUserRegistered());
        assertNotNull(PreferencesManager.getUser().info.uniqueUserId);

        // Next start: the registered user gets the activation growl.
        host.top().finish();
        // Settling lets AppHost drop the finished screen before the next launch.
        host.settle(500);
        Activity sections = host.launch(new Intent(RuntimeEnvironment.getApplication(), SectionsActivity.class));
        View growl = sections.findViewById(R.id.activation_growl);
        // A translation of 0 means the growl has slid fully into view.
        assertTrue(host.waitFor(() -> growl.getTranslationY() == 0, 20000));
        growl.findViewById(R.id.growl_resend_code).performClick();
        // Three pieces mean the phrase appears twice: once at registration and once after the
        // resend.
        assertTrue(host.waitFor(() -> out.toString().split("activation code for " + email).length == 3
                && "You should receive an activation email soon.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        growl.findViewById(R.id.growl_verify_now).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof SettingsActivity, 10000));
    }

    /** Verifying before registering tells the listener that there is no user. */
    @Test
    public void verifyingBeforeRegisteringFailsToTheListener() {
        PreferencesManager.deleteUserInfo();
        String[] failure = {null};
        // The call itself returns null, and the check right after it, with no waiting, needs the
        // failure delivered during the call.
        assertNull(new TgamApi().verifyUser("123456", new ApiListener<Boolean>() {
            public void onSuccess(Boolean verified) {
            }

            public void onFailure(ApiException e) {
                failure[0] = e.getMessage();
            }

            public ApiInvoker getApiInvoker() {
                return null;
            }
        }));
        assertNotNull(failure[0]);
    }

    @Test
    public void carouselWrapsAroundTheImagesThatLoaded() throws Exception {
        // The host serves the first two marketing images; the third fails and is left out.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, new Picasso.Builder(RuntimeEnvironment.getApplication()).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                // Only that host is handled here; other URIs go to Picasso's own handlers.
                return "contests.news.example".equals(data.uri.getHost());
            }

            @Override
            public Result load(Request request, int networkPolicy) throws IOException {
                // The third frame fails, so the adapter should hold only the images that loaded.
                if (request.uri.getPath().contains("frame3")) {
                    throw new IOException("not found");
                }
                return new Result(Bitmap.createBitmap(1396, 657, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
            }
        }).build());
        try {
            Activity onboarding = host.launch(new Intent(RuntimeEnvironment.getApplication(), OnboardingActivity.class));
            ViewPager pager = onboarding.findViewById(R.id.onboarding_marketing_pager);
            assertTrue(host.waitFor(() -> pager.getAdapter() != null, 10000));
            // Two of the three images loaded.
            assertEquals(2, pager.getAdapter().getCount());
            // The pager moves forward by itself and then wraps from the last page back to the
            // first.
            assertTrue(host.waitFor(() -> pager.getCurrentItem() == 1, 10000));
            assertTrue(host.waitFor(() -> pager.getCurrentItem() == 0, 10000));
        } finally {
            // Clearing it makes later tests build a fresh Picasso rather than reuse this handler.
            singleton.set(null, null);
        }
    }

    /**
     * Sets the field's text directly, with no simulated typing.
     */
    private static void text(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }
}
