/*
 * Decides whether an article may be shown by matching its home and nav section names against the
 * colour lists in the meter configuration and applying that colour's rule. The home section is
 * tried red, yellow, mellow, green, then the nav section in the same order; the first match picks
 * the rule, and if nothing matches, the paywall is off or the type is not metered, the article
 * stays viewable. Yellow and mellow rules raise the shared mMeterCount and report the new value to
 * the listener. The dry-run path makes the same decision without touching the count or the
 * listener. getColour reports the colour label using the same precedence.
 */
package com.melmeza.paywall.meter;

import android.util.Log;

import com.melmeza.paywall.models.ArticleInfo;
import com.melmeza.paywall.models.MeterInfo;
import com.melmeza.paywall.models.SectionColorInfo;

public class PaywallMeter {
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getName();

    private MeterInfo mMeterInfo;
    /**
     * Number of metered views used so far: seeded by the constructor, raised by the yellow and
     * mellow rules, and overwritten by updateMeterState.
     */
    private int mMeterCount;
    private boolean mSubscriber;
    private OnMeterStateChangedListener mMeterStateChangedListener;

    public PaywallMeter(MeterInfo meterInfo, int meterState, boolean subscriber,
                        OnMeterStateChangedListener meterStateChangedListener) {
        mMeterInfo = meterInfo;
        mMeterCount = meterState;
        mSubscriber = subscriber;
        mMeterStateChangedListener = meterStateChangedListener;
    }

    private boolean isPaywallEnabled() {
        Log.d(TAG, "isPaywallEnabled(): " + mMeterInfo.getMeterState());
        return mMeterInfo.getMeterState();
    }

    private boolean isArticleTypeMetered(ArticleInfo articleInfo) {
        // List.contains uses String.equals, so the type must match a configured entry exactly,
        // including case.
        boolean isMeterted = mMeterInfo.getMeteredArticleType().contains(articleInfo.getArticleType());
        Log.d(TAG, "isArticleTypeMetered(): " + isMeterted);
        return isMeterted;
    }

    /**
     * Each home-section helper has a nav-section twin below that does the same lookup with
     * getNavSectionUniqueName.
     */
    private boolean isHomeSectionGreen(ArticleInfo articleInfo) {
        final boolean isHomeSectionGreen = mMeterInfo.getSectionColorInfo().getGreenArticleSections().
                contains(articleInfo.getHomeSectionUniqueName());

        Log.d(TAG, "isHomeSectionGreen(): " + isHomeSectionGreen);

        return isHomeSectionGreen;
    }

    private boolean isHomeSectionRed(ArticleInfo articleInfo) {
        final boolean isHomeSectionRed = mMeterInfo.getSectionColorInfo().getRedArticleSections().
                contains(articleInfo.getHomeSectionUniqueName());

        Log.d(TAG, "isHomeSectionRed(): " + isHomeSectionRed);

        return isHomeSectionRed;
    }

    private boolean isHomeSectionYellow(ArticleInfo articleInfo) {
        final boolean isHomeSectionYellow = mMeterInfo.getSectionColorInfo().getYellowArticleSections().
                contains(articleInfo.getHomeSectionUniqueName());

        Log.d(TAG, "isHomeSectionYellow(): " + isHomeSectionYellow);

        return isHomeSectionYellow;
    }

    private boolean isHomeSectionMellow(ArticleInfo articleInfo) {
        final boolean isHomeSectionMellow = mMeterInfo.getSectionColorInfo().getMellowArticleSections().
                contains(articleInfo.getHomeSectionUniqueName());

        Log.d(TAG, "isHomeSectionMellow: " + isHomeSectionMellow);

        return isHomeSectionMellow;
    }

    private boolean isNavSectionGreen(ArticleInfo articleInfo) {
        final boolean isNavSectionGreen = mMeterInfo.getSectionColorInfo().getGreenArticleSections().
                contains(articleInfo.getNavSectionUniqueName());

        Log.d(TAG, "isNavSectionGreen(): " + isNavSectionGreen);

        return isNavSectionGreen;
    }

    private boolean isNavSectionRed(ArticleInfo articleInfo) {
        final boolean isNavSectionRed = mMeterInfo.getSectionColorInfo().getRedArticleSections().
                contains(articleInfo.getNavSectionUniqueName());

        Log.d(TAG, "isNavSectionRed(): " + isNavSectionRed);

        return isNavSectionRed;
    }

    private boolean isNavSectionYellow(ArticleInfo articleInfo) {
        final boolean isNavSectionYellow = mMeterInfo.getSectionColorInfo().getYellowArticleSections().
                contains(articleInfo.getNavSectionUniqueName());

        Log.d(TAG, "isNavSectionYellow(): " + isNavSectionYellow);

        return isNavSectionYellow;
    }

    private boolean isNavSectionMellow(ArticleInfo articleInfo) {
        final boolean isNavSectionMellow = mMeterInfo.getSectionColorInfo().getMellowArticleSections().
                contains(articleInfo.getNavSectionUniqueName());

        Log.d(TAG, "isNavSectionMellow: " + isNavSectionMellow);

        return isNavSectionMellow;
    }

    private boolean applyGreenMeterLogic() {
        Log.d(TAG, "applyGreenMeterLogic() viewable: true");
        return true;
    }

    private boolean applyRedMeterLogic() {
        Log.d(TAG, "applyRedMeterLogic(): viewable: " + mSubscriber);
        // Red articles are viewable only to subscribers; the meter count is neither read nor
        // changed.
        return mSubscriber;
    }

    private boolean applyYellowMeterLogic() {
        // Starts from the subscriber flag so that, once the limit is used up, subscribers can
        // still view and others cannot.
        boolean viewable = mSubscriber;

        // With a limit of 5 and a count of 4, the count becomes 5 and the article is viewable; the
        // next yellow article fails 5 < 5 and falls back to mSubscriber.
        if (mMeterCount < mMeterInfo.getMeterLimit()) {
            ++mMeterCount;
            viewable = true;
            // The listener gets the count after the increment, and is called only when a view is
            // actually consumed.
            mMeterStateChangedListener.onChanged(mMeterCount);
        }

        Log.d(TAG, "applyYellowMeterLogic(): viewable: " + viewable);

        return viewable;
    }

    private boolean applyDryRunMellowMeterLogic(){
        Log.d(TAG, "applyDryRunMellowMeterLogic(): viewable:: true");
        return true;
    }

    private boolean applyDryRunGreenMeterLogic(){
        Log.d(TAG, "applyDryRunGreenMeterLogic(): viewable: true");
        return true;
    }

    private boolean applyDryRunRedMeterLogic(){
        Log.d(TAG, "applyDryRunRedMeterLogic(): viewable: " + mSubscriber);
        return mSubscriber;
    }

    private boolean applyDryRunYellowMeterLogic(){
        boolean viewable = mSubscriber;

        // Same test as the yellow rule without the increment, so with a count of 4 and a limit of
        // 5, repeated dry runs keep returning true and leave the count at 4.
        if(mMeterCount < mMeterInfo.getMeterLimit()){
            viewable = true;
        }

        Log.d(TAG, "applyDryRunYellowMeterLogic(): viewable: " + viewable);

        return viewable;
    }

    private boolean applyMellowMeterLogic() {
        // No limit check here: with a limit of 5 and a count of 5 a mellow view still passes and
        // the count becomes 6, which later makes yellow articles unviewable for non-subscribers.
        ++mMeterCount;
        mMeterStateChangedListener.onChanged(mMeterCount);
        Log.d(TAG, "applyMellowMeterLogic(): viewable: true");

        return true;
    }

    /**
     * The passed ArticleInfo of the current article you are on, is checked against the Meter object/JSON response.
     * continuing we check if the article type is even being metered, if not return true.
     * if the article type is being metered, the home section and then the nav section are checked for red/yellow/mellow/green.
     * Red is only viewable for subscribers, yellow is viewable until the meter limit is reached,
     * mellow counts the view but is always viewable, and green is unlimited amount of views.
     */
    public boolean applyPaywallToArticle(ArticleInfo articleInfo) {
        // Stays true when the paywall is off, the type is not metered, or neither section name
        // appears in any colour list.
        boolean viewable = true;

        // The && short-circuits, so the article type is not checked when the paywall is off;
        // getMeterState throws for a state other than "on" or "off".
        if (isPaywallEnabled() && isArticleTypeMetered(articleInfo)) {
            // Home section wins over nav section: a green home section with a red nav section
            // gives the green rule and a viewable article.
            if (isHomeSectionRed(articleInfo)) {
                viewable = applyRedMeterLogic();
            } else if (isHomeSectionYellow(articleInfo)) {
                viewable = applyYellowMeterLogic();
            } else if (isHomeSectionMellow(articleInfo)) {
                viewable = applyMellowMeterLogic();
            } else if (isHomeSectionGreen(articleInfo)) {
                viewable = applyGreenMeterLogic();
            } else if (isNavSectionRed(articleInfo)) {
                viewable = applyRedMeterLogic();
            } else if (isNavSectionYellow(articleInfo)) {
                viewable = applyYellowMeterLogic();
            } else if (isNavSectionMellow(articleInfo)) {
                viewable = applyMellowMeterLogic();
            } else if (isNavSectionGreen(articleInfo)) {
                viewable = applyGreenMeterLogic();
            }
        }

        Log.d(TAG, "applyPaywallToArticle(): Current meter count: " + mMeterCount);
        Log.d(TAG, "applyPaywallToArticle(): Article is viewable: " + viewable);

        return viewable;
    }

    /**
     * Answers the same question as applyPaywallToArticle but leaves mMeterCount and the listener
     * untouched, so it can be called any number of times without using up views.
     */
    public boolean applyPaywallToArticleDryRun(ArticleInfo articleInfo){
        boolean viewable = true;

        if (isPaywallEnabled() && isArticleTypeMetered(articleInfo)) {
            if (isHomeSectionRed(articleInfo)) {
                viewable = applyDryRunRedMeterLogic();
            } else if (isHomeSectionYellow(articleInfo)) {
                viewable = applyDryRunYellowMeterLogic();
            } else if (isHomeSectionMellow(articleInfo)) {
                viewable = applyDryRunMellowMeterLogic();
            } else if (isHomeSectionGreen(articleInfo)) {
                viewable = applyDryRunGreenMeterLogic();
            } else if (isNavSectionRed(articleInfo)) {
                viewable = applyDryRunRedMeterLogic();
            } else if (isNavSectionYellow(articleInfo)) {
                viewable = applyDryRunYellowMeterLogic();
            } else if (isNavSectionMellow(articleInfo)) {
                viewable = applyDryRunMellowMeterLogic();
            } else if (isNavSectionGreen(articleInfo)) {
                viewable = applyDryRunGreenMeterLogic();
            }
        }

        Log.i(TAG, "applyPaywallToArticleDryRun(): Current meter count: " + mMeterCount);;
        Log.d(TAG, "applyPaywallToArticleDryRun(): Article is viewable: " + viewable);

        return viewable;
    }

    /**
     * Affects later red decisions and yellow decisions made after the limit is reached.
     */
    public void setSubscriber(boolean subscriber) {
        mSubscriber = subscriber;
    }

    /**
     * Replaces the count directly and does not call the listener, unlike the yellow and mellow
     * rules.
     */
    public void updateMeterState(int meterState) {
        Log.d(TAG, "updateMeterState(): called with: meterState = [" + meterState + "]");
        mMeterCount = meterState;
    }

    public int getMeterCount() {
        return mMeterCount;
    }

    /**
     * Called on the caller's thread from within applyPaywallToArticle, before that method returns.
     */
    public interface OnMeterStateChangedListener {
        /**
         * Listener for changing meter state
         *
         * @param meterState: The state of the meter, indicating how far a user is in terms of the metered article limit
         */
        void onChanged(int meterState);
    }

    /**
     * Checks only the article type, not whether the paywall is on or whether the user subscribes;
     * unmetered types report green.
     */
    public String getColour(ArticleInfo info) {

        return isArticleTypeMetered(info) ? getColour(info.getHomeSectionUniqueName(), info.getNavSectionUniqueName()) : SectionColorInfo.GREEN_TYPE;
    }

    /**
     * Uses the same precedence as applyPaywallToArticle, and returns green both for a green match
     * and when neither name is in any list.
     */
    private String getColour(String uniqueHomeSectionName, String uniqueNavSectionName) {
            return mMeterInfo.getSectionColorInfo().getRedArticleSections().contains(uniqueHomeSectionName) ? SectionColorInfo.RED_TYPE :
                    mMeterInfo.getSectionColorInfo().getYellowArticleSections().contains(uniqueHomeSectionName) ? SectionColorInfo.YELLOW_TYPE :
                            mMeterInfo.getSectionColorInfo().getMellowArticleSections().contains(uniqueHomeSectionName) ? SectionColorInfo.MELLOW_TYPE :
                                    mMeterInfo.getSectionColorInfo().getGreenArticleSections().contains(uniqueHomeSectionName) ? SectionColorInfo.GREEN_TYPE :

                                            mMeterInfo.getSectionColorInfo().getRedArticleSections().contains(uniqueNavSectionName) ? SectionColorInfo.RED_TYPE :
                                                    mMeterInfo.getSectionColorInfo().getYellowArticleSections().contains(uniqueNavSectionName) ? SectionColorInfo.YELLOW_TYPE :
                                                            mMeterInfo.getSectionColorInfo().getMellowArticleSections().contains(uniqueNavSectionName) ? SectionColorInfo.MELLOW_TYPE :
                                                                    mMeterInfo.getSectionColorInfo().getGreenArticleSections().contains(uniqueNavSectionName) ? SectionColorInfo.GREEN_TYPE : SectionColorInfo.GREEN_TYPE;
    }
}
