/*
 * Collects name, email, postal code and country to register the user, while marketing images load
 * in the background into an auto-advancing carousel. onPostCreate wires the submit button, the
 * field validators that run on focus loss, the address text, the country spinner and the field
 * map. onResume either restarts the carousel timer or, while the placeholder is still shown,
 * downloads the images on a worker thread that hands them to the UI thread. The paused flag and
 * the Handler are shared between the lifecycle callbacks and the carousel code. Submit validates
 * locally, then calls the API, and server field errors are mapped back onto the matching views.
 */
package com.selrator.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.crittercism.app.Crittercism;
import com.google.common.collect.Lists;
import com.squareup.picasso.Picasso;
import com.selrator.R;
import com.selrator.adapters.OnboardingImagePagerAdapter;
import com.selrator.api.ApiException;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;
import com.selrator.api.OnboardingException;
import com.selrator.api.models.ResponseError;
import com.selrator.api.models.UserInfo;
import com.selrator.utils.PreferencesManager;
import com.selrator.utils.Utils;
import com.selrator.views.CustomEditText;
import com.selrator.views.CustomTextView;
import com.melmeza.utils.ScreenUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class OnboardingActivity extends BaseActivity {

    public static final int ONBOARDING_FAILED = -1;
    /**
     * Result codes reported to the caller; success uses RESULT_FIRST_USER, the first value Android
     * leaves for app-defined codes.
     */
    public static final int ONBOARDING_SUCCEEDED = RESULT_FIRST_USER;


    /**
     * Used both as the timer delay and as the minimum gap between automatic page changes checked
     * in updateCarousel.
     */
    private static final int CAROUSEL_UPDATE_INTERVAL_MILLISECONDS = 6500;

    /**
     * HTML rendered by initAddressMessage; its anchors become tappable through LinkMovementMethod.
     */
    private static final String GLOBE_ADDRESS_AND_CONTACT_DETAILS =
     "Example Publisher Inc.<br>" +
     "100 Example Street, Example City, EX 00000<br>" +
     "<a href=\"http://www.news.example\">http://www.news.example</a> / <a href=\"mailto:mobile@news.example\">mobile@news.example</a><br>" +
     "<a href=\"http://m.news.example/help/privacy-policy/?service=mobile\">Privacy Policy</a> / <a href=\"http://m.news.example/help/terms-and-conditions/?service=mobile\">Terms and Conditions</a>";

    /**
     * Carousel images, fetched in this order by loadMarketingImages; the carousel shows whichever
     * of them download.
     */
    private final static ArrayList<String> urls = Lists.newArrayList(
            "http://contests.news.example/android/AndroidApp_1396x657_frame1.png",
            "http://contests.news.example/android/AndroidApp_1396x657_frame2.png",
            "http://contests.news.example/android/AndroidApp_1396x657_frame3.png");

    @InjectView(R.id.onboarding_marketing_pager)
    private ViewPager marketingPager;

    @InjectView(R.id.onboarding_marketing_pager_indicator)
    private CirclePageIndicator marketingPagerIndicator;

    @InjectView(R.id.onboarding_marketing_pager_container)
    private ViewGroup marketingPagerContainer;

    @InjectView(R.id.onboarding_marketing_placeholder)
    private ImageView marketingPlaceholder;

    @InjectView(R.id.onboarding_address_message)
    private CustomTextView addressMessage;

    @InjectView(R.id.onboarding_first_name)
    private CustomEditText firstNameView;

    @InjectView(R.id.onboarding_last_name)
    private CustomEditText lastNameView;

    @InjectView(R.id.countries_spinner)
    private Spinner countriesSpinner;

    @InjectView(R.id.onboarding_postal_code)
    private CustomEditText postalCodeView;

    @InjectView(R.id.onboarding_email)
    private CustomEditText emailView;

    @InjectView(R.id.onboarding_submit_button)
    private CustomTextView submitButton;

    /**
     * Set in onPause and cleared in onResume; the loader thread reads it so images arriving after
     * a pause are not shown.
     */
    private boolean paused;

    /**
     * Created while the activity is constructed on the main thread, so carouselUpdater runs on the
     * UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Each run may advance the page and then re-posts itself, forming a repeating timer that stops
     * only when it is removed from the handler, as onPause does.
     */
    private Runnable carouselUpdater =  new Runnable() {
        @Override
        public void run() {
            updateCarousel();
            scheduleCarouselUpdate();
        }
    };
    private OnboardingImagePagerAdapter marketingAdapter;
    /**
     * Time of the last carousel start or automatic page change.
     */
    private long lastCarouselUpdateTime;
    /**
     * Set while a download may be running; onPause interrupts it and drops the reference.
     */
    private Thread imageLoaderThread;

    /**
     * Kept parallel to the spinner entries, so spinner position i corresponds to
     * countriesData.get(i).
     */
    private ArrayList<Utils.CountryData> countriesData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Wiring happens here, after setContentView in onCreate, so the layout's views are in
        // place.
        super.onPostCreate(savedInstanceState);
        enableSubmitButton();
        enableOnFocusChangedValidators();
        initAddressMessage();
        initCountriesSpinner();
        // The map is filled once here and must be ready before any server error reaches
        // showOnboardingExceptionDialog.
        initFieldNameToViewMap();
    }


    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Stops the carousel timer and abandons a download in progress; if the thread still
        // completes, the paused flag keeps it from showing its images.
        handler.removeCallbacks(carouselUpdater);
        if (imageLoaderThread != null) {
            imageLoaderThread.interrupt();
            imageLoaderThread = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The placeholder is GONE only after enableMarketingCarousel has shown the pager, so each
        // resume either restarts the timer or tries the download again, including the first
        // resume.
        if (isMarketingCarouselEnabled()) {
            scheduleCarouselUpdate();
        } else {
            loadMarketingImages();
        }

    }

    private void initCountriesSpinner() {
        countriesData = Utils.getTgamCountries();
        ArrayList<String> countryNames = new ArrayList<String>();
        for (Utils.CountryData countryData : countriesData) {
            countryNames.add(countryData.countryName);
        }
        // Each country name is placed into R.id.onboarding_country_text of the drop-down item
        // layout.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.onboarding_country_drop_down_item, R.id.onboarding_country_text, countryNames)
        {
        };

        countriesSpinner.setAdapter(spinnerArrayAdapter);
        countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Postal code rules depend on the country, so a country change re-checks a
                // non-empty postal code; an empty field is left unmarked.
                if (postalCodeView.length() > 0) {
                    setValidatedViewBg(postalCodeView, UserInfo.isValidPostalCode(postalCodeView.getText(), getCountryCode()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

    }

    private void initAddressMessage() {
        addressMessage.setText(Html.fromHtml(GLOBE_ADDRESS_AND_CONTACT_DETAILS));
        addressMessage.setMovementMethod(LinkMovementMethod.getInstance());
        addressMessage.setLinkTextColor(getResources().getColor(R.color.link));
    }

    /**
     * Keys are the field names reported in ResponseError.field; an error whose field is not a key
     * still gets its message, but no view is highlighted.
     */
    private HashMap<String, View> fieldNameToViewMap = new HashMap<String, View>();

    private void initFieldNameToViewMap() {
        fieldNameToViewMap.put("firstName", firstNameView);
        fieldNameToViewMap.put("lastName", lastNameView);
        fieldNameToViewMap.put("postalCode", postalCodeView);
        fieldNameToViewMap.put("email", emailView);
    }

    private void loadMarketingImages() {
        // The placeholder stays up until images arrive; if none download, it remains and the next
        // onResume tries again.
        marketingPagerContainer.setVisibility(View.INVISIBLE);
        marketingPlaceholder.setVisibility(View.VISIBLE);

        imageLoaderThread = new Thread() {
            @Override
            public void run() {
                List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                for (String url : urls) {
                    try {
                        // Picasso's get() loads synchronously, which is why this runs off the main
                        // thread; a failed URL is logged and skipped, so two of three images can
                        // still form the carousel.
                        bitmaps.add(Picasso.with(OnboardingActivity.this).load(url).get());
                    } catch (IOException e) {
                        Crittercism.logHandledException(e);
                    }
                }
                // Nothing is shown if the screen paused meanwhile or if every download failed.
                if (!paused && bitmaps.size() > 0) {
                    enableMarketingCarousel(bitmaps);
                }
            }
        };
        imageLoaderThread.start();
    }

    private void enableMarketingCarousel(final List<Bitmap> bitmaps) {
        // Called from the loader thread, while view changes must happen on the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // The pager's height fits the tallest image relative to its width: with images of
                // 1000x500 and 1000x600 the ratio is 0.6, and a desired width of 720 gives a
                // height of 432.
                float maxHeightToWidthRatio = 0;
                for (Bitmap bitmap : bitmaps) {
                    maxHeightToWidthRatio = Math.max(maxHeightToWidthRatio, bitmap.getHeight() / (float)bitmap.getWidth());
                }

                marketingAdapter = new OnboardingImagePagerAdapter(OnboardingActivity.this, bitmaps);
                marketingAdapter.setImageOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touching an image restarts the full delay so the page does not flip
                        // during a swipe; returning false lets the pager still handle the touch.
                        scheduleCarouselUpdate();
                        return false;
                    }
                });
                marketingPager.setAdapter(marketingAdapter);


                marketingPagerIndicator.setViewPager(marketingPager);

                int imageWidth = ScreenUtils.getOnboardingImageDesiredWidth(OnboardingActivity.this);
                // The cast truncates, so 720 * 0.6 = 432.0 becomes 432.
                marketingPager.getLayoutParams().height = (int) (imageWidth * maxHeightToWidthRatio);
                marketingPagerContainer.setVisibility(View.VISIBLE);
                marketingPlaceholder.setVisibility(View.GONE);

                // Starts the interval now, so the first automatic change comes a full interval
                // after the images appear.
                lastCarouselUpdateTime = System.currentTimeMillis();
                scheduleCarouselUpdate();
            }
        });
    }

    private void scheduleCarouselUpdate() {
        // Removing first keeps at most one pending update, so repeated touches do not stack
        // timers.
        handler.removeCallbacks(carouselUpdater);
        handler.postDelayed(carouselUpdater, CAROUSEL_UPDATE_INTERVAL_MILLISECONDS);
    }

    private void updateCarousel() {
        // Changes the page only when a full interval has passed since the last change, then wraps
        // around: with 3 pages, page 2 goes to (2 + 1) % 3 = 0.
        if (System.currentTimeMillis() - lastCarouselUpdateTime >= CAROUSEL_UPDATE_INTERVAL_MILLISECONDS) {
            int currentItem = marketingPager.getCurrentItem();
            int nextItem = (currentItem + 1) % marketingPager.getAdapter().getCount();
            marketingPager.setCurrentItem(nextItem);
            lastCarouselUpdateTime = System.currentTimeMillis();
        }
    }

    private boolean isMarketingCarouselEnabled() {
        // The placeholder's visibility serves as the flag; enableMarketingCarousel is the only
        // place that sets it to GONE.
        return marketingPlaceholder.getVisibility() == View.GONE;
    }

    private void enableSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus fires the focused field's validator before the full check below.
                ScreenUtils.hideKeyboard(OnboardingActivity.this);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }

                // On valid input, onboarding is marked done and the success result is set before
                // the request is sent; the button shows the submitting text until onFinish
                // restores it.
                if (verifyInput()) {
                    submitButton.setText(getResources().getString(R.string.onboarding_submiting));
                    PreferencesManager.setOnboardingDone();
                    setResult(ONBOARDING_SUCCEEDED);
                    registerUser();
                }
            }

        });
    }

    private void registerUser() {
        UserInfo userInfo = new UserInfo();
        userInfo.firstName = firstNameView.getText().toString();
        userInfo.lastName = lastNameView.getText().toString();
        userInfo.email = emailView.getText().toString();
        userInfo.postalCode = postalCodeView.getText().toString();
        userInfo.countryCode = getCountryCode();
        // Always sent as true; the form has no field for this choice.
        userInfo.marketingOptIn = true;

        // On success the activity finishes with the result already set at submit, and the activity
        // itself is returned as the listener's ApiInvoker.
        api.registerUser(userInfo, new ApiListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                finish();
            }

            @Override
            public ApiInvoker getApiInvoker() {
                return OnboardingActivity.this;
            }

            @Override
            public void onFinish() {
                submitButton.setText(getResources().getString(R.string.onboarding_submit));
            }

            @Override
            public void onFailure(ApiException e) {
                // Server field errors get the field-by-field dialog; any other failure goes to the
                // listener's default handling.
                if (e instanceof OnboardingException) {
                    showOnboardingExceptionDialog((OnboardingException) e);
                } else {
                    super.onFailure(e);
                }
            }
        });

    }

    protected void showOnboardingExceptionDialog(OnboardingException e) {
        // The message is a heading followed, for each error, by a bullet, then "<hint> - " when
        // the field maps to a CustomEditText, then the server message; mapped fields are also
        // marked invalid.
        StringBuilder errorsForUser = new StringBuilder();
        errorsForUser.append(getString(R.string.onboarding_please_correct_error));
        for (ResponseError error : e.errors) {
            errorsForUser.append(Utils.BULLET);
            View errorView = fieldNameToViewMap.get(error.field);
            if (errorView != null) {
                setValidatedViewBg(errorView, false);
                if (errorView instanceof CustomEditText) {
                    errorsForUser.append(((CustomEditText) errorView).getHint());
                    errorsForUser.append(" - ");
                }
            }
            errorsForUser.append(error.getMessage());
        }
        getDialogManager().showErrorDialog(errorsForUser.toString());
    }

    private boolean verifyInput() {
        // All four checks run and all four fields are marked, rather than stopping at the first
        // invalid one, so every bad field is highlighted at once.
        boolean firstNameValid = UserInfo.isValidName(firstNameView.getText());
        boolean lastNameValid = UserInfo.isValidName(lastNameView.getText());
        boolean emailValid = UserInfo.isValidEmail(emailView.getText());
        boolean postalCodeValid = UserInfo.isValidPostalCode(postalCodeView.getText(), getCountryCode());

        boolean allValid = firstNameValid && lastNameValid && emailValid && postalCodeValid;
        setValidatedViewBg(firstNameView, firstNameValid);
        setValidatedViewBg(lastNameView, lastNameValid);
        setValidatedViewBg(emailView, emailValid);
        setValidatedViewBg(postalCodeView, postalCodeValid);
        return allValid;
    }

    private String getCountryCode() {
        // With no selection, the first country in the list is used.
        int spinnerPosition = countriesSpinner.getSelectedItemPosition();
        if (spinnerPosition == Spinner.INVALID_POSITION) {
            spinnerPosition = 0;
        }
        String countryCode = countriesData.get(spinnerPosition).countryCode;
        return countryCode;
    }

    /**
     * Suppresses the deprecation warnings for setBackgroundDrawable and getDrawable(int); valid
     * fields get the normal selector and invalid ones the failed selector.
     */
    @SuppressWarnings("deprecation")
    private void setValidatedViewBg(View view, boolean isValid) {
        view.setBackgroundDrawable(isValid ?
                getResources().getDrawable(R.drawable.onboarding_view_background_selector) :
                    getResources().getDrawable(R.drawable.onboarding_view_failed_background_selector));
    }

    /**
     * Each field is checked when it loses focus, not while typing, and the postal code is checked
     * against the currently selected country.
     */
    private void enableOnFocusChangedValidators() {
        firstNameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    setValidatedViewBg(firstNameView, UserInfo.isValidName(firstNameView.getText()));
                }
            }
        });


        lastNameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    setValidatedViewBg(lastNameView, UserInfo.isValidName(lastNameView.getText()));
                }
            }
        });


        emailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    setValidatedViewBg(emailView, UserInfo.isValidEmail(emailView.getText()));
                }
            }
        });


        postalCodeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    setValidatedViewBg(postalCodeView, UserInfo.isValidPostalCode(postalCodeView.getText(), getCountryCode()));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving with Back reports ONBOARDING_FAILED to the caller instead of the default result.
        setResult(ONBOARDING_FAILED);
        finish();
    }
}
