/*
 * Declares the asynchronous calls the client makes for sections, articles, search and the user
 * account. Each call takes an ApiListener that receives the typed result. Each returns a
 * RequestHandle, which ApiListener checks for cancellation before it delivers a callback.
 * User-account operations report their outcome as a Boolean.
 */
package com.selrator.api;

import com.selrator.api.models.Article;
import com.selrator.api.models.SearchResult;
import com.selrator.api.models.User;
import com.selrator.api.models.UserInfo;
import com.selrator.api.requests.RequestHandle;
import com.selrator.models.SectionFront;
import com.melmeza.LoginManager;
import com.melmeza.models.Section;

import java.util.List;

public interface Api
{
    // Section Calls
    RequestHandle fetchSections(ApiListener<List<Section>> apiListener);

    /**
     * forceFetch skips the cached copy and asks the server again.
     */
    RequestHandle fetchSectionFront(int sectionId, boolean forceFetch, ApiListener<SectionFront> apiListener);

    /**
     * forceFetch here means the same as on fetchSectionFront.
     */
    RequestHandle fetchWidgetArticles(boolean forceFetch, ApiListener<List<Article>> apiListener);

    // Article Calls
    RequestHandle fetchArticle(String articleId, ApiListener<Article> apiListener);

    /**
     * Fetches every listed id in one call and delivers the results as a single list.
     */
    RequestHandle fetchArticles(List<String> articleIds, boolean forceFetch, ApiListener<List<Article>> apiListener);

    /**
     * The query string goes in, and one SearchResult comes back rather than a list of articles.
     */
    RequestHandle search(String query, ApiListener<SearchResult> apiListener);

    RequestHandle fetchArticleStubs(List<String> articleIds, ApiListener<List<Article>> apiListener);

    // User Calls
    RequestHandle fetchUser(ApiListener<User> apiListener, LoginManager loginManager);

    RequestHandle registerUser(UserInfo userInfo, ApiListener<Boolean> apiListener);

    RequestHandle verifyUser(String verificationCode, ApiListener<Boolean> apiListener);

    RequestHandle updateUserInfo(UserInfo userInfo, ApiListener<Boolean> apiListener);

    RequestHandle resendActivationCode(ApiListener<Boolean> apiListener);

    RequestHandle deleteRegistration(ApiListener<Boolean> apiListener);
}
