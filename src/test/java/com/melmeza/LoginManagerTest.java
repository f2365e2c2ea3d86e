/*
 * Robolectric test of `LoginManager`. It signs in through the user management API, saves the
 * returned session, then signs out on the main thread while work that saving the session queued
 * may still be pending. It checks that sign-out clears both the logged-in state and the stored
 * prizm code.
 */
package com.melmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melmeza.models.Login;
import com.melmeza.models.LoginResponse;
import com.melmeza.network.TgamApiService;
import com.selrator.AppHost;
import com.selrator.AppRunner;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(AppRunner.class)
public class LoginManagerTest {
    /**
     * After sign-in the user's profile is fetched and its prizm code stored; a sign-out handled right
     * after that answer (before the country lookup it starts comes back) must leave no code behind.
     */
    @Test
    public void signOutRightAfterTheProfileArrivesLeavesNoPrizmCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // `LoginManager` keeps a static instance. Clearing it gives this test a manager bound to
        // the current application, with no session left over.
        AppHost.clearStatics(LoginManager.class, "instance");
        LoginManager manager = LoginManager.getInstance(context);
        Login login = new Login(context);
        login.setEmail("reader@stand.in");
        login.setPassword("Reader_2025");
        AtomicReference<LoginResponse> session = new AtomicReference<>();
        // The login answers asynchronously. Its success callback only records the response, so the
        // test thread can poll for it.
        TgamApiService.getUserManagementApi().login(login, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                session.set(loginResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        assertTrue(new AppHost().waitFor(() -> session.get() != null, 5000));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs whatever the login answer queued on the main looper before the session is saved.
        looper.idle();
        manager.saveLogin(session.get());
        assertEquals("M5V", manager.getPrizmCode());
        // Waits up to five seconds for the main looper to receive a task, the answer that
        // `saveLogin` asked for. On timeout the loop just ends.
        for (long end = System.currentTimeMillis() + 5000; looper.isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10); // the profile's answer is queued on the main thread
        }
        // Posting `clearLogin` rather than calling it queues it behind the pending answer.
        // `idle()` then runs the answer first and the sign-out second.
        new Handler(Looper.getMainLooper()).post(manager::clearLogin);
        looper.idle();
        assertFalse(manager.isUserLoggedIn());
        assertEquals("", manager.getPrizmCode());
    }
}
