// Plain stand-in for an Urban Airship push message, read from a Bundle: the alert text under
// "com.urbanairship.push.ALERT" and the actions as a nested Bundle of name -> string value under
// "com.urbanairship.actions" (e.g. "^d" -> "a/b/c/123").
package com.urbanairship.push;

import android.os.Bundle;

import com.urbanairship.actions.ActionValue;

import java.util.HashMap;
import java.util.Map;

public class PushMessage {
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_ACTIONS = "com.urbanairship.actions";

    private final Bundle push;

    public PushMessage(Bundle push) {
        this.push = push;
    }

    public String getAlert() {
        return push.getString(EXTRA_ALERT);
    }

    public Map<String, ActionValue> getActions() {
        Map<String, ActionValue> actions = new HashMap<>();
        Bundle bundle = push.getBundle(EXTRA_ACTIONS);
        if (bundle != null) {
            for (String name : bundle.keySet()) {
                actions.put(name, new ActionValue(bundle.getString(name)));
            }
        }
        return actions;
    }

    @Override
    public String toString() {
        return push.toString();
    }
}
