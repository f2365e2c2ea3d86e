/*
 * Runs the settings screen through the app host and the accounts server. One test opens Settings
 * from the sections drawer, changes text size, notifications and analytics, and checks the choices
 * are applied at once and still shown after reopening. The other signs in, registers through
 * onboarding, updates and deletes the registration from Settings, and checks each step against the
 * server. The @Before clears LoginManager's static instance so each test starts signed out.
 * onServer asks the server directly for the stored registration, and analyticsOn reads
 * TrackingHelper's static switch by reflection.
 */
package com.selrator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melmeza.LoginManager;
import com.melmeza.fragments.LoginFragmentTest;
import com.selrator.AppHost;
import com.selrator.AppRunner;
import com.selrator.R;
import com.selrator.adapters.DrawerMenuAdapter;
import com.selrator.api.ApiException;
import com.selrator.api.models.User;
import com.selrator.api.models.UserRegistrationInfo;
import com.selrator.api.models.UserRegistrationResponse;
import com.selrator.api.requests.ApiRequest;
import com.selrator.api.requests.ApiUrls;
import com.selrator.api.requests.OnboardingApiRequest;
import com.selrator.api.requests.RequestInfo;
import com.selrator.utils.PreferencesManager;
import com.selrator.utils.TrackingHelper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the drawer opens Settings; text size, notifications and analytics are applied and kept; the registration is updated and deleted. */
@RunWith(AppRunner.class)
public class SettingsActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    /** LoginManager is a process-wide singleton that outlives a test's application. */
    @Before
    public void signedOut() throws Exception {
        AppHost.clearStatics(LoginManager.class, "instance");
    }

    @Test
    public void settingsAreAppliedAndKept() throws Exception {
        PreferencesManager.setUser(new User(User.Status.VERIFIED));
        Activity sections = host.launch(new Intent(RuntimeEnvironment.getApplication(), SectionsActivity.class));
        ListView drawer = sections.findViewById(R.id.drawer_menu_list_view);
        // The drawer's adapter appears only after the sections screen has loaded.
        assertTrue(host.waitFor(() -> drawer.getAdapter() != null, 20000));
        // The drawer reports the chosen row once its closing slide ends.
        ((SectionsActivity) sections).onDrawerMenuSelected(DrawerMenuAdapter.SETTINGS);
        assertTrue(host.waitFor(() -> host.top() instanceof SettingsActivity, 10000));
        Activity settings = host.top();
        assertTrue(((TextView) settings.findViewById(R.id.settings_about)).getText().toString().contains("Version Number: 1.0"));

        ((SeekBar) settings.findViewById(R.id.text_size_seek_bar)).setProgress(80);
        assertEquals(80, PreferencesManager.getTextSize());

        CompoundButton notifications = settings.findViewById(R.id.notifications_cb);
        CompoundButton analytics = settings.findViewById(R.id.analytics_cb);
        // Checking both boxes first means the clicks below always turn them off, whatever state
        // was stored.
        notifications.setChecked(true);
        analytics.setChecked(true);
        notifications.performClick();
        analytics.performClick();
        List<ShadowLog.LogItem> push = ShadowLog.getLogsForTag("PushManager");
        // The last PushManager log line must report notifications as disabled.
        assertEquals("User notifications enabled: false", push.get(push.size() - 1).msg);
        assertFalse(analyticsOn());

        // Reopened, the screen shows the kept choices.
        settings.finish();
        host.settle(500);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        settings = host.top();
        assertEquals(80, ((SeekBar) settings.findViewById(R.id.text_size_seek_bar)).getProgress());
        assertFalse(((CompoundButton) settings.findViewById(R.id.notifications_cb)).isChecked());
        assertFalse(((CompoundButton) settings.findViewById(R.id.analytics_cb)).isChecked());
        // The preferences file is named after the package and the key is the package name plus
        // ".analytics"; the default true means a false result proves a stored false.
        String prefs = RuntimeEnvironment.getApplication().getPackageName();
        assertFalse(settings.getSharedPreferences(prefs, Context.MODE_PRIVATE).getBoolean(prefs + ".analytics", true));

        ((CompoundButton) settings.findViewById(R.id.analytics_cb)).performClick();
        assertTrue(analyticsOn());
    }

    /** A signed-in reader edits and deletes the onboarding registration; without one the screen offers neither. */
    @Test
    public void updateAndDeleteTheRegistration() throws Exception {
        // Removes any stored user, so onboarding registers a new one.
        PreferencesManager.deleteUserInfo();
        signIn();
        Activity onboarding = host.launch(new Intent(RuntimeEnvironment.getApplication(), OnboardingActivity.class));
        text(onboarding, R.id.onboarding_first_name, "Ada");
        text(onboarding, R.id.onboarding_last_name, "Lovelace");
        // nanoTime makes the email differ on each run.
        text(onboarding, R.id.onboarding_email, "ada" + System.nanoTime() + "@stand.in");
        text(onboarding, R.id.onboarding_postal_code, "M5V 2T6");
        onboarding.findViewById(R.id.onboarding_submit_button).performClick();
        assertTrue(host.waitFor(PreferencesManager::isUserRegistered, 20000));
        // The id kept here is used later to look the registration up on the server.
        String uuid = PreferencesManager.getUser().info.uniqueUserId;

        Activity edit = host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        TextView firstName = edit.findViewById(R.id.settings_first_name);
        assertEquals("Ada", firstName.getText().toString());
        firstName.setText("Augusta");
        View update = edit.findViewById(R.id.settings_update_button);
        update.performClick();
        // The button is disabled while the update is in progress and enabled again when it ends.
        assertFalse(update.isEnabled());
        assertTrue(host.waitFor(update::isEnabled, 10000));
        assertEquals("Augusta", onServer(uuid).firstName);

        edit.findViewById(R.id.settings_delete_button).performClick();
        // The delete is confirmed by its toast, after which the local user is gone.
        assertTrue(host.waitFor(() -> "Deletion success! NOTE: RESTART THE APP.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(PreferencesManager.getUser());
        try {
            // The lookup must throw ApiException; if it returns, fail() ends the test.
            onServer(uuid);
            fail();
        } catch (ApiException expected) {
            // The server no longer has the registration.
        }

        // The session has ended on the server, so the reopened screen cannot load the reader's
        // details; Update then does nothing.
        ((Map<?, ?>) AppHost.field(AppHost.server("accounts"), "sessions")).clear();
        Activity again = host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        assertTrue(host.waitFor(() -> again.getString(R.string.error_load_user_info).equals(ShadowToast.getTextOfLatestToast()), 10000));
        again.findViewById(R.id.settings_update_button).performClick();
        // The button stays enabled, showing the click started no update.
        assertTrue(again.findViewById(R.id.settings_update_button).isEnabled());
    }

    private void signIn() {
        Activity login = host.launch(new Intent(RuntimeEnvironment.getApplication(), com.melmeza.activities.LoginActivity.class));
        LoginFragmentTest.signIn(login, "reader@stand.in", "Reader_2025");
        assertTrue(host.waitFor(() -> LoginManager.getInstance(login).isUserLoggedIn(), 10000));
    }

    /** The registration as the accounts server keeps it (an empty signed update changes nothing). */
    private static UserRegistrationInfo onServer(String uuid) throws ApiException {
        // A PUT with the body "{}" returns the stored registration as the server holds it.
        RequestInfo request = new RequestInfo(ApiUrls.getUpdateUserInfoUrl(uuid), UserRegistrationResponse.class);
        request.requestType = ApiRequest.RequestType.PUT;
        request.requestBody = "{}";
        return new OnboardingApiRequest<UserRegistrationResponse>(request).execute().response;
    }

    private static void text(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** TrackingHelper's switch that gates every call into the analytics package. */
    private static boolean analyticsOn() throws Exception {
        Field enabled = TrackingHelper.class.getDeclaredField("analyticsEnabled");
        enabled.setAccessible(true);
        // The field is static, so it is read with a null instance.
        return enabled.getBoolean(null);
    }
}
