/*
 * Tests how ApiListener hands results to its ApiInvoker. invokeOnFailure and invokeOnSuccess post
 * to a Handler on the main looper. While isActive is false, each result goes to
 * discardedApiNotification instead of the listener. Calling doCallback on a parked
 * ApiNotificationInfo delivers it later. The listener records every callback in one list, so the
 * whole order is checked in a single assertion.
 */
package com.selrator.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.selrator.AppRunner;
import com.selrator.api.requests.RequestHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class ApiListenerTest {
    /**
     * Returned by isActive; it starts false, so the first two results are parked and not
     * delivered.
     */
    private boolean active;
    /**
     * Filled by discardedApiNotification in arrival order, then replayed once active is set.
     */
    private final List<ApiNotificationInfo> parked = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ApiInvoker invoker = new ApiInvoker() {
        public String getApiInvokerName() {
            return "test";
        }

        public boolean isActive() {
            return active;
        }

        public void discardedApiNotification(ApiNotificationInfo info) {
            parked.add(info);
        }
    };

    private final ApiListener<String> listener = new ApiListener<String>() {
        public void onSuccess(String response) {
            calls.add(response);
            // The call is recorded before throwing, so calls shows that "crash" reached the
            // listener even though it threw.
            if (response.equals("crash")) {
                throw new IllegalStateException(response);
            }
        }

        public void onFailure(ApiException e) {
            calls.add("failure " + e.getMessage());
        }

        public void onFinish() {
            calls.add("finish");
        }

        public ApiInvoker getApiInvoker() {
            return invoker;
        }
    };

    @Test
    public void resultsReachOnlyAnActiveInvokerAndWaitForItOtherwise() {
        // A handle with no request yet (the user fetch) still delivers.
        RequestHandle handle = new RequestHandle(RequestName.FETCH_USER);
        listener.invokeOnFailure(handler, handle, new ApiException("offline"));
        listener.invokeOnSuccess(handler, handle, "late");
        // Runs the posted messages; without it nothing would have run yet, and the empty check
        // would prove nothing about parking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
        assertEquals(2, parked.size());

        active = true;
        // Replayed only after active is true; the expected list shows each parked result followed
        // by its own onFinish.
        parked.forEach(ApiNotificationInfo::doCallback);
        listener.invokeOnSuccess(handler, handle, "crash");
        shadowOf(Looper.getMainLooper()).idle();
        // A crash in the listener is swallowed and skips onFinish.
        assertEquals(Arrays.asList("failure offline", "finish", "late", "finish", "crash"), calls);
    }
}
