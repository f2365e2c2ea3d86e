/*
 * Builds a settings screen that loads the signed-in user's profile into editable fields, lets the
 * user update or delete it through the injected API, and stores the push-notification, analytics
 * and article text size choices. onCreate wires these up in a fixed order (profile fetch, text
 * size slider, about text, both switches, update and delete buttons, focus validators) and then
 * records a page view. The fetched user and its country code are shared state: updateUserInfo does
 * nothing until the fetch has stored the user, and the postal code validator reads the country
 * code set by that same fetch. Leaving the screen posts a bus event only when the text size
 * differs from its value at creation.
 */
package com.selrator.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.selrator.R;
import com.selrator.api.Api;
import com.selrator.api.ApiException;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;
import com.selrator.api.OnboardingException;
import com.selrator.api.models.ResponseError;
import com.selrator.api.models.User;
import com.selrator.api.models.UserInfo;
import com.selrator.utils.Logger;
import com.selrator.utils.PreferencesManager;
import com.selrator.utils.TrackingHelper;
import com.selrator.utils.Utils;
import com.selrator.views.CustomEditText;
import com.selrator.views.CustomTextView;
import com.melmeza.LoginManager;
import com.melmeza.utils.ScreenUtils;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashMap;

import roboguice.inject.InjectView;

public class SettingsActivity extends SimpleBaseActivity {

	/**
	 * HTML format string for the about panel. initAboutText fills its single %s with the installed
	 * version name, so any literal percent sign added here must be written as %% or String.format
	 * will throw.
	 */
	public static final String ABOUT_TEXT = "<p><span>" +
			"The Daily Ledger Android Edition turns Canada's National Newspaper into a cutting-edge tablet app with a unique, best-in-class reading experience. " +
			"Everything Canadians expect from The Daily Ledger - comprehensive news and analysis, insightful business coverage and engaging cultural insights have been married to the contemporary experience of the top-line Android tablets." +
			"</span></p>\n" +
			"<div>" +
			"Designed to support the \"lean back\" reading habit that tablets encourage, the Ledger Android Edition is updated around the clock with the latest stories, photos and videos from an ever-changing world. " +
			"Readers can easily swipe from the front section to Business, Life Sports and more. And when a story demands a deeper look, it is comfortable to settle in for an extended read.&nbsp;" +
			"</div>\n" +
			"<p>" +
			"<span>" +
			"This app is a living product. We have a lot of updates planned for the next few months -- things like search, weather, push notifications -- but we'd also like your feedback: " +
			"What killer feature have we missed? What can we change to make The Daily Ledger Android Edition more useful to you?" +
			"</span>" +
			"</p>\n" +
			"<p>" +
			"<span>Send us your thoughts, or any general comments, via e-mail: <a href=\"mailto:mobile@dailyledger.example\" style=\"text-decoration:none\" target=\"_blank\">mobile@dailyledger.example</a>" +
			"<wbr>, or on Twitter: <a href=\"http://twitter.com/dailyledger\" style=\"text-decoration:none\" target=\"_blank\">@dailyledger</a>.</span>" +
			"</p>\n" +
			"<p>" +
			"<em>&#169; Copyright 2014 The Daily Ledger Inc. All Rights Reserved.</em>" +
			"</p>\n" +
			"<p><em>123 Sample Ave., Springfield, ON Canada A1A 1A1</em></p>\n" +
			"<p><em>Jane Doe, Publisher</em></p>\n" +
			"<p><span><a href=\"http://m.dailyledger.example/help/privacy-policy/?service=mobile\" style=\"text-decoration:none\" target=\"_blank\">Privacy Policy</a>&nbsp;|&nbsp;" +
			"<a href=\"http://m.dailyledger.example/help/terms-and-conditions/?service=mobile\" style=\"text-decoration:none\" target=\"_blank\">Terms &amp; Conditions</a></span></p>\n" +
			"\nVersion Number: %s</p>\n";

	/**
	 * Empty marker posted on the bus when the text size changed during this visit; listeners react
	 * to the type alone.
	 */
	public static class ArticleFontSizeChangedEvent {}

	/**
	 * Key for the notification switch in the preferences file named after the package; for a
	 * package named a.b the key is a.b.notifications.
	 */
	public static String getNotificationsKey(String packageName) {
		return packageName + ".notifications";
	}

	/**
	 * Key for the analytics switch, built the same way from the application's package name.
	 */
	public static String getAnalyticsKey(Context applicationContext) {
		return applicationContext.getPackageName() + ".analytics";
	}

	@InjectView(R.id.settings_about)
	private CustomTextView aboutText;

	@Inject
	private Bus bus;

	@InjectView(R.id.settings_user_info)
	private LinearLayout userInfoView;

	@InjectView(R.id.settings_country_text)
	private CustomEditText countryView;

	@InjectView(R.id.settings_email)
	private CustomEditText emailView;

	@InjectView(R.id.settings_first_name)
	private CustomEditText firstNameView;

	@InjectView(R.id.settings_last_name)
	private CustomEditText lastNameView;

	@InjectView(R.id.settings_postal_code)
	private CustomEditText postalCodeView;

	@InjectView(R.id.settings_article_font_size_example_text)
	private CustomTextView exampleText;

	@InjectView(R.id.text_size_seek_bar)
	private SeekBar textSizeSeekBar;

	@InjectView(R.id.settings_update_button)
	private CustomTextView updateButton;

	@InjectView(R.id.settings_delete_button)
	private CustomTextView deleteButton;

	@InjectView(R.id.notifications_cb)
	private Switch notificationCB;

	@InjectView(R.id.analytics_cb)
	private Switch analyticsCB;

	/**
	 * Text size read when the activity instance is constructed; handleBackNavigation compares it
	 * with the current preference to decide whether to post the change event.
	 */
	private float initialTextSize = PreferencesManager.getTextSize();

	/**
	 * Filled only when the user fetch succeeds; stays null otherwise.
	 */
	private ArrayList<Utils.CountryData>  countriesData;

	/**
	 * Maps server field names to their input views so onboarding errors can highlight the failing
	 * field; filled only for logged-in users.
	 */
	private HashMap<String, View> fieldNameToViewMap = new HashMap<String, View>();

	@Inject
	private Api api;

	/**
	 * Set by the fetch callback and null until then, which updateUserInfo treats as nothing to
	 * update.
	 */
	private User user;

	/**
	 * Assigned only from the fetched user's data, so an update sends back the country that was
	 * loaded.
	 */
	private String countryCode;

	@Override
	protected String getDisplayName() {
		return getResources().getString(R.string.settings);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_activity);

		// Starts the asynchronous profile fetch; the rest of the setup does not wait for it.
		initUserInformation();

		initTextSizeSeekBar();

		initAboutText();

		initNotificationCheckBox();

		initAnalyticsCB();

		enableUpdateButton();

		enableDeleteButton();

		enableOnFocusChangedValidators();

		LoginManager loginManager = LoginManager.getInstance(this);
		// Records a page view along with the login state and account attributes read from the
		// login manager.
		TrackingHelper.getInstance().trackPage(
				"settings",
				loginManager.getAppUserId(),
				loginManager.getAccountType(),
				loginManager.getLoginType(),
				loginManager.getUserCountryName(),
				loginManager.getPrizmCode(),
				loginManager.isUserLoggedIn());
	}

	/**
	 * Defaults to checked when no value is stored. Each toggle updates the push manager and
	 * persists the choice; only turning it off is reported to tracking.
	 */
	private void initNotificationCheckBox() {
		final SharedPreferences prefs = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		final String packageName = getApplicationContext().getPackageName();

		notificationCB.setChecked(prefs.getBoolean(getNotificationsKey(packageName), true));
		notificationCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
					prefs.edit().putBoolean(getNotificationsKey(packageName), true).apply();
				} else {
					UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
					TrackingHelper.getInstance().trackNotificationOptOut();
					prefs.edit().putBoolean(getNotificationsKey(packageName), false).apply();
				}
			}
		});
	}

	/**
	 * Reads the stored analytics choice, defaulting to on, and applies it to the tracker each time
	 * the screen is created.
	 */
	private void initAnalyticsCB() {
		final SharedPreferences prefs = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		final Context appContext = getApplicationContext();
		analyticsCB = (Switch)findViewById(R.id.analytics_cb);
		boolean analyticsEnabled = prefs.getBoolean(getAnalyticsKey(appContext), true);
		analyticsCB.setChecked(analyticsEnabled);

		if (analyticsEnabled) {
			TrackingHelper.getInstance().enableAnalytics();
		}
		else {
			TrackingHelper.getInstance().disableAnalytics();
		}

		// Opt-in is tracked after enabling and opt-out before disabling, so each event is sent
		// while analytics is enabled.
		analyticsCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefs.edit().putBoolean(getAnalyticsKey(appContext), true).apply();
					TrackingHelper.getInstance().enableAnalytics();
					TrackingHelper.getInstance().trackAnalyticsOptIn();
				} else {
					prefs.edit().putBoolean(getAnalyticsKey(appContext), false).apply();
					TrackingHelper.getInstance().trackAnalyticsOptOut();
					TrackingHelper.getInstance().disableAnalytics();
				}
			}
		});
	}

    @TargetApi(Build.VERSION_CODES.M)
	private void initAboutText(){

		String versionName = "Unknown";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Crittercism.logHandledException(e);
		}

		aboutText.setText(Html.fromHtml(String.format(ABOUT_TEXT, versionName)));
		// Without LinkMovementMethod the anchors render but do not respond to taps.
		aboutText.setMovementMethod(LinkMovementMethod.getInstance());

		// The getColor overload taking a theme exists only from API 23, so older devices use the
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			aboutText.setLinkTextColor(getResources().getColor(R.color.link, null));
		} else {
			aboutText.setLinkTextColor(getResources().getColor(R.color.link));
		}


	}

	@Override
	protected void handleBackNavigation() {
		// The float holds the int preference read at creation, so this is an exact comparison;
		// moving the slider away and back to its starting value posts nothing.
		if (initialTextSize != PreferencesManager.getTextSize()) {
			bus.post(new ArticleFontSizeChangedEvent());
		}

		ScreenUtils.hideKeyboard(this);

		// The base implementation pops the screen and plays the exit animation.
		super.handleBackNavigation();
	}

	private void initUserInformation() {
		final LoginManager loginManager = LoginManager.getInstance(this);
		// Logged-out users get the profile section hidden and no fetch or field map, leaving user
		// null so the update button does nothing.
		if (loginManager.isUserLoggedIn()) {
			initFieldNameToViewMap();
			api.fetchUser(new ApiListener<User>() {

				@Override
				public void onSuccess(User user) {
					// Stored first so updateUserInfo can compare against it and modify it.
					SettingsActivity.this.user = user;
					firstNameView.setText(user.info.firstName);
					lastNameView.setText(user.info.lastName);
					emailView.setText(user.info.email);
					postalCodeView.setText(user.info.postalCode);
					// Also sets countryCode, which the postal code validator and updates rely on.
					initCountriesSpinner(user.info.countryCode);
					Logger.d("user.status " + user.status);
				}

				@Override
				public void onFailure(ApiException e) {
					// On failure user stays null, so later update clicks are ignored.
					e.showToast(SettingsActivity.this, getString(R.string.error_load_user_info));
				}

				@Override
				public ApiInvoker getApiInvoker() {
					return SettingsActivity.this;
				}

			}, loginManager);

		} else {
			userInfoView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each field is validated when it loses focus, switching its background between the normal and
	 * the failed selector; nothing is checked while typing.
	 */
	private void enableOnFocusChangedValidators() {
		firstNameView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					setValidatedViewBg(firstNameView, UserInfo.isValidName(firstNameView.getText()));
				}
			}
		});
		lastNameView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					setValidatedViewBg(lastNameView, UserInfo.isValidName(lastNameView.getText()));
				}
			}
		});
		emailView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					setValidatedViewBg(emailView, UserInfo.isValidEmail(emailView.getText()));
				}
			}
		});
		postalCodeView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Postal code rules depend on the country, read from countryCode, which stays
					// null until the fetch succeeds.
					setValidatedViewBg(
							postalCodeView,
							UserInfo.isValidPostalCode(postalCodeView.getText(), getCountryCode()));
				}
			}
		});

	}

	/**
	 * Keys must match the names the server puts in ResponseError.field; an error with an unmatched
	 * name still appears in the dialog but highlights no view.
	 */
	private void initFieldNameToViewMap() {
		fieldNameToViewMap.put("firstName", firstNameView);
		fieldNameToViewMap.put("lastName", lastNameView);
		fieldNameToViewMap.put("postalCode", postalCodeView);
		fieldNameToViewMap.put("email", emailView);
	}

	/**
	 * Shows the user's country name as plain text in the country field; no picker is attached.
	 */
	private void initCountriesSpinner(String countryCode) {
		countriesData = Utils.getTgamCountries();
		workaroundToDisableCountrySpinner(countryCode);
	}

	private String getCountryCode() {
		return countryCode;
	}

	private void workaroundToDisableCountrySpinner(String countryCode) {
		this.countryCode = countryCode;
		int countryPosition = getCountryPosition(countryCode);
		countryView.setText(countriesData.get(countryPosition).countryName);
	}

	/**
	 * Linear search by code. An unknown or null code returns 0, so the first country's name is
	 * shown; with a list of CA then US and code US it returns 1.
	 */
	private int getCountryPosition(String countryCode) {
		for (int i = 0, size=countriesData.size(); i < size; i++) {
			if (countriesData.get(i).countryCode.equals(countryCode)) {
				return i;
			}
		}
		return 0;
	}

	private void enableUpdateButton() {
		updateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateUserInfo();
			}
		});
	}

	/**
	 * Copies the trimmed values into the fetched user's info, disables the button with an updating
	 * label and sends the update; onFinish restores the normal label and re-enables it.
	 */
	private void updateUserInfo() {
		String firstName = firstNameView.getText().toString().trim();
		String lastName = lastNameView.getText().toString().trim();
		String email = emailView.getText().toString().trim();
		String postalCode = postalCodeView.getText().toString().trim();
		// Values are trimmed before comparing, so " Ann " against a stored "Ann" counts as
		// unchanged and sends no request. Until the user has loaded there is nothing to update.
		if (user == null || isSameUserInfo(firstName, lastName, email, postalCode, countryCode)) {
			return;
		}

		user.info.firstName = firstName;
		user.info.lastName = lastName;
		user.info.email = email;
		user.info.postalCode = postalCode;
		user.info.countryCode = countryCode;
		// Disabling the button while the request runs keeps further clicks from sending a second
		// update.
		Utils.setButtonActive(updateButton, getResources().getString(R.string.settings_updating), false);

		api.updateUserInfo(user.info, new ApiListener<Boolean>() {

			@Override
			public void onSuccess(Boolean model) {
			}

			@Override
			public ApiInvoker getApiInvoker() {
				return SettingsActivity.this;
			}

			@Override
			public void onFinish() {
				Utils.setButtonActive(updateButton, getResources().getString(R.string.settings_update), true);
			}

			@Override
			public void onFailure(ApiException e) {
				// Onboarding errors carry per-field details and are shown in a dialog with those
				// fields marked; any other error falls back to the listener's default handling.
				if (e instanceof OnboardingException) {
					showOnboardingExceptionDialog((OnboardingException) e);
				} else {
					super.onFailure(e);
				}
			}
		});
	}

	/**
	 * Exact, case-sensitive comparison; all five values must match for the update to be skipped.
	 */
	private boolean isSameUserInfo(String firstName, String lastName, String email, String postalCode, String countryCode) {
		return (firstName.equals(user.info.firstName) &&
				lastName.equals(user.info.lastName) &&
				email.equals(user.info.email) &&
				postalCode.equals(user.info.postalCode) &&
				countryCode.equals(user.info.countryCode));
	}

	private void enableDeleteButton() {
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.d("delete button clicked");
				deleteUserInfo();
			}
		});
	}

	/**
	 * The profile section starts fading immediately, before the deletion result arrives; a toast
	 * then reports success or failure.
	 */
	private void deleteUserInfo() {
		Logger.d("deleteUserInfo In");
		fadeAwayView(userInfoView);
		api.deleteRegistration(new ApiListener<Boolean>() {

			@Override
			public void onSuccess(Boolean model) {
				Toast.makeText(SettingsActivity.this, "Deletion success! NOTE: RESTART THE APP.", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(ApiException e) {
				Toast.makeText(SettingsActivity.this, "Failed to delete user.", Toast.LENGTH_LONG).show();
			}

			@Override
			public ApiInvoker getApiInvoker() {
				return SettingsActivity.this;
			}
		});

		Logger.d("deleteUserInfo Out");
	}

	/**
	 * Animates to transparent and 90% scale over 400 ms, then sets GONE in the end callback so the
	 * layout space is freed only after the animation.
	 */
	protected void fadeAwayView(final View view) {

		view.animate().alpha(0).scaleY(0.9f).scaleX(0.9f).
		setDuration(400).setListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
			}
		});

	}

	private void initTextSizeSeekBar() {
		// Set before the listener is attached, so restoring the stored value is not written back
		// as a change.
		textSizeSeekBar.setProgress(PreferencesManager.getTextSize());
		textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each move saves the size at once and makes the sample text re-read it, so the
				// preference changes even if the user never leaves through back navigation.
				PreferencesManager.setTextSize(progress);
				exampleText.resetTextSize();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void setValidatedViewBg(final View v, boolean isValid) {
		Drawable bg;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
			if (isValid) {
				bg = getResources().getDrawable(R.drawable.settings_info_background_selector, null);
			} else {
				bg = getResources().getDrawable(R.drawable.settings_info_background_validation_failed_selector, null);
			}
		} else {
			if (isValid) {
				bg = getResources().getDrawable(R.drawable.settings_info_background_selector);
			} else {
				bg = getResources().getDrawable(R.drawable.settings_info_background_validation_failed_selector);
			}
		}
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            v.setBackgroundDrawable(bg); //setBackground is only in API 16+
        } else {
            v.setBackground(bg);
        }
	}

	/**
	 * Builds one message: a heading, then per error a bullet, the field's hint and a dash when the
	 * field maps to an edit text, and the server message. An error on email with message X adds
	 * the bullet, the email field's hint, " - " and X.
	 */
	protected void showOnboardingExceptionDialog(OnboardingException e) {
		StringBuilder errorsForUser = new StringBuilder();
		errorsForUser.append(getString(R.string.onboarding_please_correct_error));

		for (ResponseError error : e.errors) {
			errorsForUser.append(Utils.BULLET);
			// mark the field that failed validation
			View errorView = fieldNameToViewMap.get(error.field);
			if (errorView != null) {
				setValidatedViewBg(errorView, false);
				if (errorView instanceof CustomEditText) {
					CustomEditText et = (CustomEditText) errorView;
					errorsForUser.append(et.getHint());
					errorsForUser.append(" - ");
				}
			}
			errorsForUser.append(error.getMessage());
		}

		getDialogManager().showErrorDialog(errorsForUser.toString());
	}
}
