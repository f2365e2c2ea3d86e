/*
 * Base activity that injects the API client and event bus and ties both to visibility: onResume
 * marks it active, registers it on the bus and replays API notifications set aside while it was
 * paused, and onPause undoes the first two. It also carries one dialog across a state save: a
 * showing dialog is dismissed and serialized, then on restore it is either handed to a subclass
 * hook or shown again through the DialogManager.
 */
package com.selrator.activities;

import android.os.Bundle;

import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.selrator.R;
import com.selrator.api.Api;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiNotificationInfo;
import com.selrator.views.utils.DialogInfo;
import com.selrator.views.utils.DialogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;

public abstract class BaseActivity extends RoboFragmentActivity implements ApiInvoker {
    public static final String KEY_DIALOG_INFO = "DIALOG_INFO";

    @Inject
    protected Api api;

    @Inject
    protected Bus bus;

    protected DialogManager dialogManager;
    protected DialogInfo dialogInfo;
    /**
     * Returned by isActive; true only between onResume and onPause.
     */
    private boolean active = false;
    /**
     * Notifications handed back through discardedApiNotification, kept in arrival order until the
     * next onResume runs them.
     */
    private List<ApiNotificationInfo> discardedApiNotifications = new ArrayList<ApiNotificationInfo>();

    @Override
    public String getApiInvokerName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void discardedApiNotification(final ApiNotificationInfo apiNotificationInfo) {
        discardedApiNotifications.add(apiNotificationInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogManager = new DialogManager(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        // While unregistered, @Subscribe methods in subclasses receive no bus events.
        bus.unregister(this);
        comScore.onExitForeground();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        bus.register(this);
        comScore.onEnterForeground();
        Config.collectLifecycleData();
        // Runs after active is set and the bus is registered, so replayed callbacks see an active,
        // registered activity.
        handleDiscardedApiNotifications();
    }

    private final void handleDiscardedApiNotifications() {
        // Each callback runs once and is removed through the iterator, which avoids a
        // ConcurrentModificationException and leaves the list empty.
        for (final Iterator<ApiNotificationInfo> iterator = discardedApiNotifications.iterator(); iterator.hasNext();) {
            iterator.next().doCallback();
            iterator.remove();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveDialogState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onRestoreDialogState(savedInstanceState);
    }

    public DialogManager getDialogManager() {
        return dialogManager;
    }

    public void setDialogInfo(DialogInfo dialogInfo) {
        this.dialogInfo = dialogInfo;
    }

    protected void restoreDialog(DialogInfo dialogInfo) {}

    protected void restoreDialogListeners(DialogInfo.DialogInfoId dialogId) {}

    protected void animateExit() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void onSaveDialogState(final Bundle outState) {
        if (dialogInfo != null && dialogInfo.isShowing()) {
            // Only the serialized description survives the save; the dialog itself is dismissed
            // and rebuilt by restoreDialogState.
            dialogInfo.dismiss();
            outState.putSerializable(KEY_DIALOG_INFO, dialogInfo);
        }
    }

    private void onRestoreDialogState(final Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(KEY_DIALOG_INFO)) {
            dialogInfo = (DialogInfo) savedInstanceState.getSerializable(KEY_DIALOG_INFO);
            restoreDialogState();
        }
    }

    private void restoreDialogState() {
        if (dialogInfo != null) {
            if (dialogInfo.isCustomDialog()) {
                restoreDialog(dialogInfo);
            } else {
                // The subclass listener hook runs before the dialog is shown again.
                if(dialogInfo.requiresListeners()) {
                    restoreDialogListeners(dialogInfo.id);
                }
                // The DialogInfo returned by showDialog replaces the deserialized copy, so the
                // next save checks the dialog now shown.
                dialogInfo = dialogManager.showDialog(dialogInfo);
            }
        }
    }
}
