package com.melmeza.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * Base for the library's screens: the action bar overlays the content, is transparent and has no
 * title, and the home button acts as back.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is set. Subclasses call
        // setContentView after super.onCreate, so this has to run here first.
        preSetContentView();

        configureActionBar();
    }

    /**
     * Configures a transparent action bar without title that accepts touches on the home
     * button in lieu of the traditional "back button".
     */
    public void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when the theme provides none, and then nothing is configured.
        if (actionBar != null) {
            int backgroundResourceId = android.R.drawable.screen_background_light_transparent;
            Drawable actionBarDrawable = getResources().getDrawable(backgroundResourceId);

            actionBar.setBackgroundDrawable(actionBarDrawable);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
        }
    }

    /**
     * Called during the {@link android.app.Activity#onCreate(Bundle)} method, after super.onCreate
     * and before subclasses call setContentView. Requests the action bar overlay feature.
     */
    public void preSetContentView() {
        this.supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        switch (item.getItemId()) {
            // Home/up behaves exactly like the back key. It pops the back stack or finishes the
            // activity rather than navigating to a parent activity.
            case android.R.id.home:
                onBackPressed();
                retval = true;
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }

        return retval;
    }

    /**
     * Handles back and then hides the keyboard if it is shown.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        hideKeyboardIfDisplayed();
    }

    /**
     * Method that attempts to hide the keyboard.
     */
    private void hideKeyboardIfDisplayed() {
        View view = getCurrentFocus();
        // Nothing to hide when no view has focus.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
