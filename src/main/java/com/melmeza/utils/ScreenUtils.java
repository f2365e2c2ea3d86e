package com.melmeza.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melmeza.R;

/**
 * Static screen helpers. The resource getters return 0 until setAppContext is called, and
 * convertDpToPixels requires it to have been called.
 */
public class ScreenUtils {

    /**
     * Width threshold in dp. isSmallTablet is true for any width below it, phones included.
     */
    private static final int MIN_DP_WIDTH_FOR_LARGE_DEVICE = 728;
    private static Context appContext;
    /**
     * Cache for getContentHeight. The cache is shared by all activities, and screenHeight starts
     * at 0.
     */
    private static int screenHeight;
    private static int contentHeight;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * This method will customize the ActionBar of the activity with a view inflated from the layout passed as parameter.
     *
     * @param activity   <code>Activity</code>
     * @param viewLayout <code>int</code>
     */
    public static ActionBar customizeActionBar(Activity activity, int viewLayout) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflating with a null parent drops the layout_* attributes of the layout's root view.
        View actionBarCustomView = inflater.inflate(viewLayout, null);
        return customizeActionBar(activity, actionBarCustomView);
    }

    /**
     * This method will customize the ActionBar of the activity with the view passed as parameter.
     *
     * @param activity         <code>Activity</code>
     * @param actionBarCustomView <code>View</code>
     */
    public static ActionBar customizeActionBar(Activity activity, View actionBarCustomView) {
        ActionBar actionBar = activity.getActionBar();
        // When the activity has no action bar, nothing is changed and null is returned.
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(actionBarCustomView);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The cast requires the home icon to sit in a FrameLayout. Its vertical margins are
            // cleared and it is shifted 3 pixels up.
            ImageView imgHome = (ImageView) activity.findViewById(android.R.id.home);
            FrameLayout.LayoutParams iconLp = (FrameLayout.LayoutParams) imgHome.getLayoutParams();
            iconLp.bottomMargin = 0;
            iconLp.topMargin = 0;
            imgHome.setLayoutParams(iconLp);
            imgHome.setTranslationY(-3);
        }
        return actionBar;
    }

    /**
     * This is a utility method to get a dimensional value from app resources.
     *
     * @param id dimension id
     * @return value result
     */
    public static int getDimensionPixelSize(int id) {
        // Returns 0 instead of failing when no context has been set.
        if (appContext == null) {
            return 0;
        }
        return appContext.getResources().getDimensionPixelSize(id);
    }

    /**
     * This is a utility method to get an integer value from app resources.
     *
     * @param id integer resource id
     * @return value result
     */
    public static int getIntegerSize(int id) {
        return appContext == null ? 0 : appContext.getResources().getInteger(id);
    }

    /**
     * This method converts pixels to Dp units.
     *
     * @param activity <code>Activity</code>
     * @param px       <code>float</code>
     * @return <code>int</code> representing the Dp value
     */
    public static int convertPixelsToDp(Activity activity, float px) {
        // The result is truncated toward zero. 1080 px at density 3.0 gives 360, and 100 px at
        // density 1.5 gives 66.
        return (int) (px / activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Convert dp value to pixels.
     *
     * @param dp corresponding dp value
     * @return pixels value
     */
    public static float convertDpToPixels(float dp) {
        // Unlike the resource getters, this has no null check on appContext. At density 2.0, 16 dp
        // gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, appContext.getResources().getDisplayMetrics());
    }

    /**
     * This method return the Width of the screen in dp units.
     *
     * @param activity
     * @return integer representing the Width of the screen in dp units.
     */
    public static int getScreenWidthInDp(Activity activity) {
        return convertPixelsToDp(activity, getScreenWidth(activity));
    }

    /**
     * This method return the Height of the screen in dp units.
     *
     * @param activity
     * @return integer representing the Height of the screen in dp units.
     */
    public static int getScreenHeightInDp(Activity activity) {
        return convertPixelsToDp(activity, getScreenHeight(activity));
    }

    /**
     * This method return the Width of the screen in pixels.
     *
     * @param activity
     * @return integer representing the Width of the screen in pixels.
     */
    public static int getScreenWidth(Activity activity) {
        Point size = getDisplaySize(activity);
        return size.x;
    }

    /**
     * This method return the Height of the screen in pixels.
     *
     * @param activity
     * @return integer representing the Height of the screen in pixels.
     */
    public static int getScreenHeight(Activity activity) {
        Point size = getDisplaySize(activity);
        return size.y;
    }

    /**
     * @param activity
     * @return A Point based the Size of the display.
     */
    public static Point getDisplaySize(Activity activity) {

        // Display.getSize reports the app's usable area, which may exclude system decorations such
        // as the navigation bar.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * This method return the ActionBar height in pixels for the current Activity.
     *
     * @param activity The current Activity.
     * @return Returns the ActionBar height in pixels.
     */
    public static int getActionBarHeight(Activity activity) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Stays 0 when the theme does not define actionBarSize.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    /**
     * This method return the StatusBar height in pixels for the current Activity.
     *
     * @param activity The current Activity.
     * @return Returns the StatusBar height in pixels.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Looks up the platform dimension by name. The result is 0 if the platform does not define
        // it.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Get content height. The value is recomputed only when the screen height changes.
     *
     * @param activity
     */
    public static int getContentHeight(Activity activity) {
        // The value is recomputed only when the screen height differs from the cached one, for
        // example after a rotation. An activity whose action bar differs but whose height matches
        // gets the earlier activity's value.
        int heightFetched = getScreenHeight(activity);

        if (screenHeight != heightFetched) {
            screenHeight = heightFetched;
            // Example: a 1920 px screen with a 72 px status bar and a 168 px action bar gives 1920
            // - (72 + 168) = 1680.
            contentHeight = getScreenHeight(activity) - (getStatusBarHeight(activity) + getActionBarHeight(activity));
        }

        return contentHeight;
    }

    /**
     * Calculate the width of the image for the onboarding screens based on the dimensions of the view container.
     *
     * @param activity
     */
    public static int getOnboardingImageDesiredWidth(Activity activity) {
        int screenWidth = getScreenWidth(activity);
        Resources resources = activity.getResources();
        int horizontalPadding = resources.getDimensionPixelSize(R.dimen.onboarding_horizontal_padding);
        int imageContainerMargin = resources.getDimensionPixelSize(R.dimen.onboarding_image_container_margin);

        // Padding and margin are removed from both sides. Example: 1080 - (48 + 16) * 2 = 952.
        return screenWidth - ((horizontalPadding + imageContainerMargin) * 2);
    }

    /**
     * This method will show the default keyboard on the specified activity using the following parameter:
     * WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE.
     *
     * @param activity
     */
    public static void showKeyboard(Activity activity) {
        // Any error here is only logged as a warning and otherwise ignored.
        try {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Throwable e) {
            Log.w(e.toString(), "ACME");
        }
    }

    /**
     * This method will hide the keyboard associated with the current View User Interface.
     *
     * @param activity Activity of the current user interface
     */
    public static void hideKeyboard(Activity activity) {
        // Does nothing for a null activity or when no view has focus, because hiding needs the
        // focused view's window token.
        if (activity != null) {
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }

    /**
     * This method will programmatically simulate a click event on a particular <code>View</code>
     *
     * @param view <code>View</code>
     */
    public static void simulateClickEvent(View view) {
        long downTime = SystemClock.uptimeMillis();
        // Down and up share one timestamp at point (0,0), so the view receives a zero-length tap
        // at its top-left corner.
        MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
        view.dispatchTouchEvent(downEvent);
        MotionEvent upEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, 0, 0, 0);
        view.dispatchTouchEvent(upEvent);
    }

    /**
     * Verify if the screen is from a small enough tablet.
     *
     * @param activity
     */
    public static boolean isSmallTablet(Activity activity) {
        // Example: 1200 px at density 2.0 is 600 dp, which is below 728, so the result is true.
        return getScreenWidthInDp(activity) < MIN_DP_WIDTH_FOR_LARGE_DEVICE;
    }

}
