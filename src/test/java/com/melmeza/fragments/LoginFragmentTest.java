/*
 * Robolectric tests that drive the account screens end to end against `AppHost`'s accounts server.
 * They cover signing in and out from the sections drawer, Facebook sign-in and registration,
 * e-mail registration with validation, and password reset. Helpers type into fields, press
 * buttons, and poll `AppHost` until a screen is on top, a text is shown or a toast appears.
 * `tapAndLeave` holds the server's lock so that its answer lands after the screen has finished.
 * The last test runs each flow that way.
 */
package com.melmeza.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmeza.LoginManager;
import com.melmeza.R;
import com.melmeza.activities.ForgotPasswordActivity;
import com.melmeza.activities.LoginActivity;
import com.melmeza.activities.RegisterActivity;
import com.melmeza.models.Country;
import com.melmeza.network.TgamApiService;
import com.selrator.AppHost;
import com.selrator.AppRunner;
import com.selrator.activities.SectionsActivity;
import com.selrator.activities.SplashActivity;
import com.selrator.api.models.User;
import com.selrator.utils.PreferencesManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18-21: sign in and out, Facebook, registration and forgotten password, against the replacement server. */
@RunWith(AppRunner.class)
public class LoginFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppHost host = new AppHost();

    /** LoginManager is a process-wide singleton that outlives a test's application. */
    @Before
    public void signedOut() throws Exception {
        // Clearing the instance makes each test start signed out, with a manager for this test's
        // application.
        AppHost.clearStatics(LoginManager.class, "instance");
    }

    private LoginManager login() {
        return LoginManager.getInstance(context);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the email and password into a login screen and taps sign in. */
    public static void signIn(Activity screen, String email, String password) {
        type(screen, R.id.txt_email, email);
        type(screen, R.id.txt_password, password);
        screen.findViewById(R.id.btn_sign_in).performClick();
    }

    private boolean shows(String text) {
        // Polls for up to five seconds until the texts `AppHost` collects contain `text`.
        return host.waitFor(() -> host.texts().contains(text), 5000);
    }

    private boolean toasted(String text) {
        // Only the latest toast is compared, so a matching toast that a later one replaced does
        // not count.
        return host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private static String lastRowLabel(ListView rows) {
        // The label comes from the title view, which is looked up by an id from the selrator
        // resource package rather than this app's.
        return ((TextView) rows.getChildAt(rows.getCount() - 1).findViewById(com.selrator.R.id.drawer_menu_item_title)).getText().toString();
    }

    /**
     * Opens the drawer, taps its last row, lets the drawer slide shut (the drawing pass that drives the slide
     * does not run here, so its computeScroll step is called) and returns that row's label.
     */
    private String tapLastDrawerRow(Activity sections) {
        ListView rows = sections.findViewById(com.selrator.R.id.drawer_menu_list_view);
        DrawerLayout drawer = sections.findViewById(com.selrator.R.id.drawer_menu);
        // Opening without animation lets the row be tapped after a short settle.
        drawer.openDrawer(rows, false);
        host.settle(200);
        String label = lastRowLabel(rows);
        int last = rows.getCount() - 1;
        // `performItemClick` fires the list's item-click listener as a tap on the row would,
        // passing the position as the id too.
        rows.performItemClick(rows.getChildAt(last), last, last);
        assertTrue(host.waitFor(() -> {
            // Each poll advances the drawer's slide by hand. Without this step the drawer stays
            // visible and the wait times out.
            drawer.computeScroll();
            return !drawer.isDrawerVisible(rows);
        }, 3000));
        return label;
    }

    @Test
    public void signInAndOutFromTheDrawer() {
        PreferencesManager.setUser(new User(User.Status.VERIFIED));
        Activity sections = host.launch(new Intent(context, SectionsActivity.class));
        ListView rows = sections.findViewById(com.selrator.R.id.drawer_menu_list_view);
        // Waits up to thirty seconds for the drawer list to have rows, since the last-row helpers
        // read from a filled list.
        assertTrue(host.waitFor(() -> rows.getChildCount() > 0, 30000));
        assertEquals("Log in", tapLastDrawerRow(sections));
        assertTrue(host.waitFor(() -> host.top() instanceof LoginActivity, 5000));
        Activity screen = host.top();
        // A wrong password keeps the login screen on top and shows the server's error. The same
        // screen is then reused for the correct password.
        signIn(screen, "reader@stand.in", "wrong");
        assertTrue(shows("The email or password you entered is incorrect"));
        signIn(screen, "reader@stand.in", "Reader_2025");
        assertTrue(host.waitFor(() -> host.top() == sections, 5000));
        assertTrue(login().isUserLoggedIn());
        assertEquals("TGAM", login().getLoginType());
        assertEquals("Log out", tapLastDrawerRow(sections));
        assertTrue(toasted("You have been logged out."));
        assertFalse(login().isUserLoggedIn());
        // The row label may change later than the sign-out itself, so it is polled for up to two
        // seconds.
        assertTrue(host.waitFor(() -> "Log in".equals(lastRowLabel(rows)), 2000));
    }

    @Test
    public void facebookSignInRegistersANewIdentityThenRegistrationRefusesItAgain() throws Exception {
        Activity screen = host.launch(new Intent(context, LoginActivity.class));
        // The server answers 141 (no account yet); the app registers the identity and signs in again.
        // Then another Facebook user, new to the server too, signs in on the same screen.
        for (int user = 0; user < 2; user++) {
            // Removing the identity before each round makes the server treat each Facebook sign-in
            // as a new account, so both rounds take the register-then-sign-in path.
            forgetFacebookIdentity();
            screen.findViewById(R.id.login_button).performClick();
            assertTrue(host.waitFor(() -> host.top() instanceof SplashActivity, 10000));
            assertTrue(login().isUserLoggedIn());
            assertEquals("FB", login().getLoginType());
            assertEquals("You are signed in with Facebook.", ShadowToast.getTextOfLatestToast());
            // Finishing the splash screen returns to the same login screen for the next round.
            host.top().finish();
            assertTrue(host.waitFor(() -> host.top() == screen, 5000));
        }

        screen.findViewById(R.id.registration_title).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof RegisterActivity, 5000));
        // Registering with the identity the loop left on the server must be refused with the
        // duplicate-account toast.
        host.top().findViewById(R.id.facebook_login_button).performClick();
        assertTrue(toasted("The email address provided already associated with an account. Please sign in using those credentials"));
    }

    @Test
    public void facebookRegistrationWithoutNetworkShowsTheGenericError() throws Exception {
        Activity form = host.launch(new Intent(context, RegisterActivity.class));
        // The endpoint is a private static field. Its old value is kept so `finally` can put it
        // back.
        Field endpoint = TgamApiService.class.getDeclaredField("sUserEndpoint");
        endpoint.setAccessible(true);
        Object served = endpoint.get(null);
        try {
            endpoint.set(null, "http://localhost:1"); // nothing listens there
            // The API client is cached statically. Clearing it makes the next request build a
            // client for the changed endpoint, and clearing it again in `finally` makes later
            // tests rebuild it for the served endpoint.
            AppHost.clearStatics(TgamApiService.class, "sTgamUserManagementApi");
            form.findViewById(R.id.facebook_login_button).performClick();
            assertTrue(toasted(context.getString(R.string.generic_error)));
        } finally {
            endpoint.set(null, served);
            AppHost.clearStatics(TgamApiService.class, "sTgamUserManagementApi");
        }
    }

    @Test
    public void registerByEmailThenSignInWithTheNewAccount() {
        Activity screen = host.launch(new Intent(context, LoginActivity.class));
        screen.findViewById(R.id.registration_title).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof RegisterActivity, 5000));
        Activity form = host.top();
        Spinner countries = form.findViewById(R.id.country_input);
        // Waits until the spinner holds five countries, then picks index 2, which the next line
        // requires to be GB.
        assertTrue(host.waitFor(() -> countries.getCount() == 5, 5000));
        countries.setSelection(2);
        assertEquals("GB", ((Country) countries.getSelectedItem()).getCode());
        // A `nanoTime` suffix gives an email the server does not know yet, so repeated runs are
        // not refused as duplicates.
        String email = "new-" + System.nanoTime() + "@stand.in";
        type(form, R.id.email_input, email);
        // A four-character password and a two-character postal code are both rejected on submit,
        // and each shows its own message.
        type(form, R.id.password_input, "Ab_1");
        type(form, R.id.first_name_input, "Nova");
        type(form, R.id.last_name_input, "Newman");
        type(form, R.id.display_name_input, "nova");
        type(form, R.id.postal_code_input, "12");
        form.findViewById(R.id.submit).performClick();
        assertTrue(shows("Password should be at least 8 characters long"));
        assertTrue(shows("Please enter a valid Postal / Zip code"));

        type(form, R.id.password_input, "Newbie_2025");
        type(form, R.id.postal_code_input, "SW1A 1AA");
        form.findViewById(R.id.submit).performClick();
        // After registration a new `LoginActivity` opens on top of the first one. Comparing
        // identities tells the two apart.
        assertTrue(host.waitFor(() -> host.top() instanceof LoginActivity && host.top() != screen, 5000));
        assertEquals("Your account has been created.", ShadowToast.getTextOfLatestToast());
        signIn(host.top(), email, "Newbie_2025");
        // Country details are filled after sign-in, so the country name is polled. The asserted
        // prizm code matches the start of the postal code entered.
        assertTrue(host.waitFor(() -> "United Kingdom".equals(login().getUserCountryName()), 5000));
        assertEquals("SW1", login().getPrizmCode());
    }

    @Test
    public void forgotPasswordShowsTheServersErrorOrConfirms() {
        Activity screen = host.launch(new Intent(context, LoginActivity.class));
        screen.findViewById(R.id.forgot_password).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof ForgotPasswordActivity, 5000));
        Activity forgot = host.top();
        type(forgot, R.id.forgot_password_input, "nobody@stand.in");
        forgot.findViewById(R.id.forgot_password_submit).performClick();
        // An unknown email keeps the form open with the server's message. A known one closes it
        // and returns to the login screen with the instructions toast.
        assertTrue(shows("No account uses this email address"));
        type(forgot, R.id.forgot_password_input, "reader@stand.in");
        forgot.findViewById(R.id.forgot_password_submit).performClick();
        assertTrue(host.waitFor(() -> host.top() == screen, 5000));
        assertEquals(context.getString(R.string.forgot_password_post_instructions), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the button, then leaves while the replacement server holds its answer (a test holding its accounts' lock makes account requests wait), which lands after the screen is gone. */
    private void tapAndLeave(Activity screen, int button) throws Exception {
        // The click, the main-looper run and `finish()` all complete before the server can answer,
        // because its account requests wait on this lock.
        synchronized (AppHost.server("accounts")) {
            screen.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // the Facebook stand-in answers; the app asks the server
            screen.finish();
            // The short settle inside the lock lets the finished screen be torn down before the
            // answer can arrive.
            host.settle(300);
        }
        // Releasing the lock delivers the held answer. The longer settle lets its callbacks run
        // after the screen is gone.
        host.settle(2000);
    }

    /** The replacement server forgets the Facebook stand-in's identity (its token is "fb-user@stand.in"). */
    private static void forgetFacebookIdentity() throws ReflectiveOperationException {
        ((Map<?, ?>) AppHost.field(AppHost.server("accounts"), "users")).remove("user@stand.in");
    }

    @Test
    public void leavingBeforeTheServerAnswers() throws Exception {
        Activity forgot = host.launch(new Intent(context, ForgotPasswordActivity.class));
        type(forgot, R.id.forgot_password_input, "reader@stand.in");
        tapAndLeave(forgot, R.id.forgot_password_submit);
        // Facebook: a new identity (the server answers 141), then a known one.
        forgetFacebookIdentity();
        tapAndLeave(host.launch(new Intent(context, LoginActivity.class)), R.id.login_button);
        // A full sign-in on a fresh screen registers the identity again, so the next `tapAndLeave`
        // signs in with a known identity.
        Activity again = host.launch(new Intent(context, LoginActivity.class));
        again.findViewById(R.id.login_button).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof SplashActivity, 10000));
        host.top().finish();
        assertTrue(host.waitFor(() -> host.top() == again, 5000));
        tapAndLeave(again, R.id.login_button);
        // The Facebook sign-up of the known identity (refused), then of a new one.
        for (int identity = 0; identity < 2; identity++) {
            // The first pass registers with the identity known from the sign-in above. Forgetting
            // it afterwards makes the second pass register a new one.
            tapAndLeave(host.launch(new Intent(context, RegisterActivity.class)), R.id.facebook_login_button);
            forgetFacebookIdentity();
        }
        // An e-mail sign-up.
        Activity form = host.launch(new Intent(context, RegisterActivity.class));
        Spinner countries = form.findViewById(R.id.country_input);
        // The form is filled only after the country list has loaded, as in the e-mail registration
        // test.
        assertTrue(host.waitFor(() -> countries.getCount() == 5, 5000));
        countries.setSelection(2);
        type(form, R.id.email_input, "late-" + System.nanoTime() + "@stand.in");
        type(form, R.id.password_input, "Latecomer_2025");
        type(form, R.id.first_name_input, "Lee");
        type(form, R.id.last_name_input, "Late");
        type(form, R.id.display_name_input, "lee");
        type(form, R.id.postal_code_input, "SW1A 1AA");
        // The e-mail sign-up is answered after its form has finished.
        tapAndLeave(form, R.id.submit);
    }
}
