/*
 * Runs a sign-up screen that takes either a filled-in form or a Facebook login and registers the
 * user through the user-management API. As each field is edited, every field is re-validated and
 * the submit button's background swaps between enabled and disabled drawables. Submit clears the
 * error labels, validates again with inline messages, builds a User and posts it. Server errors
 * are routed by field name to labels through a map built in findViews. A mode flag, read from
 * arguments or saved state, decides whether navigation swaps fragments inside one activity or
 * starts or finishes activities.
 */
package com.melmeza.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.melmeza.Analytics.BaseTracker;
import com.melmeza.LoginManager;
import com.melmeza.R;
import com.melmeza.activities.LoginActivity;
import com.melmeza.models.Country;
import com.melmeza.models.CountryResponse;
import com.melmeza.models.SocialLogin;
import com.melmeza.models.User;
import com.melmeza.models.UserResponse;
import com.melmeza.network.ApiErrorUtil;
import com.melmeza.network.TgamApiService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationFragment extends Fragment {

    public static final String TAG = RegistrationFragment.class.getSimpleName();

    /**
     * Leading and trailing .* let a lowercase ASCII letter appear anywhere, so "Jo" matches while
     * "JO" does not; String.matches needs the whole string to match.
     */
    private static final String ALPHA_PATTERN = ".*[a-z].*";

    /**
     * The same key is used in the arguments bundle written by newInstance and in the saved-state
     * bundle, so either source can restore the flag.
     */
    private static final String SINGLE_ACTIVITY_MULTIPLE_FRAGMENT_MODE = "SINGLE_ACTIVITY_MULTIPLE_FRAGMENT_MODE";

    /**
     * Stays false when the fragment has neither arguments nor saved state. It is true after
     * newInstance. Read by the login link and by the Facebook error path to choose fragment
     * navigation over activity navigation.
     */
    private boolean mSingleActivityMultipleFragmentMode = false;

    private View mRootView;

    /**
     * Created in initFacebookBtn, which runs from onCreateView, and used by onActivityResult to
     * pass login results back to the Facebook SDK.
     */
    private CallbackManager mFacebookCallbackManager;

    private TextView mAlreadyHaveAccountTextView;

    private Button mFacebookLoginButton;

    private TextView mEmailTitleTextView;
    private TextView mEmailErrorTextView;
    private EditText mEmailEditTextView;

    private TextView mPasswordTitleTextView;
    private TextView mPasswordErrorTextView;
    private EditText mPasswordEditTextView;

    private TextView mFirstNameTitleTextView;
    private TextView mFirstNameErrorTextView;
    private EditText mFirstNameEditTextView;

    private TextView mLastNameTitleTextView;
    private TextView mLastNameErrorTextView;
    private EditText mLastNameEditTextView;

    private TextView mDisplayNameTitleTextView;
    private TextView mDisplayNameErrorTextView;
    private EditText mDisplayNameEditTextView;

    private TextView mCountryNameTitleTextView;
    private TextView mCountryNameErrorTextView;
    private Spinner mCountryNameSpinnerView;

    private TextView mPostalCodeTitleTextView;
    private TextView mPostalCodeErrorTextView;
    private EditText mPostalCodeEditTextView;

    private Button mSubmitButton;

    /**
     * Keys are the field names that server errors carry, mapped to their error labels. A server
     * error for any other field, such as country, has no label and is dropped by showErrorMessage.
     */
    private Map<String, TextView> mErrorToTextViewMap;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised here, before onCreateView creates the CallbackManager and
        // registers with the SDK's LoginManager.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        // Arguments take precedence; saved state is read only when the fragment has no arguments.
        Bundle initArgs = getArguments();
        if (initArgs != null) {
            mSingleActivityMultipleFragmentMode = initArgs.getBoolean(SINGLE_ACTIVITY_MULTIPLE_FRAGMENT_MODE);
        } else if (savedInstanceState != null) {
            mSingleActivityMultipleFragmentMode = savedInstanceState.getBoolean(SINGLE_ACTIVITY_MULTIPLE_FRAGMENT_MODE);
        }

        // Records a page view for "register" along with the login state currently held by
        // LoginManager.
        BaseTracker.getInstance().trackPage("register", LoginManager.getInstance(getActivity()).getUserGuid(),
                LoginManager.getInstance(getActivity()).getAccountType(),
                LoginManager.getInstance(getActivity()).getLoginType(),
                LoginManager.getInstance(getActivity()).getUserCountryName(),
                LoginManager.getInstance(getActivity()).getPrizmCode(), LoginManager.getInstance(getActivity()).isUserLoggedIn());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the flag so that a fragment rebuilt without arguments keeps the same navigation
        // mode.
        outState.putBoolean(SINGLE_ACTIVITY_MULTIPLE_FRAGMENT_MODE, mSingleActivityMultipleFragmentMode);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_registration, container, false);
        // findViews must run first, because every later init step uses the view fields it assigns.
        // It also installs the default country adapter, which bindCountrySpinner's asynchronous
        // request may replace later.
        findViews();
        bindCountrySpinner();
        initAlreadyHaveAccountLink();
        initFieldsWithTextWatcher();
        initFacebookBtn();
        initSubmitButton();
        return mRootView;

    }

    /**
     * Fragments built here get arguments with the mode flag set to true. A fragment built with the
     * plain constructor keeps false and uses activity navigation.
     */
    public static RegistrationFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SINGLE_ACTIVITY_MULTIPLE_FRAGMENT_MODE, true);
        RegistrationFragment registrationFragment = new RegistrationFragment();
        registrationFragment.setArguments(bundle);
        return registrationFragment;
    }

    private void initFieldsWithTextWatcher() {
        // One watcher is shared by all watched views, so an edit to any one of them re-checks the
        // whole form, not only the edited field.
        TextWatcher fieldInputWatcher = new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Do nothing
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // runValidationForInputFieldChanged sets the button state itself, and this call
                // applies the same result a second time.
                setButtonState(runValidationForInputFieldChanged());
            }

            public void afterTextChanged(Editable s) {
                //Do nothing
            }
        };

        // Title and input views are both watched; a title only triggers the watcher if its own
        // text changes. The country Spinner is not a text view, so choosing a country does not
        // re-run validation until a watched field changes.
        mEmailTitleTextView.addTextChangedListener(fieldInputWatcher);
        mEmailEditTextView.addTextChangedListener(fieldInputWatcher);

        mPasswordTitleTextView.addTextChangedListener(fieldInputWatcher);
        mPasswordEditTextView.addTextChangedListener(fieldInputWatcher);

        mFirstNameTitleTextView.addTextChangedListener(fieldInputWatcher);
        mFirstNameEditTextView.addTextChangedListener(fieldInputWatcher);

        mLastNameTitleTextView.addTextChangedListener(fieldInputWatcher);
        mLastNameEditTextView.addTextChangedListener(fieldInputWatcher);

        mDisplayNameTitleTextView.addTextChangedListener(fieldInputWatcher);
        mDisplayNameEditTextView.addTextChangedListener(fieldInputWatcher);

        mCountryNameTitleTextView.addTextChangedListener(fieldInputWatcher);

        mPostalCodeTitleTextView.addTextChangedListener(fieldInputWatcher);
        mPostalCodeEditTextView.addTextChangedListener(fieldInputWatcher);
    }

    private void initSubmitButton() {
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels from an earlier attempt are hidden first, so only this attempt's local or
                // server errors stay visible.
                clearErrors();
                BaseTracker.getInstance().trackRegistrationInitiated();
                // The request is sent only when every local check passes; otherwise the inline
                // messages set during validation stay on screen.
                if (runValidationOnSubmitButtonPressed()) {
                    User newUser = createUserFromFields();
                    TgamApiService.getUserManagementApi().register(newUser, new Callback<UserResponse>() {
                        @Override
                        public void success(UserResponse userResponse, Response response) {
                            Log.d(TAG, "success() called with: " + "userResponse = [" + userResponse + "], response = [" + response + "]");
                            BaseTracker.getInstance().trackRegistrationCompleted();
                            BaseTracker.getInstance().trackSocialSignup("TGAM");
                            // A screen the user has already left shows nothing and opens no login.
                            if (getActivity() == null) {
                                return;
                            }
                            // The keyboard is hidden from whichever view has focus before the app
                            // moves on to the login screen.
                            View view = RegistrationFragment.this.getActivity().getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) RegistrationFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            // CLEAR_TOP with SINGLE_TOP makes an existing LoginActivity in the
                            // task receive the intent, and the activities above it are removed,
                            // instead of a new copy being stacked.
                            RegistrationFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(RegistrationFragment.this.getActivity(), R.string.registration_success, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(RegistrationFragment.this.getContext(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    RegistrationFragment.this.startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.d(TAG, "failure() called with: " + "error = [" + error + "]");
                            // Each parsed error is shown under the label for its field, with its
                            // message's first letter capitalised. An empty list leaves the form as
                            // it is, with no message at all.
                            List<com.melmeza.models.Error> errors = ApiErrorUtil.parseApiError(error);
                            if (!errors.isEmpty()) {
                                for (com.melmeza.models.Error err : errors) {
                                    showErrorMessage(err.getField(), capitalizeFirstLetter(err.getMessage()));
                                }
                            }
                        }
                    });
                }
            }
        });
        // keep the button text as written, without the all-caps transformation
        mSubmitButton.setTransformationMethod(null);
    }

    /**
     * Upper-cases only the first character, so "email taken" becomes "Email taken". An empty
     * string is returned unchanged; a null argument would throw on isEmpty.
     */
    private String capitalizeFirstLetter(String string) {
        if (string.isEmpty()) {
            return string;
        }
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    private void initFacebookBtn() {
        // A new CallbackManager is made each time the view is created and registered with the
        // SDK's single LoginManager instance.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        com.facebook.login.LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {

            public void onSuccess(LoginResult loginResult) {
                // A successful Facebook login does not finish sign-up on its own; the access token
                // still has to be registered with the server.
                registerWithFacebook(loginResult);
            }

            public void onCancel() {
                Log.d(TAG, "onCancel: " + "User has cancelled facebook registration.");
            }

            public void onError(FacebookException exception) {
                Toast.makeText(getActivity(), R.string.facebook_sign_in_unsuccessful, Toast.LENGTH_SHORT).show();
                // After the toast, the screen is closed in the way that matches the mode: the
                // fragment is removed from its activity, or the whole activity is finished.
                if (mSingleActivityMultipleFragmentMode) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(RegistrationFragment.this).commit();
                } else {
                    getActivity().finish();
                }
            }
        });
        // Shows the button text as written, as is done for the submit button.
        mFacebookLoginButton.setTransformationMethod(null);
        mFacebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the fragment sends the login result to this fragment's onActivityResult,
                // which forwards it to the callback manager. Only the email and public_profile
                // read permissions are requested.
                com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(RegistrationFragment.this, Arrays.asList("email", "public_profile"));
            }
        });
    }

    private void registerWithFacebook(LoginResult loginResult) {

        String userAccessToken = loginResult.getAccessToken().getToken();
        // The Facebook access token string is wrapped in a SocialLogin together with the activity
        // and sent instead of form fields.
        SocialLogin facebookLoginRequest = new SocialLogin(getActivity(), userAccessToken);

        // The literal "Facebook" goes alongside the request, and the same UserResponse callback
        // type as form sign-up is used.
        TgamApiService.getUserManagementApi().register("Facebook", facebookLoginRequest, new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                // Tracking runs before the attachment check, so a completed sign-up is recorded
                // even when the screen is already gone.
                BaseTracker.getInstance().trackRegistrationCompleted();
                BaseTracker.getInstance().trackSocialSignup("FB");
                // A screen the user has already left shows nothing and opens no login.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.facebook_registration_successful, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // getString and the toast need an attached fragment, so a failure that arrives
                // after the user has left is ignored.
                if (getActivity() == null) {
                    return;
                }
                List<com.melmeza.models.Error> errors = ApiErrorUtil.parseApiError(retrofitError);
                // Only the first parsed error is shown, as a toast, because social sign-up has no
                // form field to attach it to. With none (a network error), the generic message is.
                String errorMessage = errors.isEmpty() ? getString(R.string.generic_error) : errors.get(0).getMessage();
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void clearErrors() {
        // INVISIBLE keeps each label's space in the layout, so hiding errors does not shift the
        // form.
        for (TextView view : mErrorToTextViewMap.values()) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void showErrorMessage(String field, String message) {
        // A message is shown only if its field has a label in the map and the text is non-empty.
        // Otherwise it is silently skipped.
        if (mErrorToTextViewMap.get(field) != null && !message.isEmpty()) {
            mErrorToTextViewMap.get(field).setText(message);
            mErrorToTextViewMap.get(field).setVisibility(View.VISIBLE);
        }
    }

    private void initAlreadyHaveAccountLink() {

        String loginLinkPart1 = getString(R.string.registration_already_have_account_part_1);
        String loginLinkPart2 = getString(R.string.registration_already_have_account_part_2);
        // The two resource parts are joined with one space, so part two always sits at the very
        // end of the text.
        String loginLink = String.format("%s %s", loginLinkPart1, loginLinkPart2);
        mAlreadyHaveAccountTextView.setText(loginLink, TextView.BufferType.SPANNABLE);
        // The cast succeeds because the text was set with BufferType.SPANNABLE just above.
        Spannable spannable = (Spannable) mAlreadyHaveAccountTextView.getText();
        // Only the second part is coloured. Example: with a 10-character part one and a
        // 6-character part two, the link is 17 characters long, start is 17 - 6 = 11 and end is
        // 17.
        int start = (loginLink.length() - loginLinkPart2.length());
        int end = start + loginLinkPart2.length();
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_brick)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Open the login screen.
        mAlreadyHaveAccountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In fragment mode, LoginFragment replaces the whole content area and goes on the
                // back stack, so Back returns to this form. Otherwise LoginActivity is brought to
                // the top.
                if (mSingleActivityMultipleFragmentMode) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .addToBackStack(null)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(android.R.id.content, LoginFragment.newInstance(), LoginFragment.TAG)
                            .commit();
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    private void findViews() {
        // Each cast assumes the id in fragment_registration has that widget type; a mismatch
        // throws ClassCastException when the view is created.
        mAlreadyHaveAccountTextView = (TextView) mRootView.findViewById(R.id.already_have_an_account_message);
        mFacebookLoginButton = (Button) mRootView.findViewById(R.id.facebook_login_button);

        mEmailTitleTextView = (TextView) mRootView.findViewById(R.id.email_title);
        mEmailErrorTextView = (TextView) mRootView.findViewById(R.id.email_error_title);
        mEmailEditTextView = (EditText) mRootView.findViewById(R.id.email_input);

        mPasswordTitleTextView = (TextView) mRootView.findViewById(R.id.password_title);
        mPasswordErrorTextView = (TextView) mRootView.findViewById(R.id.password_error_title);
        mPasswordEditTextView = (EditText) mRootView.findViewById(R.id.password_input);

        mFirstNameTitleTextView = (TextView) mRootView.findViewById(R.id.first_name_title);
        mFirstNameErrorTextView = (TextView) mRootView.findViewById(R.id.first_name_error_title);
        mFirstNameEditTextView = (EditText) mRootView.findViewById(R.id.first_name_input);

        mLastNameTitleTextView = (TextView) mRootView.findViewById(R.id.last_name_title);
        mLastNameErrorTextView = (TextView) mRootView.findViewById(R.id.last_name_error_title);
        mLastNameEditTextView = (EditText) mRootView.findViewById(R.id.last_name_input);

        mDisplayNameTitleTextView = (TextView) mRootView.findViewById(R.id.display_name_title);
        mDisplayNameErrorTextView = (TextView) mRootView.findViewById(R.id.display_name_error_title);
        mDisplayNameEditTextView = (EditText) mRootView.findViewById(R.id.display_name_input);

        mCountryNameTitleTextView = (TextView) mRootView.findViewById(R.id.country_title);
        mCountryNameErrorTextView = (TextView) mRootView.findViewById(R.id.country_error_title);
        mCountryNameSpinnerView = (Spinner) mRootView.findViewById(R.id.country_input);
        // default
        populateDefaultCountries();

        mPostalCodeTitleTextView = (TextView) mRootView.findViewById(R.id.postal_code_title);
        mPostalCodeErrorTextView = (TextView) mRootView.findViewById(R.id.postal_code_error_title);
        mPostalCodeEditTextView = (EditText) mRootView.findViewById(R.id.postal_code_input);

        mSubmitButton = (Button) mRootView.findViewById(R.id.submit);
        // The button starts with the disabled look until the first edit makes the whole form
        // valid.
        setButtonBackground(mSubmitButton, R.drawable.btn_submit_disabled);

        // Double-brace initialisation creates an anonymous HashMap subclass. Its initializer reads
        // the error-label fields, so it must run after they are assigned above.
        mErrorToTextViewMap = new HashMap<String, TextView>() {{
            put("email", mEmailErrorTextView);
            put("password", mPasswordErrorTextView);
            put("postalCode", mPostalCodeErrorTextView);
            put("displayName", mDisplayNameErrorTextView);
            put("firstName", mFirstNameErrorTextView);
            put("lastName", mLastNameErrorTextView);
        }};
    }

    private void bindCountrySpinner() {
        // Asynchronous; until it answers, the default two-country adapter stays in place.
        TgamApiService.getUserManagementApi().getCountries(new Callback<CountryResponse>() {

            public void success(CountryResponse countryResponse, Response response) {
                // Any Throwable raised while building the new adapter, for example from a null
                // countryResponse, falls back to the built-in defaults instead of leaving the
                // spinner as it was.
                try {
                    List<Country> countries = countryResponse.getResponse();
                    ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(getActivity(),
                            R.layout.list_item_country, R.id.text_view, countries);
                    mCountryNameSpinnerView.setAdapter(adapter);
                } catch (Throwable e) {
                    Log.d(TAG, "Could not retrieve list of countries.");
                    populateDefaultCountries();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "Could not retrieve list of countries. failure() called with: " + "error = [" + error + "]");
                populateDefaultCountries();
            }
        });
    }

    /**
     * Builds a fixed list of Canada and United States, ordered 10 and 20, each with a postal-code
     * regex and required flag. Validation in this class reads only the selected country's code.
     */
    private void populateDefaultCountries() {

        List<Country> countries = new ArrayList<>();

        Country canada = new Country();
        canada.setName("Canada");
        canada.setCode("CA");
        canada.setDisplay(true);
        canada.setOrder(10);
        canada.setPostalCodeRegex("^ *[A-Za-z][0-9][A-Za-z] *[0-9][A-Za-z][0-9] *$");
        canada.setPostalCodeRequired(true);
        countries.add(canada);

        Country us = new Country();
        us.setName("United States");
        us.setCode("US");
        us.setDisplay(true);
        us.setOrder(20);
        us.setPostalCodeRegex("^[0-9]{5}([ -]?[0-9]{4})?$");
        us.setPostalCodeRequired(true);
        countries.add(us);

        ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(getActivity(),
                R.layout.list_item_country, R.id.text_view, countries);
        mCountryNameSpinnerView.setAdapter(adapter);
    }


    private boolean runValidationForInputFieldChanged() {
        // Each check runs even after an earlier failure, and any single failure makes the result
        // false.
        boolean isFieldsValid = true;

        if (!isEmailValid(mEmailEditTextView.getText().toString())) {
            isFieldsValid = false;
        }

        if (!isPasswordValid(mPasswordEditTextView.getText().toString())) {
            isFieldsValid = false;
        }

        if (!isFirstNameValid(mFirstNameEditTextView.getText().toString())) {
            isFieldsValid = false;
        }

        if (!isLastNameValid(mLastNameEditTextView.getText().toString())) {
            isFieldsValid = false;
        }

        if (!isDisplayNameValid(mDisplayNameEditTextView.getText().toString())) {
            isFieldsValid = false;
        }


        Country selectedCountry = (Country) mCountryNameSpinnerView.getSelectedItem();
        // With no selected country the form counts as invalid, whatever the postal code holds.
        if (selectedCountry != null) {
            if (!isPostalCodeValid(selectedCountry.getCode(), mPostalCodeEditTextView.getText().toString())) {
                isFieldsValid = false;
            }
        } else {
            isFieldsValid = false;
        }
        setButtonState(isFieldsValid);

        return isFieldsValid;
    }

    /**
     * Uses the same rules as the as-you-type check, but also writes and shows a message on each
     * failing field's label, so the two checks must be changed together.
     */
    private boolean runValidationOnSubmitButtonPressed() {
        boolean isFieldsValid = true;

        if (!isEmailValid(mEmailEditTextView.getText().toString())) {
            mEmailErrorTextView.setText(getText(R.string.generic_invalid_email));
            mEmailErrorTextView.setVisibility(View.VISIBLE);
            isFieldsValid = false;
        }

        if (!isPasswordValid(mPasswordEditTextView.getText().toString())) {
            mPasswordErrorTextView.setText(getText(R.string.generic_invalid_password));
            mPasswordErrorTextView.setVisibility(View.VISIBLE);
            isFieldsValid = false;
        }

        if (!isFirstNameValid(mFirstNameEditTextView.getText().toString())) {
            mFirstNameErrorTextView.setText(getText(R.string.first_name_error));
            mFirstNameErrorTextView.setVisibility(View.VISIBLE);
            isFieldsValid = false;
        }

        if (!isLastNameValid(mLastNameEditTextView.getText().toString())) {
            mLastNameErrorTextView.setText(getText(R.string.last_name_error));
            mLastNameErrorTextView.setVisibility(View.VISIBLE);
            isFieldsValid = false;
        }

        if (!isDisplayNameValid(mDisplayNameEditTextView.getText().toString())) {
            mDisplayNameErrorTextView.setText(getText(R.string.display_name_error));
            mDisplayNameErrorTextView.setVisibility(View.VISIBLE);
            isFieldsValid = false;
        }

        if (mCountryNameSpinnerView.getSelectedItem() != null) {
            if (!isPostalCodeValid(((Country) mCountryNameSpinnerView.getSelectedItem()).getCode(), mPostalCodeEditTextView.getText().toString())) {
                mCountryNameErrorTextView.setText(getText(R.string.country_name_error));
                mPostalCodeErrorTextView.setText(getText(R.string.postal_code_error));
                mPostalCodeErrorTextView.setVisibility(View.VISIBLE);
                isFieldsValid = false;
            }
        } else {
            // A null selection fails validation with only a log line; no label is shown.
            Log.d(TAG, "runValidationOnSubmitButtonPressed() called with: " + "Spinner is not get populated during configuration.");
            isFieldsValid = false;
        }

        // The button look is updated here too, so a failed submit reverts it to disabled.
        setButtonState(isFieldsValid);

        return isFieldsValid;
    }

    /**
     * Only the background drawable changes; the button is never disabled, so clicks still reach
     * the submit listener, which validates again.
     */
    private void setButtonState(boolean isFieldsValid) {
        if (isFieldsValid) {
            setButtonBackground(mSubmitButton, R.drawable.btn_submit_enabled);
        } else {
            setButtonBackground(mSubmitButton, R.drawable.btn_submit_disabled);
        }
    }

    private static boolean isStringBlank(String input) {
        // Whitespace-only input counts as blank: "   " trims to length 0.
        return null == input || input.trim().length() <= 0;
    }

    private static boolean isEmailValid(String emailString) {
        // Any non-blank text passes, e.g. "abc"; no format check is made here.
        return !isStringBlank(emailString);
    }

    private static boolean isPasswordValid(String password) {
        return !isStringBlank(password);
    }

    private static boolean isFirstNameValid(String firstName) {
        // Length is measured on the untrimmed text. "Al" passes, "AL" fails for lack of a
        // lowercase letter, and " a" passes with length 2.
        return !isStringBlank(firstName) && firstName.matches(ALPHA_PATTERN) && firstName.length() >= 2;
    }

    private static boolean isLastNameValid(String lastName) {
        return !isStringBlank(lastName) && lastName.matches(ALPHA_PATTERN) && lastName.length() >= 2;
    }

    private static boolean isDisplayNameValid(String displayName) {
        return !isStringBlank(displayName);
    }

    private static boolean isPostalCodeValid(String countryCode, String postalCode) {
        // countryCode does not affect the result; any non-blank postal code passes for every
        // country.
        return !isStringBlank(postalCode);
    }

    private User createUserFromFields() {
        // Field text is copied without trimming, so leading or trailing spaces reach the server as
        // typed.
        User user = new User();
        user.setFirstName(mFirstNameEditTextView.getText().toString());
        user.setLastName(mLastNameEditTextView.getText().toString());
        user.setEmail(mEmailEditTextView.getText().toString());
        user.setDisplayName(mDisplayNameEditTextView.getText().toString());
        user.setPassword(mPasswordEditTextView.getText().toString());

        // The cast and getCode assume a selected country; submit validation has already rejected a
        // null selection before this runs.
        Country country = (Country) mCountryNameSpinnerView.getSelectedItem();
        String countryCode = country.getCode();
        user.setCountryCode(countryCode);

        user.setPostalCode(mPostalCodeEditTextView.getText().toString());

        return user;
    }

    /**
     * TargetApi keeps lint quiet about the newer calls, which are reached only behind the runtime
     * SDK_INT checks below.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setButtonBackground(Button button, int buttonResource) {
        Drawable drawable;
        // getDrawable with a Theme argument exists from Lollipop (API 21). Older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(buttonResource, null);
        } else {
            drawable = getResources().getDrawable(buttonResource);
        }
        // setBackground exists from Jelly Bean (API 16); setBackgroundDrawable serves earlier
        // releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackgroundDrawable(drawable);
        } else {
            button.setBackground(drawable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the FacebookCallback registered in initFacebookBtn never fires.
        // The manager is only set once onCreateView has run.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
