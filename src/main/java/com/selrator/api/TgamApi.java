/*
 * Runs each backend call the app needs (navigation sections, section fronts, articles, search,
 * user profile and onboarding) on a shared pool of three worker threads. Each method builds a
 * request from a RequestInfo or a request class, wraps it in a RequestHandle, hands the blocking
 * execute() call to the pool and returns the handle at once. Results and ApiExceptions go back
 * through the ApiListener together with the shared Handler, so delivery can be routed to the
 * thread that built this object. The onboarding methods read and write the user kept by
 * PreferencesManager, so registering comes before verifying, updating, resending or deleting, all
 * of which need that stored user.
 */
package com.selrator.api;

import android.os.Handler;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.inject.Singleton;
import com.selrator.api.dao.DatabaseHelper;
import com.selrator.api.models.Article;
import com.selrator.api.models.BasicOnboardingResponse;
import com.selrator.api.models.SearchResult;
import com.selrator.api.models.SectionFrontResponse;
import com.selrator.api.models.User;
import com.selrator.api.models.UserInfo;
import com.selrator.api.models.UserRegistrationInfo;
import com.selrator.api.models.UserRegistrationResponse;
import com.selrator.api.requests.ApiRequest;
import com.selrator.api.requests.ApiUrls;
import com.selrator.api.requests.ArticleApiRequest;
import com.selrator.api.requests.GenericApiRequest;
import com.selrator.api.requests.OnboardingApiRequest;
import com.selrator.api.requests.RequestHandle;
import com.selrator.api.requests.RequestInfo;
import com.selrator.api.requests.SearchApiRequest;
import com.selrator.api.requests.SearchArticleApiRequest;
import com.selrator.models.SectionFront;
import com.selrator.utils.Logger;
import com.selrator.utils.PreferencesManager;
import com.melmeza.LoginManager;
import com.melmeza.models.NavigationResponse;
import com.melmeza.models.Section;
import com.melmeza.models.UserResponse;
import com.melmeza.network.AuthorizationHeaderBuilder;
import com.melmeza.network.TgamApiService;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Guice builds a single instance, so every caller shares the same thread pool and Handler.
 */
@Singleton
public class TgamApi implements Api {

    /**
     * At most three requests execute at the same time; further runnables wait in the pool's queue
     * until a thread frees up.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * The no-argument Android Handler binds to the Looper of the thread that creates this object,
     * so that thread must have a Looper, and callbacks given this handler can be posted back to
     * it.
     */
    private Handler handler=new Handler();

    /**
     * Fetches the navigation list and passes its contents to the listener; an ApiException from
     * execute() is passed to the listener as a failure instead.
     */
    @Override
    public RequestHandle fetchSections(final ApiListener<List<Section>> listener) {

        RequestInfo requestInfo = new RequestInfo(ApiUrls.getNavigationRequestUrl(), NavigationResponse.class);
        final GenericApiRequest<NavigationResponse> request = new GenericApiRequest<>(requestInfo);
        final RequestHandle requestHandle = new RequestHandle(RequestName.FETCH_SECTIONS, request);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NavigationResponse response = request.execute();
                    listener.invokeOnSuccess(handler, requestHandle, response.getContents());
                } catch (ApiException e) {
                    listener.invokeOnFailure(handler, requestHandle, e);
                }
            }
        });

        return requestHandle;
    }

    /**
     * Fetches one section's front, passing the section id as text, the front URL and forceFetch
     * into the RequestInfo, then wraps the response with its id in a SectionFront.
     */
    @Override
    public RequestHandle fetchSectionFront(final int sectionId, final boolean forceFetch, final ApiListener<SectionFront> listener) {

        RequestInfo requestInfo = new RequestInfo(String.valueOf(sectionId), ApiUrls.getSectionFrontUrl(sectionId), forceFetch, SectionFrontResponse.class);
        final GenericApiRequest<SectionFrontResponse> request = new GenericApiRequest<>(requestInfo);
        final RequestHandle requestHandle = new RequestHandle(RequestName.FETCH_SECTION_FRONT, request);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SectionFrontResponse response = request.execute();
                    // The response alone does not carry the id used here, so sectionId is passed
                    // in to build the SectionFront.
                    SectionFront sectionFront = new SectionFront(sectionId, response);
                    listener.invokeOnSuccess(handler, requestHandle, sectionFront);
                } catch (ApiException e) {
                    listener.invokeOnFailure(handler, requestHandle, e);
                }
            }
        });

        return requestHandle;
    }

    /**
     * Chains two requests on one worker thread: navigation first, then the front of the first
     * section, and returns that front's articles.
     */
    @Override
    public RequestHandle fetchWidgetArticles(final boolean forceFetch, final ApiListener<List<Article>> listener) {

        // The handle starts with no request because the request it should point at changes between
        // the two stages.
        final RequestHandle requestHandle = new RequestHandle(RequestName.FETCH_WIDGET_ARTICLES);

        executorService.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    // Fetch all sections
                    RequestInfo requestInfo = new RequestInfo(ApiUrls.getNavigationRequestUrl(), NavigationResponse.class);
                    // Storing each stage's request on the handle keeps requestHandle.apiRequest
                    // pointing at whichever request is running now.
                    requestHandle.apiRequest = new GenericApiRequest<>(requestInfo);
                    // The cast is needed because apiRequest is declared more generally; it matches
                    // the GenericApiRequest assigned just above.
                    NavigationResponse navigationResponse = ((GenericApiRequest<NavigationResponse>)requestHandle.apiRequest).execute();

                    List<Section> sections = navigationResponse.getContents();
                    // An empty or null section list cannot give a first section id, so it is
                    // turned into an ApiException and reported through the catch below.
                    if (sections == null || sections.size() == 0)
                        throw new ApiException("Sections data not available");

                    // Fetch the front of the first section
                    int sectionId = sections.get(0).id;

                    requestInfo = new RequestInfo(String.valueOf(sectionId), ApiUrls.getSectionFrontUrl(sectionId), forceFetch, SectionFrontResponse.class);
                    requestHandle.apiRequest = new GenericApiRequest<>(requestInfo);
                    SectionFrontResponse sectionFrontResponse = ((GenericApiRequest<SectionFrontResponse>)requestHandle.apiRequest).execute();
                    SectionFront sectionFront = new SectionFront(sectionId, sectionFrontResponse);

                    listener.invokeOnSuccess(handler, requestHandle, sectionFront.articles);

                } catch (ApiException e) {
                    listener.invokeOnFailure(handler, requestHandle, e);
                } finally {
                    // Runs after success and after failure alike, so stale cached data is cleaned
                    // each time the widget fetch finishes.
                    DatabaseHelper.getInstance().cleanStaleDataAsync();
                }
            }
        });

        return requestHandle;
    }

    /**
     * Fetches a single article by reusing the list request with a one-element id list and
     * forceFetch set to false.
     */
    @Override
    public RequestHandle fetchArticle(final String articleId, final ApiListener<Article> listener) {

        final ArticleApiRequest request = new ArticleApiRequest(Lists.newArrayList(articleId), false);
        final RequestHandle requestHandle = new RequestHandle(RequestName.FETCH_ARTICLE, request);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Article> articles = request.execute();
                    // An empty result is not an exception from the request, so it is turned into
                    // an "Article Not Found!" failure here; when several come back, only the first
                    // is passed on.
                    if (articles.size() > 0) {
                        listener.invokeOnSuccess(handler, requestHandle, articles.get(0));
                    } else {
                        listener.invokeOnFailure(handler, requestHandle, new ApiException("Article Not Found!"));
                    }
                } catch (ApiException e) {
                    listener.invokeOnFailure(handler, requestHandle, e);
                }
            }
        });

        return requestHandle;
    }

    /**
     * Fetches a batch of articles by id and passes the list through unchanged, including when it
     * is empty.
     */
    @Override
    public RequestHandle fetchArticles(final List<String> articleIds, final boolean forceFetch, final ApiListener<List<Article>> listener) {

        final ArticleApiRequest request = new ArticleApiRequest(articleIds, forceFetch);
        final RequestHandle requestHandle = new RequestHandle(RequestName.FETCH_ARTICLES, request);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Article> articles = request.execute();
                    listener.invokeOnSuccess(handler, requestHandle, articles);
                } catch (ApiException e) {
                    listener.invokeOnFailure(handler, requestHandle, e);
                }
            }
        });

        return requestHandle;
    }

    /**
     * Runs a search for the given text and passes the SearchResult to the listener.
     */
    @Override
    public RequestHandle search(final String searchValue, final ApiListener<SearchResult> listener) {

        final SearchApiRequest request = new SearchApiRequest(searchValue);
        final RequestHandle requestHandle = new RequestHandle(RequestName.SEARCH_ARTICLE, request);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SearchResult searchResult = request.execute();
                    listener.invokeOnSuccess(handler, requestHandle, searchResult);
                } catch (ApiException e) {
                    listener.invokeOnFailure(handler, requestHandle, e);
                }
            }
        });

        return requestHandle;
    }

    /**
     * Fetches article stubs for the given ids using the search request class instead of the full
     * article request.
     */
    @Override
    public RequestHandle fetchArticleStubs(final List<String> articleIds, final ApiListener<List<Article>> listener) {

        final SearchArticleApiRequest request = new SearchArticleApiRequest(articleIds);
        final RequestHandle requestHandle = new RequestHandle(RequestName.FETCH_ARTICLE_STUBS, request);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Article> articles = request.execute();
                    listener.invokeOnSuccess(handler, requestHandle, articles);
                } catch (ApiException e) {
                    listener.invokeOnFailure(handler, requestHandle, e);
                }
            }
        });

        return requestHandle;
    }

    /**
     * Returns the cached user when one is stored; otherwise asks the user management service for
     * the profile and caches it. The returned handle carries no request.
     */
    @Override
    public RequestHandle fetchUser(final ApiListener<User> listener, final LoginManager loginManager){
        final RequestHandle requestHandle = new RequestHandle(RequestName.FETCH_USER);

            // This check runs on the calling thread, so a cached user reaches the listener before
            // this method returns, and without the Handler.
            User user = PreferencesManager.getUser();

            if(user != null){
                listener.invokeOnSuccess(user);
            }else{
                // The header is built from a fixed site value plus the auth and gamsso tokens held
                // by the login manager.
                String apiHeader = new AuthorizationHeaderBuilder()
                        .withSite("GNEWS")
                        .withAuth(loginManager.getAuthToken())
                        .withGamsso(loginManager.getGamssoToken())
                        .build();

                TgamApiService.getUserManagementApi().getUser(apiHeader, new Callback<UserResponse>() {
                    @Override
                    public void success(UserResponse userResponse, Response response) {
                        UserResponse.Response userResponseData = userResponse.getResponse();

                        User user = new User();
                        user.info.firstName = userResponseData.getFirstName();
                        user.info.lastName = userResponseData.getLastName();
                        // The email comes from the login manager, not from the service response;
                        // the other fields are copied from the response.
                        user.info.email = loginManager.getUserEmail();
                        user.info.postalCode = userResponseData.getPostalCode();
                        user.info.countryCode = userResponseData.getCountryCode();
                        user.info.uniqueUserId = userResponseData.getUserGuid();

                        // Caching the user means later calls, and the onboarding methods that read
                        // the stored user, skip this network call.
                        PreferencesManager.setUser(user);
                        listener.invokeOnSuccess(user);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Only the Retrofit error message is kept when it is wrapped as an
                        // ApiException.
                        listener.invokeOnFailure(handler, requestHandle, new ApiException(error.getMessage()));
                    }

                });
            }
        return requestHandle;
    }

    /**
     * Registers the user with a POST of the JSON-serialised profile and stores the returned
     * profile as a REGISTERED user. The listener may be null.
     */
    @Override
    public RequestHandle registerUser(UserInfo userInfo, final ApiListener<Boolean> listener){
        // When a registration is already recorded, no request is built; failure is reported
        // synchronously without the Handler and null is returned in place of a handle.
        if(PreferencesManager.isUserRegistered()){
            //user is already registered
            if(listener!=null)
                listener.invokeOnFailure(new ApiException("User is already registered!"));
            return null;
        }

        // Build api request
        RequestInfo requestInfo = new RequestInfo(ApiUrls.getUserRegistrationUrl(), UserRegistrationResponse.class);
        requestInfo.requestType = ApiRequest.RequestType.POST;
        // The UserInfo is wrapped in UserRegistrationInfo before Gson turns it into the JSON
        // request body.
        requestInfo.requestBody = new Gson().toJson(new UserRegistrationInfo(userInfo));

        final OnboardingApiRequest<UserRegistrationResponse> request = new OnboardingApiRequest<>(requestInfo);
        final RequestHandle requestHandle = new RequestHandle(RequestName.REGISTER_USER, request);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserRegistrationResponse response = request.execute();
                    // The stored user is built from the server's response, not from the userInfo
                    // passed in, so fields the server fills in are kept.
                    PreferencesManager.setUser(new User(User.Status.REGISTERED, response.response));

                    if(listener!=null)
                        listener.invokeOnSuccess(handler, requestHandle, true);
                } catch (ApiException e) {
                    if(listener!=null)
                        listener.invokeOnFailure(handler, requestHandle, e);
                }
            }
        });

        return requestHandle;
    }

    /**
     * Sends the activation code with a PUT to the stored user's verification URL and marks the
     * user VERIFIED when the response has no errors.
     */
    @Override
    public RequestHandle verifyUser(String activationCode, final ApiListener<Boolean> listener){

        // Returns null without a request when the user is already verified, and likewise below
        // when no user is stored; the listener, if any, hears of it synchronously.
        if(PreferencesManager.isUserVerified()){
            //user is already verified
            if(listener!=null)
                listener.invokeOnFailure(new ApiException("User is already verified!"));
            return null;
        }

        User user = PreferencesManager.getUser();

        if(user == null) {
            if(listener!=null)
                listener.invokeOnFailure(new ApiException("user info is required to verify user"));
            return null;
        }

        RequestInfo requestInfo = new RequestInfo(ApiUrls.getUserVerificationUrl(user.info.uniqueUserId), BasicOnboardingResponse.class);
        requestInfo.requestType = ApiRequest.RequestType.PUT;
        // The code is JSON-encoded so quotes or backslashes in it stay inside the string value
        String requestTemplate = "{\"activationCode\":%s}";
        // For activation code ABC123 the body becomes {"activationCode":"ABC123"}, because Gson
        // adds the surrounding quotes.
        requestInfo.requestBody = String.format(requestTemplate, new Gson().toJson(activationCode));

        final OnboardingApiRequest<BasicOnboardingResponse> request = new OnboardingApiRequest<>(requestInfo);
        final RequestHandle requestHandle = new RequestHandle(RequestName.VERIFY_USER, request);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BasicOnboardingResponse response = request.execute();
                    // A response with errors is still delivered through onSuccess, with false, so
                    // callers must check the boolean and not only which callback fires.
                    boolean success = !response.hasErrors();
                    if(success){
                        // This changes the user read before the request was queued, then saves it
                        // again, so its status moves to VERIFIED only after the server accepts the
                        // code.
                        user.status = User.Status.VERIFIED;
                        PreferencesManager.setUser(user);
                    }

                    if(listener!=null)
                        listener.invokeOnSuccess(handler, requestHandle, success);
                } catch (ApiException e) {
                    if(listener!=null)
                        listener.invokeOnFailure(handler, requestHandle, e);
                }
            }
        });

        return requestHandle;
    }

    /**
     * Sends the new profile with a PUT to the URL built from the stored user's unique id and
     * replaces the stored profile with the one the server returns.
     */
    @Override
    public RequestHandle updateUserInfo(UserInfo userInfo, final ApiListener<Boolean> listener) {
        User user = PreferencesManager.getUser();

        if(user == null) {
            if(listener!=null)
                listener.invokeOnFailure(new ApiException("user info is required to update user info"));
            return null;
        }

        RequestInfo requestInfo = new RequestInfo(ApiUrls.getUpdateUserInfoUrl(user.info.uniqueUserId), UserRegistrationResponse.class);
        requestInfo.requestType = ApiRequest.RequestType.PUT;
        requestInfo.requestBody = new Gson().toJson(userInfo);

        final OnboardingApiRequest<UserRegistrationResponse> request = new OnboardingApiRequest<>(requestInfo);
        final RequestHandle requestHandle = new RequestHandle(RequestName.UPDATE_USER_INFO, request);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserRegistrationResponse response = request.execute();
                    // The user is read from preferences again here, after the request, so the
                    // server's profile is written over the latest stored copy.
                    User user = PreferencesManager.getUser();
                    user.info = response.response;
                    PreferencesManager.setUser(user);

                    if(listener!=null)
                        listener.invokeOnSuccess(handler, requestHandle, true);
                } catch (ApiException e) {
                    if(listener!=null)
                        listener.invokeOnFailure(handler, requestHandle, e);
                }
            }
        });

        return requestHandle;
    }

    /**
     * Asks for a new activation code with a bodiless POST to the same verification URL that
     * verifyUser sends its PUT to; only the request method differs.
     */
    @Override
    public RequestHandle resendActivationCode(final ApiListener<Boolean> listener) {
        User user = PreferencesManager.getUser();

        if(user == null) {
            if (listener != null)
                listener.invokeOnFailure(new ApiException("user info is required to request resend of activation code"));
            return null;
        }

        RequestInfo requestInfo = new RequestInfo(ApiUrls.getUserVerificationUrl(user.info.uniqueUserId), BasicOnboardingResponse.class);
        requestInfo.requestType = ApiRequest.RequestType.POST;

        final OnboardingApiRequest<BasicOnboardingResponse> request = new OnboardingApiRequest<>(requestInfo);
        final RequestHandle requestHandle = new RequestHandle(RequestName.RESEND_ACTIVATION_CODE, request);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BasicOnboardingResponse response = request.execute();
                    // As in verifyUser, errors in the response come back as onSuccess(false), not
                    // as a failure.
                    boolean success = !response.hasErrors();
                    if(listener!=null)
                        listener.invokeOnSuccess(handler, requestHandle, success);
                } catch (ApiException e) {
                    if(listener!=null)
                        listener.invokeOnFailure(handler, requestHandle, e);
                }
            }
        });

        return requestHandle;
    }

    /**
     * Deletes the server-side registration with a DELETE and then clears the locally stored user.
     */
    @Override
    public RequestHandle deleteRegistration(final ApiListener<Boolean> listener) {

        User user = PreferencesManager.getUser();

        if(user == null) {
            if(listener!=null)
                listener.invokeOnFailure(new ApiException("user info is required to delete registration"));
            return null;
        }

        RequestInfo requestInfo = new RequestInfo(ApiUrls.getDeleteRegistrationUrl(user.info.uniqueUserId), BasicOnboardingResponse.class);
        requestInfo.requestType = ApiRequest.RequestType.DELETE;

        final OnboardingApiRequest<BasicOnboardingResponse> request = new OnboardingApiRequest<>(requestInfo);
        final RequestHandle requestHandle = new RequestHandle(RequestName.DELETE_REGISTRATION, request);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The response body is ignored; only the absence of an ApiException counts as
                    // success.
                    request.execute();
                    // Local user info is cleared only after the request returns, so a failed
                    // delete leaves the stored user in place for another try.
                    PreferencesManager.deleteUserInfo();

                    if(listener!=null)
                        listener.invokeOnSuccess(handler, requestHandle, true);
                } catch (ApiException e) {
                    Logger.d("deleteRegistration: "+e);
                    if(listener!=null)
                        listener.invokeOnFailure(handler, requestHandle, e);
                }
            }
        });

        return requestHandle;
    }
}
