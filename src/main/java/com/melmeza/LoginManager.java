/*
 * Keeps the signed-in user's session in one private preferences file and gives the whole process
 * one shared instance. saveLogin first clears any earlier session, then writes the login
 * response's fields and SSO cookie in one commit. It then fetches the user record and country name
 * over the network and writes those when the callbacks arrive. Getters read straight from the
 * preferences, so they reflect the last commit. isUserLoggedIn gates isUserGuSubscriber, getLogin
 * and getAccountType, and clearLogin signs out of Facebook when its SDK is ready and wipes every
 * key in the file.
 */
package com.melmeza;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.melmeza.models.CountryDetailResponse;
import com.melmeza.models.LoginResponse;
import com.melmeza.models.UserResponse;
import com.melmeza.network.AuthorizationHeaderBuilder;
import com.melmeza.network.TgamApiService;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginManager {
    private static final String TAG = LoginManager.class.getSimpleName();

    /**
     * Name of the preferences file. Every key below lives in it, and clearLogin erases all of them
     * together.
     */
    private static final String LOGIN_PREFERENCES = "LOGIN_PREFERENCES";
    private static final String KEY_LOGIN_EMAIL = "KEY_LOGIN_EMAIL";
    private static final String KEY_SESSION_TOKEN = "KEY_SESSION_TOKEN";
    private static final String KEY_USER_GU_ID = "KEY_USER_GU_ID";
    private static final String KEY_APP_USER_ID = "KEY_APP_USER_ID";
    private static final String KEY_APP_SUBSCRIBER_SESSION_ID = "KEY_APP_SUBSCRIBER_SESSION_ID";
    private static final String KEY_IS_GU_SUBSCRIBER = "KEY_IS_GU_SUBSCRIBER";
    private static final String KEY_LOGIN_SAVED = "KEY_LOGIN_SAVED";
    private static final String KEY_PRIZM_CODE = "KEY_PRIZM_CODE";
    private static final String KEY_SSO_COOKIE = "KEY_SSO_COOKIE";
    private static final String KEY_USER_COUNTRY_NAME = "KEY_USER_COUNTRY_NAME";
    private static final String KEY_LOGIN_TYPE_NAME = "KEY_LOGIN_TYPE";

    private static LoginManager instance;
    private final SharedPreferences prefs;
    /**
     * One editor is shared by every writer, so a commit from any method also writes whatever
     * another method put without committing yet.
     */
    private final SharedPreferences.Editor editor;
    private Context context;

    /**
     * Only the first caller's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }
        return instance;
    }

    private LoginManager(Context context) {
        // The application context is stored, not the caller's, so the shared instance does not
        // hold on to an activity.
        prefs = context.getApplicationContext().
                getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        editor = prefs.edit();
        this.context = context.getApplicationContext();
    }

    public String getAuthToken() {
        return prefs.getString(KEY_SESSION_TOKEN, null);
    }

    public String getUserGuid() {
        return prefs.getString(KEY_USER_GU_ID, null);
    }

    public String getAppUserId() {
        return prefs.getString(KEY_APP_USER_ID, null);
    }

    public String getUserEmail() {
        return prefs.getString(KEY_LOGIN_EMAIL, null);
    }

    public void setUserEmail(String email) {
        // email must not be null, since toString is called on it.
        editor.putString(KEY_LOGIN_EMAIL, email.toString()).commit();
    }

    public boolean isUserGuSubscriber() {
        boolean isUserGuSubscriber = false;
        // The subscriber flag counts only while the login flag is set; otherwise the result is
        // false even if an old subscriber flag remains.
        if (!isUserLoggedIn()) {
            Log.w(TAG, "isUserGuSubscriber: Cannot determine if user is subscriber " +
                    "since no user is logged in. Returning false");
        } else {
            isUserGuSubscriber = prefs.getBoolean(KEY_IS_GU_SUBSCRIBER, false);
        }
        return isUserGuSubscriber;
    }

    public String getAppSubscriberSessionId() {
        return prefs.getString(KEY_APP_SUBSCRIBER_SESSION_ID, null);
    }

    public Boolean isUserLoggedIn() {
        return prefs.getBoolean(KEY_LOGIN_SAVED, false);
    }

    private void setLoginSaved() {
        editor.putBoolean(KEY_LOGIN_SAVED, true).commit();
    }

    public void setIsGuSubscriber(boolean isGuSubscriber) {
        editor.putBoolean(KEY_IS_GU_SUBSCRIBER, isGuSubscriber).commit();
    }

    public void setCountryName(String countryName) {
        editor.putString(KEY_USER_COUNTRY_NAME, countryName).commit();
    }

    public void setLoginType(LoginType loginType) {
        editor.putString(KEY_LOGIN_TYPE_NAME, loginType.toString()).commit();
    }

    public String getLoginType() {
        // The stored value is the enum constant's name, for example "FB", and "NONE" is returned
        // when nothing was saved.
        return prefs.getString(KEY_LOGIN_TYPE_NAME, LoginType.NONE.toString());
    }

    public String getPrizmCode() {
        // Returns an empty string rather than null when no code is saved, unlike the other string
        // getters here.
        return prefs.getString(KEY_PRIZM_CODE, "");
    }

    @Nullable
    public String getUserCountryName() {
        return prefs.getString(KEY_USER_COUNTRY_NAME, null);
    }

    public void saveLogin(LoginResponse loginResponse) {
        // Locks on this instance so two saves cannot interleave their clear and writes; the
        // network callbacks started inside run later, outside the lock.
        synchronized (this) {
            if (this.isUserLoggedIn()) {
                Log.d(TAG, "saveLogin() called with: loginResponse = [" + loginResponse +
                        "]\n A login was found. Clearing saved login now ...");
                clearLogin();
            }

            // Credentials must be committed first, because the next step builds its header from
            // getAuthToken and getGamssoToken, which read the committed values.
            saveLoginCredentials(loginResponse);
            saveAdditionalUserCredentials(loginResponse);
        }
    }

    private void saveLoginCredentials(LoginResponse login) {
        LoginResponse.Response loginResponse = login.getResponse();
        List<LoginResponse.Response.SessionData> sessionData = loginResponse.getSessionData();
        // Only an entry named SSO_COOKIE is kept, and if several match, the last one wins. Its put
        // is written by the chained commit below.
        for(LoginResponse.Response.SessionData data : sessionData) {
            if (data.getName().equals("SSO_COOKIE")) {
                editor.putString(KEY_SSO_COOKIE, data.getValue());
            }
        }

        // The login flag and all session fields go out in a single commit.
        editor.putBoolean(KEY_LOGIN_SAVED, true).
                putString(KEY_USER_GU_ID, loginResponse.getUserGuid()).
                putString(KEY_APP_SUBSCRIBER_SESSION_ID,
                        loginResponse.getAppSubscriberSessionId()).
                putString(KEY_APP_USER_ID, loginResponse.getAppUserId()).
                putBoolean(KEY_IS_GU_SUBSCRIBER, loginResponse.getIsGuSubscriber()).
                putString(KEY_SESSION_TOKEN, loginResponse.getToken()).
                putString(KEY_PRIZM_CODE, loginResponse.getPrizmCode()).
                commit();
    }

    private void saveAdditionalUserCredentials(LoginResponse login) {
        // The header combines the site, the session token and the SSO cookie as just stored;
        // either token is null if the login response lacked it.
        String authorizationHeader = new AuthorizationHeaderBuilder()
                .withSite("GNEWS")
                .withAuth(getAuthToken())
                .withGamsso(getGamssoToken())
                .build();

        // Asynchronous: the country name and prizm code arrive after saveLogin has returned, and
        // this prizm code then replaces the one from the login response. On failure, the prizm
        // code from login stays and no country is written.
        TgamApiService.getUserManagementApi().getUser(authorizationHeader, new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                UserResponse.Response user = userResponse.getResponse();
                setUserCountryNameFromUser(user);
                editor.putString(KEY_PRIZM_CODE, user.getPrizmCode()).commit();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "failure: Could not obtain user to save additional user properties " +
                        error.getMessage());
            }
        });
    }

    public String getGamssoToken() {
        return prefs.getString(KEY_SSO_COOKIE, null);
    }

    private void setUserCountryNameFromUser(UserResponse.Response user) {
        final String countryCode = user.getCountryCode();

        // A second asynchronous request turns the user's country code into a display name, which
        // setCountryName stores on success.
        TgamApiService.getUserManagementApi().getCountryDetail(countryCode, new Callback<CountryDetailResponse>() {
            @Override
            public void success(CountryDetailResponse countryDetailResponse, Response response) {
                setCountryName(countryDetailResponse.getResponse().getName());
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "failure: Could not get country details for " +
                        "countryCode: " + countryCode);
            }
        });
    }

    @Nullable
    public LoginResponse.Response getLogin() {
        // Stays null when no user is logged in. Only five fields are copied back from preferences,
        // so prizm code, SSO cookie and country are not set on the result.
        LoginResponse.Response loginResponse = null;
        if (isUserLoggedIn()) {
            loginResponse = new LoginResponse.Response();
            loginResponse.setUserGuid(getUserGuid());
            loginResponse.setAppSubscriberSessionId(getAppSubscriberSessionId());
            loginResponse.setAppUserId(getAppUserId());
            loginResponse.setIsGuSubscriber(isUserGuSubscriber());
            loginResponse.setToken(getAuthToken());
        }

        return loginResponse;
    }

    public void clearLogin() {
        // Facebook logout is skipped when its SDK is not initialized; the local wipe below still
        // runs.
        if (FacebookSdk.isInitialized()) {
            com.facebook.login.LoginManager facebookLoginManager =
                    com.facebook.login.LoginManager.getInstance();
            facebookLoginManager.logOut();
            Log.i(TAG, "clearLogin: User logged out of Facebook.");
        }

        // Removes every key in the file, including email, login type and country, not only the
        // session fields.
        editor.clear().commit();
    }

    public String getAccountType() {
        String accountType;
        // For example, logged in with the subscriber flag true gives "Premium User", logged in
        // with it false gives "Registered User", and not logged in gives "Anonymous User" whatever
        // the flag.
        if (this.isUserLoggedIn() && this.isUserGuSubscriber()) {
            accountType = "Premium User";
        } else if (this.isUserLoggedIn()) {
            accountType = "Registered User";
        } else {
            accountType = "Anonymous User";
        }
        return accountType;
    }


    /**
     * The constant names are the strings setLoginType stores and getLoginType returns.
     */
    public enum LoginType { TGAM, FB, NONE }
}
