package com.melmeza.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.melmeza.R;
import com.melmeza.fragments.WebViewFragment;
import com.melmeza.network.GlobalEndpointSettings;

/**
 * Shows the subscription web page and reports the outcome to SubscribersOnlyActivity through its
 * result codes.
 */
public class SubscribersSignupActivity extends BaseActivity {
    public static final String TAG = SubscribersSignupActivity.class.getSimpleName();

    private static final String PRODUCTION_SUBSCRIPTION_URL =
            "https://sec.news.example/subscription/?intcmp=GAMunlimited_sub";
    private static final String QADEV_SUBSCRIPTION_URL =
            "https://sec.qa1.news.example/subscription/?intcmp=GAMunlimited_sub";

    private String mSubscriptionUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is built in code and needs an id, because the fragment transaction below
        // targets its container by id. A recreated activity gets its fragment back from the
        // fragment manager, in the container with the same id.
        View rootView = initRootView();
        setContentView(rootView);

        initSubscriptionUrl();

        if (savedInstanceState == null) {
            WebViewFragment signupFragment = WebViewFragment.newInstanceWithUrl(mSubscriptionUrl);
            getSupportFragmentManager().beginTransaction().add(rootView.getId(), signupFragment,
                    WebViewFragment.TAG).commit();
        }
    }

    private View initRootView() {
        View view = new FrameLayout(this);
        // A fixed id, so that a fragment restored after recreation finds its container again.
        view.setId(R.id.subscribers_signup_container);
        return view;
    }

    /**
     * Initializes the url property based on the GlobalEndpointSettings value. Safely defaults to
     * QADEV value. Warns on any Endpoint setting that is not QADEV or PRODUCTION.
     */
    private void initSubscriptionUrl() {
        switch (GlobalEndpointSettings.ENDPOINT) {
            // STAGING deliberately falls through to QADEV after logging, because it has no
            // subscription page of its own.
            case STAGING:
                Log.w(TAG, "static initializer: " + GlobalEndpointSettings.GlobalEndpoint.STAGING +
                        " selected. Defaulting to " +
                        GlobalEndpointSettings.GlobalEndpoint.QADEV + " endpoints.");
            case QADEV:
                mSubscriptionUrl = QADEV_SUBSCRIPTION_URL;
                break;
            case PRODUCTION:
                mSubscriptionUrl = PRODUCTION_SUBSCRIPTION_URL;
                break;
            // Reached only by GlobalEndpoint constants not listed above.
            default:
                mSubscriptionUrl = QADEV_SUBSCRIPTION_URL;
                Log.w(TAG, "initSubscriptionUrl: Unknown Endpoint setting. " +
                        "Defaulting to " + QADEV_SUBSCRIPTION_URL);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.subscribers_only_webview, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Result codes are set before onBackPressed() finishes the activity, so the caller
        // receives them. Home sends SUBSCRIPTION_CANCELLED_RESULT_CODE (5), and done sends
        // SUBSCRIPTION_DONE_RESULT_CODE (4).
        boolean retval = true;

        int id = item.getItemId();
        // Replaces BaseActivity's home handling so that a cancel result is recorded as well.
        if (id == android.R.id.home) {
            setResult(SubscribersOnlyActivity.SUBSCRIPTION_CANCELLED_RESULT_CODE);
            onBackPressed();
        } else if (id == R.id.menu_done) {
            setResult(SubscribersOnlyActivity.SUBSCRIPTION_DONE_RESULT_CODE);
            onBackPressed();
        } else {
            retval = super.onOptionsItemSelected(item);
        }

        return retval;
    }
}
