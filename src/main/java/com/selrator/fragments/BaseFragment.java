/*
 * Base fragment that keeps its Otto bus registration in step with attach, detach and pager
 * visibility, and replays API callbacks it was handed while not resumed. onPause and onResume
 * toggle the active flag that isActive combines with attachment. Notifications passed to
 * discardedApiNotification are queued and run in order on the next onResume. Registration happens
 * on attach, in onCreate if the page is already visible, and whenever the pager marks it visible;
 * it is undone when hidden or on detach.
 */
package com.selrator.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.selrator.api.Api;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiNotificationInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import roboguice.fragment.RoboFragment;

public abstract class BaseFragment extends RoboFragment implements ApiInvoker {

    /**
     * Filled by discardedApiNotification and emptied by handleDiscardedApiNotifications on each
     * onResume.
     */
    private List<ApiNotificationInfo> discardedApiNotifications = new ArrayList<ApiNotificationInfo>();
    /**
     * True only between onResume and onPause.
     */
    private boolean active;

    @Inject
    protected Api api;
    @Inject
    protected Bus bus;

    /**
     * Last value given to setUserVisibleHint; onCreate reads it to decide whether to register.
     */
    protected boolean isVisibleToUser;

    @Override
    public void discardedApiNotification(ApiNotificationInfo notificationInfo) {
        discardedApiNotifications.add(notificationInfo);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            registerWithBus();
        } else {
            unregisterWithBus();
        }
    }

    @Override
    public String getApiInvokerName() {
        // A detached fragment yields a name such as "null:ExpandedArticlesFragment".
        String activity = (getActivity() == null) ? "null" : getActivity().getClass().getSimpleName();
        String fragment = getClass().getSimpleName();
        return activity + ":" + fragment;
    }

    @Override
    public boolean isActive() {
        // An attached but paused fragment reports false, and so does a resumed one that has lost
        // its activity.
        return active && getActivity() != null;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.active = true;
        handleDiscardedApiNotifications();
    }

    private final void handleDiscardedApiNotifications() {
        // Each entry is removed only after its callback returns, so a callback that throws stays
        // queued with those after it.
        Iterator<ApiNotificationInfo> iter = discardedApiNotifications.iterator();
        while (iter.hasNext()) {
            iter.next().doCallback();
            iter.remove();
        }
    }

    /**
     * RoboGuice injects the bus in onCreate, after a pager has already made its page visible, so
     * that page registers here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isVisibleToUser) {
            registerWithBus();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        registerWithBus();
    }

    @Override
    public void onDetach() {
        unregisterWithBus();
        super.onDetach();
    }

    public void registerWithBus() {
        // bus is null until injection, so calls made before then do nothing.
        if (bus != null) {
            bus.register(this);
        }
    }

    public void unregisterWithBus() {
        if (bus != null) {
            try {
                // Otto throws IllegalArgumentException for an object that is not registered; this
                // runs both on hiding and on detach, so a second call must be tolerated.
                bus.unregister(this);
            } catch (IllegalArgumentException iae) {
                // not registered, ignore
            }
        }
    }
}
