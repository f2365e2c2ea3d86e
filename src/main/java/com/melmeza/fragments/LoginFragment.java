/*
 * Presents a sign-in screen that accepts either an email and password or a Facebook sign-in, and
 * on success stores the server's login response through LoginManager. onCreateView inflates the
 * layout and calls findViews before the initialize methods, because they all use the view fields
 * it sets. The password path runs submitLogin, then runValidation, then the user management login
 * call, whose callback saves the login and finishes the activity. The Facebook path runs from the
 * button click through the Facebook LoginManager into loginCallback and
 * loginToTGAMAccountWithFacebook; on error code 141 it goes through registerAndLoginWithFacebook
 * and back into the same login call. A mode flag, read from arguments or saved state, decides
 * whether navigation swaps fragments in place or starts activities.
 */
package com.melmeza.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.melmeza.Analytics.BaseTracker;
import com.melmeza.LoginManager;
import com.melmeza.R;
import com.melmeza.activities.ForgotPasswordActivity;
import com.melmeza.activities.RegisterActivity;
import com.melmeza.models.Login;
import com.melmeza.models.LoginResponse;
import com.melmeza.models.SocialLogin;
import com.melmeza.models.UserResponse;
import com.melmeza.network.ApiErrorUtil;
import com.melmeza.network.TgamApiService;

import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Facebook sign-in results come back through onActivityResult, which must forward them to
 * mFacebookCallbackManager before loginCallback can run.
 */
public class LoginFragment extends Fragment
{
	/**
	 * The same key is used for the fragment arguments and for the saved instance state.
	 */
	private static final String SINGLE_ACTIVITY_MULTIPLE_FRAGMENT_MODE =
	"SINGLE_ACTIVITY_MULTIPLE_FRAGMENT_MODE";
	/**
	 * Defaults to false, so a fragment built with the plain constructor navigates by starting
	 * activities; only newInstance sets it to true.
	 */
	private boolean              mSingleActivityMultipleFragmentMode;
	private Button               mTgamLoginButton;
	private CallbackManager      mFacebookCallbackManager;
	private TextView             mRegistrationLinkTextView;
	private View                 mRootView;
	private TextView             mErrorMessageTextView;
	private Button               mFacebookLoginButton;
	private EditText             mUserNameEmailEditText;
	private EditText             mPasswordEditText;
	private TextView             mForgotPasswordLinkTextView,mPasswordHideShow;
	/**
	 * Shared by two one-time retries: the logout-and-retry in onError and the account registration
	 * after error 141. Both allow a retry only while the count is below 1, and onSuccess resets it
	 * to 0.
	 */
	private int                  facebookLoginAttemptUponErrorCount;
	public static final String   TAG = LoginFragment.class.getSimpleName();



	/**
	 * The framework re-creates fragments through a public no-argument constructor, so state must
	 * travel in arguments or saved state, not in constructor parameters.
	 */
	public LoginFragment() {

	}
	
	/**
	 * Fragments built here replace content inside the host activity when navigating, instead of
	 * starting new activities.
	 */
	public static LoginFragment newInstance ()
	{
		Bundle args = new Bundle();
		args.putBoolean(SINGLE_ACTIVITY_MULTIPLE_FRAGMENT_MODE, true);
		LoginFragment fragment = new LoginFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The Facebook SDK is initialized here because onCreate runs before onCreateView, where
		// the CallbackManager is created.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		// This is to deal with App minimization, background or activity destruction reasons
		Bundle args = getArguments();
		// Arguments take priority; saved state is read only when the fragment has no arguments.
		if(args != null)
		{// Activity creation from a fresh start
			mSingleActivityMultipleFragmentMode = args.getBoolean(
			SINGLE_ACTIVITY_MULTIPLE_FRAGMENT_MODE);
		}
		else
		{
			if(savedInstanceState != null)
			{// If created from an app background
				// or activity destruction events
				mSingleActivityMultipleFragmentMode = savedInstanceState.
				getBoolean(SINGLE_ACTIVITY_MULTIPLE_FRAGMENT_MODE);
			}
		}
		//Track page views
		BaseTracker.getInstance().trackPage(
				"login", 
				LoginManager.getInstance(getActivity()).getUserGuid(),
				LoginManager.getInstance(getActivity()).getAccountType(),
				LoginManager.getInstance(getActivity()).getLoginType(),
				LoginManager.getInstance(getActivity()).getUserCountryName(),
				LoginManager.getInstance(getActivity()).getPrizmCode(),
				LoginManager.getInstance(getActivity()).isUserLoggedIn());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Writes the flag under the same key that onCreate reads, so the mode survives the
		// activity being destroyed and re-created.
		outState.putBoolean(SINGLE_ACTIVITY_MULTIPLE_FRAGMENT_MODE, mSingleActivityMultipleFragmentMode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		mRootView = inflater.inflate(R.layout.fragment_login, container, false);
		//Initializing all views
		findViews();
		//Initializing TGAM button
		initializeTgamLoginBtn();

		//Initializing Facebook button
		initializeFacebookBtn();

		//Initializing Create an account link
		initializeCreateAnAccountLink();

		//Initializing user input fields
		initializeUsernamePasswordFields();

		//Initializing Forgot Password
		initializeForgotPassword();

		return mRootView;
	}

	private void initializeForgotPassword ()
	{
		mForgotPasswordLinkTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// In fragment mode, ForgotPasswordFragment replaces the content view and the
				// transaction goes on the back stack, so Back returns to this screen.
				if(mSingleActivityMultipleFragmentMode)
				{

					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					fragmentManager.beginTransaction()
							.addToBackStack(null)
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
							.replace(android.R.id.content, ForgotPasswordFragment.newInstance(), ForgotPasswordFragment.TAG)
							.commit();

				} else
				{
					// CLEAR_TOP with SINGLE_TOP reuses an existing ForgotPasswordActivity on the
					// task stack rather than stacking a second copy.
					Intent intent = new Intent(getActivity(),ForgotPasswordActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		});
	}


	private void initializeUsernamePasswordFields ()
	{
		// One watcher serves both fields, so an edit in either field re-checks the pair.
		TextWatcher textWatcher = new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// runValidation already swaps the background; this branch also sets the button's
				// enabled state to match.
				if(runValidation())
				{
					setButtonBackground(mTgamLoginButton, R.drawable.btn_submit_enabled);
					mTgamLoginButton.setEnabled(true);
				} else
				{
					setButtonBackground(mTgamLoginButton, R.drawable.btn_submit_disabled);
					mTgamLoginButton.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		};

		mUserNameEmailEditText.addTextChangedListener(textWatcher);
		mPasswordEditText.addTextChangedListener(textWatcher);

		// Makes the keyboard show a Go action, which the listener below treats as pressing the
		// sign-in button.
		mPasswordEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
		mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// Goes through submitLogin, which validates again, so pressing Go with an empty
				// field shows the login error instead of sending a request.
				if(actionId == EditorInfo.IME_ACTION_GO)
				{
					//Submit the form
					submitLogin();
					handled = true;
				} else
				{
					Log.d(TAG, "onEditorAction: Action " + actionId + " was interpreted. Not handled.");
				}
				return handled;
			}
		});

		//To Show & Hide Password
		mPasswordHideShow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the plain-text method counts as shown; any other method is treated as
				// hidden, so the first click reveals the password.
				if(mPasswordEditText.getTransformationMethod().equals(HideReturnsTransformationMethod.getInstance()))
				{
					mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					mPasswordHideShow.setText(getString(R.string.password_show));
				} else
				{
					mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					mPasswordHideShow.setText(getString(R.string.password_hide));
				}

				// Puts the cursor back at the end of the text after the display method changes.
				mPasswordEditText.setSelection(mPasswordEditText.getText().length());
			}
		});
	}

	private void initializeFacebookBtn ()
	{
		mFacebookLoginButton = (Button)mRootView.findViewById(R.id.login_button);
		mFacebookCallbackManager = CallbackManager.Factory.create();
		// A null method removes the button's text transformation, so the label keeps the case
		// given in the layout.
		mFacebookLoginButton.setTransformationMethod(null);

		//noinspection unchecked
		final FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>()
		{

			@Override
			public void onSuccess(LoginResult loginResult)
			{
				Log.d(TAG, "onSuccess() called with: loginResult = [" + loginResult + "]");
				// Each Facebook sign-in gets its own retry and its own registration attempt.
				facebookLoginAttemptUponErrorCount = 0;
				loginToTGAMAccountWithFacebook(loginResult);
			}

			@Override
			public void onCancel()
			{
				Log.d(TAG, "onCancel(): User had cancelled the Facebook login dialog.");

			}

			@Override
			public void onError(FacebookException exception)
			{
				// Only a FacebookAuthorizationException, with a current access token present, and
				// with the counter still at 0 leads to the logout-and-retry; any other error goes
				// to the toast branch.
				Log.d(TAG, "onError() called with: exception = [" + exception.getMessage() + "]");
				// An authorization error while a token from a previous Facebook session is still
				// present: log out of that session and retry the login once.
				if(exception instanceof FacebookAuthorizationException
						&& AccessToken.getCurrentAccessToken() != null && facebookLoginAttemptUponErrorCount < 1)
				{
					Log.e(TAG, "onError: There is a valid token from the previous user");
					com.facebook.login.LoginManager.getInstance().logOut();
					com.facebook.login.LoginManager
					.getInstance()
					.logInWithReadPermissions(LoginFragment.this, Arrays.asList(
					"email", "public_profile"));
					// After one retry the count is 1, so a second authorization error goes to the
					// toast branch instead of retrying again.
					facebookLoginAttemptUponErrorCount += 1;
				} else
				{//Showing a toast message for the user to not freak out
					Toast.makeText(getActivity(), R.string.facebook_sign_in_unsuccessful, Toast.LENGTH_SHORT).show();
					//We want to get out of here also
					if(mSingleActivityMultipleFragmentMode)
					{//Still in the container activity single_multiple modes
						// In fragment mode the screen closes by removing only this fragment from
						// its activity.
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						fragmentManager.beginTransaction()
						.remove(LoginFragment.this)
						.commit();
					} else
					{//Only one activity and one fragment, relaunching the app
						// Otherwise the app's own launch intent is restarted with CLEAR_TOP and
						// SINGLE_TOP, which leaves this screen.
						Intent launchIntent = getActivity()
						.getPackageManager()
						.getLaunchIntentForPackage(getContext().getPackageName());
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(launchIntent);
					}
				}
			}
		};
		mFacebookLoginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//Initiating login for registered callback
				com.facebook.login.LoginManager facebookLoginManager = com.facebook.login.LoginManager.getInstance();
				// The callback is registered again on every click, right before the login starts,
				// and it is only reached through the forwarding in onActivityResult.
				facebookLoginManager.registerCallback(mFacebookCallbackManager, loginCallback);
				facebookLoginManager.logInWithReadPermissions(LoginFragment.this, Arrays.asList("email", "public_profile"));
			}
		});
	}

	private void loginToTGAMAccountWithFacebook (final LoginResult loginResult)
	{
		Log.d(TAG, "loginToTGAMAccountWithFacebook");
		// The server request carries the Facebook access token string, not the user's email or
		// password.
		SocialLogin facebookLoginRequest = new SocialLogin(getActivity(),loginResult.getAccessToken().getToken());
		//noinspection unchecked
		Callback<LoginResponse> loginResponseCallback = new Callback<LoginResponse>()
		{
			@Override
			public void success(LoginResponse loginResponse, Response response)
			{
				Log.d(TAG, "success() returned: Login successful via Facebook");
				// As on the password path, a response that arrives after the fragment has left its
				// activity is only logged and not saved.
				if(getActivity() == null)
				{
					Log.d(TAG, "success() called but activity reference was null");
					return;
				}
				// The login is stored and the type is marked as Facebook before the app is
				// relaunched, so the relaunched screens see a signed-in user.
				LoginManager.getInstance(getActivity()).saveLogin(loginResponse);
				LoginManager.getInstance(getActivity()).setLoginType(LoginManager.LoginType.FB);

				//Hiding keyboard after a successful sign in
				hideSoftKeyboard();

				//Track login event
				BaseTracker.getInstance().trackLoginEvent();
				Toast.makeText(getActivity(), R.string.facebook_sign_in_successful, Toast.LENGTH_SHORT).show();
				//Launch the app with a fresh start
				Intent launchIntent = getActivity()
				.getPackageManager()
				.getLaunchIntentForPackage(getContext().getPackageName());
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The app restarts from its launch activity, and CLEAR_TOP removes the screens
				// above it.
				startActivity(launchIntent);
			}

			@Override
			public void failure(RetrofitError retrofitError)
			{
				Log.d(TAG, "failure() called with: retrofitError = [" + retrofitError.getMessage() + "] cause = [ " + retrofitError.getCause() + " ]");
				// Nothing is registered or shown once the fragment has left its activity.
				if(getActivity() == null)
				{
					return;
				}
				List<com.melmeza.models.Error> errorList = ApiErrorUtil.parseApiError(retrofitError);
				// Errors are keyed by their numeric code; if two errors share a code, the later
				// message replaces the earlier one.
				SparseArray<String> errorMessagesByCode = new SparseArray<>();
				for(com.melmeza.models.Error current : errorList)
				{
					errorMessagesByCode.put(current.getCode(), current.getMessage());
				}

				// Error 141: no social mapping for this token yet, so register the account once
				if(errorMessagesByCode.get(ApiErrorUtil.ERROR_CODE_141) != null && facebookLoginAttemptUponErrorCount < 1)
				{
					String errorMessage = errorMessagesByCode.get(ApiErrorUtil.ERROR_CODE_141);
					Log.d(TAG, "No social mapping found for this facebook token. Registering new account now ... " +
							retrofitError.getMessage() + " Message: " + errorMessage);

					// Example: the first 141 error starts a registration and raises the count to
					// 1; if the login that follows registration returns 141 again, the count is no
					// longer below 1, so the user gets the failure toast instead of a loop.
					registerAndLoginWithFacebook(loginResult);
					facebookLoginAttemptUponErrorCount +=1;
				}
				else
				{
					Log.d(TAG, "failure() returned: Error doesn't contain 141: " + retrofitError.getMessage());
					// Any server error without code 141, or a repeated 141, ends the Facebook
					// attempt with a toast only.
					Toast.makeText(getActivity(), R.string.facebook_sign_in_unsuccessful, Toast.LENGTH_SHORT).show();
				}
			}
		};

		//Login
		TgamApiService
		.getUserManagementApi()
		.login("Facebook", facebookLoginRequest, loginResponseCallback);
	}
	
	private void initializeTgamLoginBtn ()
	{
		// Starts with the disabled background; after that, the text watcher switches both the
		// background and the enabled state.
		setButtonBackground(mTgamLoginButton, R.drawable.btn_submit_disabled);
		mTgamLoginButton.setTransformationMethod(null);
		mTgamLoginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitLogin();
			}
		});
	}

	private void submitLogin ()
	{
		// Hides the previous error message before each new attempt.
		mErrorMessageTextView.setVisibility(View.INVISIBLE);
		if(runValidation())
		{

			Login tgamLoginRequest = new Login(getActivity());
			//Get username & password values
			tgamLoginRequest.setEmail(getEmailAddress());
			tgamLoginRequest.setPassword(getPasswordValue());
			//Store the email
			LoginManager.getInstance(getActivity()).setUserEmail(getEmailAddress());
			//noinspection unchecked
			Callback<LoginResponse> loginResponseCallback = new Callback<LoginResponse>()
			{
				@Override
				public void success(final LoginResponse loginResponse, Response response)
				{

					// If the reply arrives after the fragment has left its activity, nothing is
					// saved and the reply is only logged.
					if(getActivity() != null)
					{
						LoginManager.getInstance(getActivity()).saveLogin(loginResponse);
						LoginManager.getInstance(getActivity()).setLoginType(LoginManager.LoginType.TGAM);
						//Track login event
						BaseTracker.getInstance().trackLoginEvent();
						//Hiding keyboard after a successful sign in
						hideSoftKeyboard();
						// The toast, the activity result and finish run on the UI thread, after
						// the login has been saved.
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(getActivity(), R.string.generic_sign_in_successful, Toast.LENGTH_SHORT).show();
								getActivity().setResult(3);
								getActivity().finish();
							}
						});
					} else
					{
						Log.d(TAG, "success() called with: loginResponse = [" + loginResponse + "], response = [" + response + "] but activity reference was null");
					}

				}

				@Override
				public void failure(RetrofitError retrofitError)
				{
					String errorMessage;
					List<com.melmeza.models.Error> errorList = ApiErrorUtil.parseApiError(retrofitError);
					// Only the first parsed error is shown; an empty list falls back to the
					// generic error text.
					if ( !errorList.isEmpty() )
					{
						errorMessage = errorList.get(0).getMessage();
					}
					else
					{
						errorMessage = getString(R.string.generic_error);
						Log.e(TAG, "failure() called with: error = [" + retrofitError + "] but there were no errors attached.");
					}


					// The password path shows server errors inline in the error view, while the
					// Facebook paths use toasts.
					mErrorMessageTextView.setText(errorMessage);
					mErrorMessageTextView.setVisibility(View.VISIBLE);
				}
			};

			//Login api call
			TgamApiService
			.getUserManagementApi()
			.login(tgamLoginRequest, loginResponseCallback);
		} else
		{
			// Reached when either field is empty or only whitespace.
			mErrorMessageTextView.setText(getText(R.string.login_error));
			mErrorMessageTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This is the method to find all views.
	 */
	private void findViews ()
	{
		// The Facebook button is not looked up here; initializeFacebookBtn finds it itself.
		mRegistrationLinkTextView = (TextView)mRootView.findViewById(R.id.registration_title);
		mUserNameEmailEditText = (EditText)mRootView.findViewById(R.id.txt_email);
		mPasswordEditText = (EditText)mRootView.findViewById(R.id.txt_password);
		mPasswordHideShow = (TextView)mRootView.findViewById(R.id.password_show_hide);
		mTgamLoginButton = (Button)mRootView.findViewById(R.id.btn_sign_in);
		mErrorMessageTextView = (TextView)mRootView.findViewById(R.id.error_message);
		mForgotPasswordLinkTextView = (TextView)mRootView.findViewById(R.id.forgot_password);
	}

	private void initializeCreateAnAccountLink ()
	{
		String part1Str = getString(R.string.login_dont_have_account);
		String part2Str = getString(R.string.login_create_an_account);
		// The two strings are joined with one space, so the second string is always the tail of
		// the final text.
		String textStr = String.format("%s %s", part1Str, part2Str);

		// The SPANNABLE buffer type makes getText return a Spannable, which the cast on the next
		// line relies on.
		mRegistrationLinkTextView.setText(textStr, TextView.BufferType.SPANNABLE);
		Spannable spannableString = (Spannable)mRegistrationLinkTextView.getText();

		// Example: with a first part of length 10 and a second part of length 6, the text has
		// length 17, so the span runs from 11 to 17 and colours only the second part.
		int part2StartIndex = textStr.length() - part2Str.length();
		int part2EndIndex = part2StartIndex + part2Str.length();

		spannableString.setSpan(
		new ForegroundColorSpan(getResources().getColor(R.color.red_brick)),
		part2StartIndex,
		part2EndIndex,
		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
		);

		//Setting OnClick listener
		mRegistrationLinkTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same navigation choice as the forgot-password link: replace the content in
				// fragment mode, or start RegisterActivity otherwise.
				if(mSingleActivityMultipleFragmentMode)
				{
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					fragmentManager.beginTransaction()
					.addToBackStack(null)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.replace(android.R.id.content, RegistrationFragment.newInstance(), RegistrationFragment.TAG)
					.commit();
				} else
				{
					Intent intent = new Intent(getActivity(), RegisterActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}

			}
		});
	}
	
	/**
	 * Each field must have at least one character after trimming, so a value of three spaces
	 * fails. The method also hides the error message on success and swaps the button background,
	 * so calling it changes the UI as well as returning a result.
	 */
	public boolean runValidation()
	{
		boolean isValid = true;
		//Checking provided email address
		boolean isEmailValid = mUserNameEmailEditText.getText().toString().trim().length() != 0;
		//Checking provided password value
		boolean isPasswordValid = mPasswordEditText.getText().toString().trim().length() != 0;
		
		if(isEmailValid && isPasswordValid)
		{
			mErrorMessageTextView.setVisibility(View.INVISIBLE);
			setButtonBackground(mTgamLoginButton, R.drawable.btn_submit_enabled);
		}
		else
		{
			isValid = false;
			setButtonBackground(mTgamLoginButton, R.drawable.btn_submit_disabled);
		}
		
		return isValid;
	}

	public void hideSoftKeyboard ()
	{
		// If no view has focus there is no window token to use, and the keyboard is left as it is.
		if(getActivity().getCurrentFocus() != null)
		{
			InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * This is the method to return email address provided
	 */
	public String getEmailAddress()
	{
		// Returns the text untrimmed, so leading or trailing spaces are sent to the server and
		// stored as the user email.
		return mUserNameEmailEditText.getText().toString();
	}
	
	/**
	 * This is the method to return password value provided
	 */
	public String getPasswordValue()
	{
		return mPasswordEditText.getText().toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result from the Facebook login activity to the callback manager, which then
		// calls loginCallback.
		mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setButtonBackground (Button button, int backgroundDrawableRes)
	{
		final int sdk = Build.VERSION.SDK_INT;
		Drawable drawable;

		// From API 21 the drawable is loaded with a null theme; older versions use the deprecated
		// overload without a theme.
		if(sdk >= Build.VERSION_CODES.LOLLIPOP)
		{
			drawable = getResources().getDrawable(backgroundDrawableRes, null);
		} else
		{
			//noinspection deprecation
			drawable = getResources().getDrawable(backgroundDrawableRes);
		}

		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if (sdk < Build.VERSION_CODES.JELLY_BEAN)
		{
			//noinspection deprecation
			button.setBackgroundDrawable(drawable);
		} else
		{
			button.setBackground(drawable);
		}
	}

	private void registerAndLoginWithFacebook (final LoginResult loginResult)
	{
		Log.d(TAG, "registerAndLoginWithFacebook() called with: loginResult = [" + loginResult + "]");

		// The same token is reused later by loginToTGAMAccountWithFacebook through the loginResult
		// passed along.
		String accessToken = loginResult.getAccessToken().getToken();

		// Initializing login request object
		SocialLogin facebookLoginRequest = new SocialLogin(getActivity() , accessToken);

		// Will attempt to create a social mapping for that token if possible
		Log.d(TAG, "Attempting to register a new account with Facebook Access Token ...");
		// Sends the same token request to the register endpoint instead of login; on success it
		// calls loginToTGAMAccountWithFacebook again to sign in.
		TgamApiService.getUserManagementApi().register("Facebook",facebookLoginRequest, new Callback<UserResponse>()
		{
			@Override
			public void success(UserResponse userResponse, Response response)
			{
				Log.d(TAG, "success() returned: Account successfully registered.");

				// No sign-in follows once the fragment has left its activity.
				if(getActivity() == null)
				{
					return;
				}
				loginToTGAMAccountWithFacebook(loginResult);
			}

			@Override
			public void failure(RetrofitError error)
			{
				Log.d(TAG, "failure() called with: retrofitError = [" + error.getMessage() + "]");
				if(getActivity() == null)
				{
					return;
				}

				String errorMessage = null;

				List<com.melmeza.models.Error> errorList = ApiErrorUtil.parseApiError(error);
				// As on the password path, only the first server error is shown, here in a toast,
				// and an empty list falls back to the generic error text.
				if ( !errorList.isEmpty() )
				{
					errorMessage = errorList.get(0).getMessage();
					Log.d(TAG, "failure() returned: Account could not be registered via Facebook. " +
							"Status: " + error.getMessage() + " Message: " + errorMessage);
				}
				else
				{
					errorMessage = getString(R.string.generic_error);
				}

				//Showing a toast message for the user to not freak out
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();

			}
		});


	}
	
}
