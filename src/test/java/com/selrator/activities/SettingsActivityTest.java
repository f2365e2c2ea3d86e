package com.selrator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrator.AppHost;
import com.selrator.AppRunner;
import com.selrator.R;
import com.selrator.adapters.DrawerMenuAdapter;
import com.selrator.api.models.User;
import com.selrator.utils.PreferencesManager;
import com.selrator.utils.TrackingHelper;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 13: the drawer opens Settings; text size, notifications and analytics are applied and kept. */
@RunWith(AppRunner.class)
public class SettingsActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void settingsAreAppliedAndKept() throws Exception {
        PreferencesManager.setUser(new User(User.Status.VERIFIED));
        Activity sections = host.launch(new Intent(RuntimeEnvironment.getApplication(), SectionsActivity.class));
        ListView drawer = sections.findViewById(R.id.drawer_menu_list_view);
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
        notifications.setChecked(true);
        analytics.setChecked(true);
        notifications.performClick();
        analytics.performClick();
        List<ShadowLog.LogItem> push = ShadowLog.getLogsForTag("PushManager");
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
        String prefs = RuntimeEnvironment.getApplication().getPackageName();
        assertFalse(settings.getSharedPreferences(prefs, Context.MODE_PRIVATE).getBoolean(prefs + ".analytics", true));

        ((CompoundButton) settings.findViewById(R.id.analytics_cb)).performClick();
        assertTrue(analyticsOn());
    }

    /** TrackingHelper's switch that gates every call into the analytics package. */
    private static boolean analyticsOn() throws Exception {
        Field enabled = TrackingHelper.class.getDeclaredField("analyticsEnabled");
        enabled.setAccessible(true);
        return enabled.getBoolean(null);
    }
}
